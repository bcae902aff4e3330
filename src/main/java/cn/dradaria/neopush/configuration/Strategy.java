package cn.dradaria.neopush.configuration;

/**
 * How long the client waits between heartbeats (seconds), and how long it keeps the device awake
 * for one. With the alarm switch off there is no heartbeat (interval 0).
 */
public abstract class Strategy {
    protected boolean alarmSwitchOn;
    protected long wakeLockTime;
    protected long currentInterval;

    public void setAlarmSwitchOn(boolean alarmSwitchOn) {
        this.alarmSwitchOn = alarmSwitchOn;
    }

    public void setWakeLockTime(long wakeLockTime) {
        this.wakeLockTime = wakeLockTime;
    }

    public abstract long getCurrentWakeupInterval();

    public abstract long getNextWakeupInterval();
}
