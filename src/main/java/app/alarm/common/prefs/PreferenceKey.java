/*
 * Derives a 128-bit AES key from a product key and its secret, and turns strings into Base64
 * cipher text and back.
 */
package app.alarm.common.prefs;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lib.common.core.app.product.ProductKey;

/**
 * AES key, made from a product key, that protects stored preference values. Encrypted values are
 * kept as Base64 text.
 */
public final class PreferenceKey {

    private final SecretKeySpec key;

    public PreferenceKey(ProductKey productKey) {
        try {
            // The key is the first 16 of the 32 SHA-256 bytes over key, colon and secret. A null
            // secret is joined as the text null, and a change to either part means earlier stored
            // values no longer decrypt.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(
                    (productKey.getKey() + ":" + productKey.getSecret()).getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(hash, 0, 16, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String value) {
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String value) {
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Failures from doFinal, such as bad padding, are rethrown unchecked, so callers of
            // decrypt see IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
