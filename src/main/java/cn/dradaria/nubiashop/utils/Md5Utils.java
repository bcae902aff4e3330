/*
 * Computes MD5 digests and formats them as 32-character hex. md5 hashes a string's encoded bytes
 * in one call, and getFileMd5 streams a file through the digest in 8 KB chunks. Both take a fresh
 * MessageDigest from digest() and format the 16-byte result through toHex.
 */
package cn.dradaria.nubiashop.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex: of a string in the given charset (UTF-8 when none is given),
 * and of a file's bytes.
 */
public class Md5Utils {

    public static String md5(String text, String charset) {
        // A null or empty charset falls back to UTF-8, while an unknown charset name makes
        // Charset.forName throw instead of returning.
        Charset cs = (charset == null || charset.isEmpty()) ? Charset.forName("UTF-8") : Charset.forName(charset);
        return toHex(digest().digest(text.getBytes(cs)));
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static String getFileMd5(String path) {
        MessageDigest md = digest();
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            // read reports how many bytes it actually filled, so only that many are fed to the
            // digest; -1 marks the end of the file.
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return toHex(md.digest());
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * A new instance on each call, so concurrent callers never share digest state.
     */
    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The & 0xf masks drop the sign extension of negative bytes, and forDigit yields
            // lower-case letters: byte 0xA3 (-93) gives high nibble 10 as 'a' and low nibble 3 as
            // '3', so "a3".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
