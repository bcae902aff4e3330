/*
 * Stand-in for the outside upgrade SDK (no registry serves it): the download callback the app
 * implements.
 */
package cn.dradaria.upgrade.http;

public interface IDownLoadListener {
    void onStartDownload();

    void onResumeDownload();

    void onDownloadProgress(int progress);

    void onDownloadComplete(String downloadPath);

    void onDownloadPause();

    void onDownloadError(int errCode);
}
