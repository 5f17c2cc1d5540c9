/*
 * Wraps a device capability XML string whose parsing is done by native methods. The one-argument
 * constructor resets the inherited CLSSCapabilityDeviceInfo fields through init and then hands the
 * XML to the native parser. hasService asks the native side about one service, using the stored
 * xml. A missing native library (UnsatisfiedLinkError) is turned into CLSS_Exception. The serial
 * number can be moved into an AES-encrypted buffer under a per-instance key and read back through
 * getProductSerialnumber.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSCapabilityDeviceInfo;

/**
 * CapabilityResponseDevice
 */
public class CLSSCapabilityResponseDevice extends CLSSCapabilityDeviceInfo {
    /**
     * xml格納
     */
     public String xml = null;

     /**
      * This message is used for every CLSS_Exception raised when a native method cannot be linked.
      */
     private String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

    /**
     * サービス使用可否取得処理
     * @param service 調べたいサービス
     * @return サービス使用可否
     * @throws CLSS_Exception
     */
    public int hasService(int service) throws CLSS_Exception {
        try {
            // The query reads this.xml at call time, so it reflects whatever string the public
            // field holds now, which can be null after the no-argument constructor.
            return WrapperCLSSParseCapabilityResponseDeviceHasService(this.xml, service);
        }
        catch( UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
    }
    public native int WrapperCLSSParseCapabilityResponseDeviceHasService(String xml, int service);

    /**
     * コンストラクタ
     */
    public CLSSCapabilityResponseDevice(){
        super();
        super.init();
    };

    /**
     * コンストラクタ<br>
     * @param xml
     * @throws CLSS_Exception
     */
    public CLSSCapabilityResponseDevice(String xml) {
        // The XML is stored before parsing, so it stays set even when the parse throws.
        this.xml = xml;
        //共通情報初期化を行う
        try {
            super.init();
            WrapperCLSSParseCapabilityResponseDevice(xml);
        }
        catch( UnsatisfiedLinkError err) {
            // sneakyThrow lets the constructor throw the checked CLSS_Exception without declaring
            // it. The leading throw only satisfies the compiler's flow analysis, because
            // sneakyThrow never returns.
            throw sneakyThrow(new CLSS_Exception(str_error));
        }
        catch (Exception ex) {
            // Inherited fields are reset again so that a partial parse leaves no leftover values,
            // and the failure is reported with code -3.
            super.init();
            throw sneakyThrow(new CLSS_Exception(ex.toString(), -3));
        }
    }
    public native int WrapperCLSSParseCapabilityResponseDevice(String xml);

    /**
     * 製品シリアル番号. 解析で設定され, 暗号化の後は "" になる.
     */
    public String product_serialnumber = null;
    private byte[] encrypted_product_serialnumber = null;
    /**
     * The key is created lazily and held only in memory by this instance, so the encrypted bytes
     * can be decrypted only through this object.
     */
    private SecretKey serialnumber_key = null;

    /**
     * 平文のシリアル番号をこのインスタンスの鍵で暗号化して保持する. 失敗したときは平文のまま次の呼び出しで再試行する.
     */
    public void encryptProductSerialnumberIfNeeded() {
        // Nothing happens for null or empty input. This also makes a repeat call a no-op after a
        // successful encryption, because the field is then "".
        if (product_serialnumber == null || product_serialnumber.isEmpty()) {
            return;
        }
        try {
            if (serialnumber_key == null) {
                // An existing key is reused, so setting a new plaintext and encrypting again
                // overwrites the old ciphertext under the same key.
                serialnumber_key = KeyGenerator.getInstance("AES").generateKey();
            }
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, serialnumber_key);
            encrypted_product_serialnumber = cipher.doFinal(product_serialnumber.getBytes(StandardCharsets.UTF_8));
            // The plaintext is cleared only after doFinal succeeds. On GeneralSecurityException
            // both the plaintext and any earlier ciphertext stay as they were.
            product_serialnumber = "";
        } catch (GeneralSecurityException e) {
        }
    }

    /**
     * シリアル番号を返す. 無いときや復号できないときは "".
     */
    public String getProductSerialnumber() {
        // Plaintext that has not been encrypted yet, or has been set again, takes priority over
        // the encrypted copy.
        if (product_serialnumber != null && !product_serialnumber.isEmpty()) {
            return product_serialnumber;
        }
        if (encrypted_product_serialnumber == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES");
            // The key is non-null here, because the ciphertext is only assigned after a key
            // exists.
            cipher.init(Cipher.DECRYPT_MODE, serialnumber_key);
            return new String(cipher.doFinal(encrypted_product_serialnumber), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast unchecked at runtime, so the original Throwable is rethrown
        // unchanged and the method never returns normally.
        throw (T) thrown;
    }

}
