/*
 * Stand-in for the outside upgrade SDK (no registry serves it): the download settings the app
 * builds. The stand-in keeps them; it shows no notification.
 */
package cn.dradaria.upgrade.api;

public class NubiaUpdateConfiguration {
    int icon;
    String notificationTitle;
    long notificationUpdateOffset;
    boolean showNotification;
    boolean silentDownload;
    boolean silentInstall;
    RunMode downloadRunMode;
    RunMode installRunMode;

    public static class Builder {
        private final NubiaUpdateConfiguration config = new NubiaUpdateConfiguration();

        public Builder setIcon(int icon) {
            config.icon = icon;
            return this;
        }

        public Builder setNotificationTitle(String title) {
            config.notificationTitle = title;
            return this;
        }

        public Builder setNotificationUpdateOffset(long offset) {
            config.notificationUpdateOffset = offset;
            return this;
        }

        public Builder setShowNotification(boolean show) {
            config.showNotification = show;
            return this;
        }

        public Builder setSilentDownload(boolean silent) {
            config.silentDownload = silent;
            return this;
        }

        public Builder setSilentInstall(boolean silent) {
            config.silentInstall = silent;
            return this;
        }

        public Builder setDownloadRunMode(RunMode mode) {
            config.downloadRunMode = mode;
            return this;
        }

        public Builder setInstallRunMode(RunMode mode) {
            config.installRunMode = mode;
            return this;
        }

        public NubiaUpdateConfiguration build() {
            return config;
        }
    }
}
