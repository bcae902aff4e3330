/*
 * Wakeup strategy with one fixed interval, built from JSON config by parse. Turning the alarm
 * switch off makes both interval getters return 0.
 */
package cn.dradaria.neopush.configuration;

import cn.dradaria.neopush.commons.NeoLog;

import org.json.JSONException;
import org.json.JSONObject;

class AverageStrategy  extends Strategy{
    private long averageInterval;
    public AverageStrategy(long averageInterval){
        this.averageInterval = averageInterval;
        this.alarmSwitchOn = true;
        this.wakeLockTime = 8L;
    }

    @Override
    public long getCurrentWakeupInterval() {
        // currentInterval is never set here, so the fixed interval is returned directly and the
        // current and next values are always equal.
        if(alarmSwitchOn) {
            return averageInterval;
        }else{
            return 0;
        }
    }

    @Override
    public long getNextWakeupInterval() {
        if(alarmSwitchOn) {
            return averageInterval;
        }else{
            return 0;
        }
    }

    /**
     * "strategy" must be present or getJSONObject throws. A missing "fixed" or "lock_time" reads
     * as 0 through optLong, which replaces the constructor's lock time of 8.
     */
    public static AverageStrategy parse(JSONObject object) throws JSONException{
        NeoLog.i("devtag","AverageStrategy parse = "+object.toString());
        JSONObject strategyObject = object.getJSONObject("strategy");
        long averageInterval = strategyObject.optLong("fixed");
        AverageStrategy averageStrategy = new AverageStrategy(averageInterval);

        // Only exactly 1 turns the alarm on; a missing key reads as 0 and turns it off.
        int switchon = object.optInt("switch_on");
        boolean alarmswitchOn = (switchon==1);
        averageStrategy.setAlarmSwitchOn(alarmswitchOn);

        long lockTime = object.optLong("lock_time");
        averageStrategy.setWakeLockTime(lockTime);

        return averageStrategy;
    }

    @Override
    public String toString() {
        return  "AverageStrategy{" +
                "alarmSwitchOn=" + alarmSwitchOn +
                ", wakeLockTime="+wakeLockTime+
                ", currentInterval="+currentInterval+
                ", averageInterval=" + averageInterval +
                '}';
    }
}
