/*
 * Stand-in for the outside upgrade SDK (no registry serves it): the newest version the upgrade
 * server holds, as the stub server's "upgrade check" reply gives it.
 */
package cn.dradaria.upgrade.model;

public class VersionData {
    private int versionCode;
    private String version;
    private long fileSize;
    private boolean force;
    private String upgradeContent;
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return version;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean isForce() {
        return force;
    }

    public String getUpgradeContent() {
        return upgradeContent;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
