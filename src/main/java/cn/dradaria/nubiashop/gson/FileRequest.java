/*
 * Read-only pair of a download path and a file MD5 text, each null until the field is filled.
 */
package cn.dradaria.nubiashop.gson;

public class FileRequest {
    private String downloadPath;
    private String fileMd5;

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getFileMd5() {
        return fileMd5;
    }
}
