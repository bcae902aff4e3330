/*
 * Wakeup strategy that draws its interval at random between two bounds taken from JSON config by
 * parse. The switch and lock-time keys are handled as in the other strategies.
 */
package cn.dradaria.neopush.configuration;

import cn.dradaria.neopush.commons.NeoLog;

import org.json.JSONException;
import org.json.JSONObject;

class RandomStrategy  extends Strategy{//随机心跳

    private long randomMin;
    private long randomMax;

    public RandomStrategy(long randomMin, long randomMax){
        this.randomMin = randomMin;
        this.randomMax = randomMax;
        this.alarmSwitchOn = true;
        this.wakeLockTime = 8L;
        // Math.random() lies in [0, 1), so the draw falls in [min, max): min 60, max 120 and a
        // draw of 0.5 give 60 + 30 = 90. Equal bounds always give min.
        this.currentInterval = this.randomMin + (int)(Math.random()*(this.randomMax - this.randomMin));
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
            // Each call makes a fresh draw without storing it in currentInterval, so
            // getCurrentWakeupInterval keeps returning the constructor's value.
            nextInterval = randomMin + (int)(Math.random()*(randomMax - randomMin));
        }
        return nextInterval;
    }

    public static RandomStrategy parse(JSONObject object) throws JSONException{
        NeoLog.i("devtag","RandomStrategy parse = "+object.toString());
        JSONObject strategyObject = object.getJSONObject("strategy");
        // Missing bounds read as 0 through optLong; if both are missing, every interval is 0.
        long randomMin = strategyObject.optLong("random_min");
        long randomMax = strategyObject.optLong("random_max");
        RandomStrategy randomStrategy = new RandomStrategy(randomMin,randomMax);

        int switchon = object.optInt("switch_on");
        boolean alarmswitchOn = (switchon==1);
        randomStrategy.setAlarmSwitchOn(alarmswitchOn);

        long lockTime = object.optLong("lock_time");
        randomStrategy.setWakeLockTime(lockTime);

        return randomStrategy;
    }

    @Override
    public String toString() {
        return  "RandomStrategy{" +
                "alarmSwitchOn=" + alarmSwitchOn +
                ", wakeLockTime="+wakeLockTime+
                ", currentInterval="+currentInterval+
                ", randomMin=" + randomMin +
                ", randomMax=" + randomMax +
                '}';
    }
}
