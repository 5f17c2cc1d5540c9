package jp.co.fenrovex.bsd.ad.pixmaprint.network.copy;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CopyAuth {

    /** このメソッドは指定されたデータのハッシュを計算する */
    /** This method calculates the SHA-256 hash of the specified data, or returns null if it is unavailable. */
    public static byte[] hash(byte[] data){

        // Stays null when SHA-256 is unavailable, so callers must handle a null result.
        byte[] hash = null;

        try {
            // A new digest per call keeps the method free of shared state.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data);

            hash = md.digest();
        }
        catch (NoSuchAlgorithmException e) {

        }

        return hash;
    }


    /** このメソッドはネイティブ関数を呼び出し、指定されたパスワードのハッシュ値を返す */
    public native static String hashPassword(String password);

    /** このメソッドはネイティブ関数を呼び出し、指定されたチャレンジの認証コードを返す */
    public native static String getAuthCode(String challenge);

    /** このメソッドはネイティブ関数を呼び出し、指定された値のレスポンス値を返す */
    public native static String getResponseValue(String challenge, String password);

    /** このメソッドはネイティブ関数を呼び出し、パスワードなしの場合のレスポンス値を返す */
    public native static String getResponseValueForNoPassword(String challenge);

}
