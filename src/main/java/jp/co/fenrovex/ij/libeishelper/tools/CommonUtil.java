/*
 * Static helpers for random strings, null-or-empty checks, Base64 HMAC-SHA256 signatures, and
 * turning an exception's stack trace into a string. createHmacSignature uses isNullOrEmpty to
 * check its inputs and exceptionToString to log a missing algorithm.
 */
package jp.co.fenrovex.ij.libeishelper.tools;

import android.util.Base64;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CommonUtil {

    /**
     * 乱数文字列を作成する.
     * @param len 乱数文字列の長さ
     * @return 作成した乱数文字列
     */
    public static String createRandomString(int len){
        // A length of 0 or less throws IllegalArgumentException.
        if(len <= 0){
            throw new IllegalArgumentException();
        }
        // 36 characters, each picked by SecureRandom.nextInt(36). For example, len 8 gives 8
        // characters drawn from digits and lowercase letters.
        final String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder(len);
        for(int i = 0; i < len; i++){
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * 引数の文字列がnullまたはemptyかチェックする.
     *
     * @param str 対象文字列
     * @return 引数の文字列がnullまたはemptyのときtrueを返す
     */
    public static boolean isNullOrEmpty(String str) {
        return (str == null || str.isEmpty());
    }

    /**
     * HMAC署名文字列を作成する.
     * @param message 署名するメッセージ
     * @param key 署名に使う鍵
     * @return HMAC署名文字列
     * @throws InvalidKeyException 不正な鍵があるときスロー
     */
    public static String createHmacSignature(String message, String key) throws InvalidKeyException {

        // Both message and key must be non-null and non-empty; otherwise IllegalArgumentException
        // is thrown.
        if (isNullOrEmpty(message) || isNullOrEmpty(key)) {
            throw new IllegalArgumentException();
        }
        String res = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // getBytes uses the platform default charset, for both the key here and the message
            // below.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            mac.init(secretKey);
            // A SHA-256 MAC is 32 bytes, which Base64 encodes as 44 characters. NO_WRAP keeps the
            // result on one line with no trailing newline.
            res = Base64.encodeToString(mac.doFinal(message.getBytes()), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is only logged, and res stays null as the return value.
            EISLog.d(exceptionToString(e));
        }
        return res;
    }

    public static String exceptionToString(Exception e) {

        String str = "";
        // StringWriter.close declares IOException, which is why the catch exists; if it is
        // reached, str stays empty.
        try (StringWriter sw = new StringWriter()) {
            PrintWriter writer = new PrintWriter(sw);
            e.printStackTrace(writer);
            str = sw.toString();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return str;
    }
}
