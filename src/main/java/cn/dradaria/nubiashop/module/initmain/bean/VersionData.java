/*
 * Wraps a nested VersionBean holding a message, a latest string and an integer version code; the
 * version field stays null until assigned.
 */
package cn.dradaria.nubiashop.module.initmain.bean;

public class VersionData {

    public VersionBean version;

    public static class VersionBean{
        public String message;
        public String latest;
        public int version_code;
    }
}
