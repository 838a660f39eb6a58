/*
 * Encrypts a string with an RSA public key supplied as Base64 X.509 bytes and returns the
 * ciphertext as Base64, or null if any step fails.
 */
package com.jalsanex.movietube;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    public static String encrypt(String data, String publicKeyString) {
        String encryptedData = null;
        try {
            byte[] encodedPublicKey = Base64.decode(publicKeyString, Base64.DEFAULT); //android.util

            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);

            Cipher encryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11, e.g. 245
            // UTF-8 bytes for a 2048-bit key; longer data throws, and the method returns null.
            byte[] cipherText = encryptCipher.doFinal(data.getBytes("UTF-8"));
            // Base64.DEFAULT inserts line breaks into long output.
            encryptedData = Base64.encodeToString(cipherText, Base64.DEFAULT);//android.util
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedData;
    }
}
