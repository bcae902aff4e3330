/*
 * Wakeup strategy whose interval grows by a fixed step each time the next interval is requested,
 * capped at a maximum and reset to the minimum on demand. parse builds it from the same JSON shape
 * as the other strategies, reading delay_min, delay_max and interval.
 */
package cn.dradaria.neopush.configuration;

import cn.dradaria.neopush.commons.NeoLog;

import org.json.JSONException;
import org.json.JSONObject;

class IncreaseStrategy extends Strategy{
    private long increaseMin;
    private long increaseMax;
    private long step;


    public IncreaseStrategy(long increaseMin, long increaseMax, long step) {

        this.increaseMin = increaseMin;
        this.increaseMax = increaseMax;
        this.step = step;
        this.alarmSwitchOn = true;
        this.wakeLockTime = 8L;
        // getCurrentWakeupInterval returns this minimum until the first getNextWakeupInterval
        // call.
        this.currentInterval = increaseMin;
    }

    @Override
    public long getCurrentWakeupInterval() {
        if(alarmSwitchOn){
            return currentInterval;
        }else{
            return 0;
        }
    }

    @Override
    public long getNextWakeupInterval() {
        long nextInterval = 0;
        if(alarmSwitchOn) {
            nextInterval = currentInterval;
            // Advances before returning, so the returned value is already stepped: with min 30,
            // step 40 and max 100, successive calls give 70, 100, 100.
            currentInterval += step;
            // The clamp also applies when min exceeds max, so the first call drops to max. While
            // the switch is off, nothing advances and 0 is returned.
            if(currentInterval>=increaseMax)
                currentInterval = increaseMax;
            nextInterval = currentInterval;
        }
        return nextInterval;
    }

    /**
     * Restarts the climb; the next getNextWakeupInterval returns min + step, not min.
     */
    public void resetPingInterval(){
        this.currentInterval = increaseMin;
    }

    public static IncreaseStrategy parse(JSONObject object) throws JSONException{
        NeoLog.i("devtag","IncreaseStrategy parse = "+object.toString());
        JSONObject strategyObject = object.getJSONObject("strategy");
        long increaseMin = strategyObject.optLong("delay_min");
        long increaseMax = strategyObject.optLong("delay_max");
        long step = strategyObject.optLong("interval");
        IncreaseStrategy increaseStrategy = new IncreaseStrategy(increaseMin,increaseMax, step);

        int switchon = object.optInt("switch_on");
        boolean alarmswitchOn = (switchon==1);
        increaseStrategy.setAlarmSwitchOn(alarmswitchOn);

        long lockTime = object.optLong("lock_time");
        increaseStrategy.setWakeLockTime(lockTime);

        return increaseStrategy;
    }

    @Override
    public String toString() {
        return  "IncreaseStrategy{" +
                "alarmSwitchOn=" + alarmSwitchOn +
                ", wakeLockTime="+wakeLockTime+
                ", currentInterval="+currentInterval+
                ", increaseMin=" + increaseMin +
                ", increaseMax=" + increaseMax +
                ", step=" + step +
                '}';
    }
}
