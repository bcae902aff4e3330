/*
 * Stand-in for the account SDK's AES encoding (no registry serves the SDK): every parameter but
 * auth_token_id is sent as Base64 of AES/CBC with the auth key and IV (each taken to 16 bytes),
 * and the reply is decoded the same way.
 */
package cn.dradaria.accountsdk.http.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AesFormatDataImpl implements FormatData {

    private static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(bytes16(key), "AES"), new IvParameterSpec(bytes16(iv)));
        return cipher;
    }

    private static byte[] bytes16(String text) {
        return Arrays.copyOf(String.valueOf(text).getBytes(StandardCharsets.UTF_8), 16);
    }

    @Override
    public void encodeParms(Map<String, Object> params, String key, String iv) {
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (!"auth_token_id".equals(entry.getKey()) && entry.getValue() != null) {
                    byte[] plain = entry.getValue().toString().getBytes(StandardCharsets.UTF_8);
                    entry.setValue(Base64.encodeToString(
                            cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain), Base64.NO_WRAP));
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String decodeOuput(String output, String key, String iv) {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(
                    Base64.decode(output, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
