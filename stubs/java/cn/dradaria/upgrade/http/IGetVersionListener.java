/*
 * Stand-in for the outside upgrade SDK (no registry serves it): the version-check callback the
 * app implements.
 */
package cn.dradaria.upgrade.http;

import cn.dradaria.upgrade.model.VersionData;

public interface IGetVersionListener {
    void onGetNewVersion(VersionData versionData);

    void onGetNoVersion();

    void onError(int code);
}
