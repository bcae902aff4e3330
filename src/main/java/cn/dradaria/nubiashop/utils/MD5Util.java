package cn.dradaria.nubiashop.utils;

/**
 * MD5 hex of a string in the given charset; an empty charset means UTF-8.
 */
public class MD5Util {

    public static String MD5Encode(String text, String charset) {
        return Md5Utils.md5(text, charset);
    }
}
