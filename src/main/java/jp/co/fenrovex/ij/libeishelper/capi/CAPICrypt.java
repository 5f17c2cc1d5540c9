/*
 * Encrypts a string with AES in CBC mode, using a key and IV made by hashing caller-supplied base
 * strings, and returns Base64 text with a random salt in front. encrypt checks its inputs and
 * draws the salt. createEncryptedString hashes the key base, then hashes the IV base joined with
 * the salt, encrypts, and prefixes the salt bytes to the cipher text. Because the salt feeds the
 * IV, two calls with the same message give different output.
 */
package jp.co.fenrovex.ij.libeishelper.capi;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;

class CAPICrypt {

    private CAPICrypt() {
    }

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Number of random characters drawn as salt on each encrypt call; they form the front of the
     * encoded result.
     */
    private static final int RANDLEN = 8;

    private static String createEncryptedString(String strMsg, String iRand, String strKeyBase, String strIvBase) {
        try {
            MessageDigest digest;
            digest = MessageDigest.getInstance("");

            // digest() resets the MessageDigest once it finishes, so the same instance can hash
            // the IV input next. The whole digest is used as both key and IV, so cipher.init
            // accepts them only when the digest length suits AES (a 16-byte IV); otherwise the
            // exception below is wrapped.
            byte[] keyDig = digest.digest(strKeyBase.getBytes());
            byte[] ivDig = digest.digest((strIvBase + iRand).getBytes());

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec ivParamSpec = new IvParameterSpec(ivDig);
            SecretKey key = new SecretKeySpec(keyDig, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParamSpec);
            // The message and the salt are turned into bytes with the platform default charset.
            byte[] encryptedData = cipher.doFinal(strMsg.getBytes());

            // The random salt is prepended to the cipher text
            byte[] encByte = new byte[iRand.getBytes().length + encryptedData.length];
            System.arraycopy(iRand.getBytes(), 0, encByte, 0, iRand.getBytes().length);
            System.arraycopy(encryptedData, 0, encByte, iRand.getBytes().length, encryptedData.length);

            return Base64.encodeToString(encByte, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidKeyException
                | InvalidAlgorithmParameterException
                | IllegalBlockSizeException
                | BadPaddingException e) {
            // Checked crypto failures become an unchecked IllegalArgumentException, which passes
            // through encrypt to its caller.
            throw new IllegalArgumentException(e);
        }
    }

    public static String encrypt(String param, String keyBase, String ivBase) {
        // A null or empty message, key base or IV base is rejected before any salt is drawn.
        if (CommonUtil.isNullOrEmpty(param) || CommonUtil.isNullOrEmpty(keyBase) || CommonUtil.isNullOrEmpty(ivBase)) {
            throw new IllegalArgumentException();
        }

        String strRand = CommonUtil.createRandomString(RANDLEN);
        return createEncryptedString(param, strRand, keyBase, ivBase);
    }

}
