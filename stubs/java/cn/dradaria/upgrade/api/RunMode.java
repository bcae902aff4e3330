/*
 * Stand-in for the outside upgrade SDK (no registry serves it): how a download or install runs.
 */
package cn.dradaria.upgrade.api;

public class RunMode {

    public static class ForegroundRunMode extends RunMode {
        final int icon;
        final String title;

        public ForegroundRunMode(int icon, String title) {
            this.icon = icon;
            this.title = title;
        }
    }
}
