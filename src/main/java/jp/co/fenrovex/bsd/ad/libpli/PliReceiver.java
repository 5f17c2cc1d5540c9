/*
 * Receives PLI data from a device through a native call and writes it out as encrypted request
 * files. receivePli stores the key and callback in static fields and starts the native receive
 * with a random GUID. Each onReceive chunk is RC4-encrypted with that key and hex-encoded. Under
 * PliManager.lock, it is written as a request XML file named from the owning task's sequence, then
 * the sequence advances or the manager's started flag is cleared. onError clears started under the
 * same lock. decryptAES and hash are standalone helpers.
 */
package jp.co.fenrovex.bsd.ad.libpli;

import app.printer.notify.PliManager;
import app.printer.notify.PliReceiveTask;
import app.printer.notify.PliReceiveTask.PliReceiveCallbackImpl;
import app.printing.settings.PrintSettingsBuilder;
import app.log.upload.DateUtils;
import app.log.upload.RequestXmlBuilder;

import android.util.Log;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PliReceiver {

    /**
     * Both statics are shared with the static onReceive and replaced by each receivePli call.
     */
    private static ReceiveCallback sCallback;
    private static byte[]          sKey;
    private static final PliReceiver sSingleton = new PliReceiver();

    /**
     * AES-CBC with PKCS5 padding. The key must be 16, 24 or 32 bytes and the IV 16 bytes. Any
     * listed failure, including a bad key or padding, is logged and yields null.
     */
    public static byte[] decryptAES(byte[] src, byte[] key, byte[] iv) {
        Cipher     cipher;
        SecretKey  skey;
        IvParameterSpec aiv;
        byte[]     decrypted = null;

        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            skey   = new SecretKeySpec(key, "AES");
            aiv    = new IvParameterSpec(iv);

            cipher.init(Cipher.DECRYPT_MODE, skey, aiv);

            decrypted = cipher.doFinal(src);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            Log.e("PliReceiver", Log.getStackTraceString(e));
        }

        return decrypted;
    }

    public static synchronized PliReceiver getInstance() {
        return sSingleton;
    }

    /**
     * Returns the 32-byte SHA-256 of the input, or null if SHA-256 is unavailable.
     */
    public static byte[] hash(byte[] in) {
        byte[] digest = null;

        try {
            digest = MessageDigest.getInstance("SHA-256").digest(in);
        } catch (NoSuchAlgorithmException e) {
        }

        return digest;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private native int ReceivePli(final String ipAddr, final String macAddr, final String guid);

    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void receivePli(final String ipAddr, final String macAddr, final byte[] key, final ReceiveCallback callback) {
        // All four arguments must be non-null, or an IllegalArgumentException is thrown and the
        // stored key and callback stay unchanged.
        if (ipAddr != null && macAddr != null && key != null && callback != null) {
            sKey      = key;
            sCallback = callback;

            final String guid = UUID.randomUUID().toString();

            ReceivePli(ipAddr, macAddr, guid);
        } else {
            throw new IllegalArgumentException("there is null argument(s)");
        }
    }

    public static void onDebug(String message) {
    }

    /**
     * Only resets the started flag; the sequence and any files already written are left as they
     * are.
     */
    public static void onError() {
        synchronized (PliManager.lock) {
            PliManager.started = false;
        }
    }

    public static void onReceive(byte[] aes, boolean hasNext) {
        // The bytes are decoded as UTF-8 and re-encoded at the doFinal call, so malformed
        // sequences become replacement characters before encryption.
        String uncrypted = new String(aes, Charset.forName("UTF-8"));
        String request   = null;
        // Copies the statics into locals so one chunk uses a single key and callback throughout.
        // receivePli must have run first, or the null key makes SecretKeySpec throw.
        ReceiveCallback callback = sCallback;
        byte[]          myKey    = sKey;

        SecretKey skey = new SecretKeySpec(myKey, "RC4");
        StringBuilder sbBuilder = new StringBuilder();

        // RC4-encrypt the received text and hex-encode it in upper case
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(Cipher.ENCRYPT_MODE, skey);

            byte[] encrypted = cipher.doFinal(uncrypted.getBytes("UTF-8"));

            // Each byte is masked to 0..255 and written as two hex digits. For example, bytes 0xFA
            // and 0x05 give "fa" and "5", the latter padded to "05", and after upper-casing the
            // result is "FA05". The output is twice as long as the ciphertext.
            for (byte b: encrypted) {
                int c = b & 0xFF;
                String hex = Integer.toHexString(c);

                if (hex.length() == 1) {
                    sbBuilder.append('0');
                    sbBuilder.append(hex);
                } else {
                    sbBuilder.append(hex);
                }
            }

            request = sbBuilder.toString().toUpperCase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The stored callback must be a PliReceiveCallbackImpl, or this cast throws.
        PliReceiveCallbackImpl callbackImpl = (PliReceiveCallbackImpl) callback;

        // Empty input gives an empty hex string, which is skipped the same way as a failure.
        if (request != null && request.length() >= 1) {
            synchronized (PliManager.lock) {
                PliReceiveTask task = callbackImpl.owner;
                // The file name depends on the current sequence, so it must be read before the
                // sequence is incremented below.
                String url = PliManager.buildFileName(task.manager.sequence, task.manager.infoDir, task.modelName, task.macAddress);
                if (url != null) {
                    PliReceiveTask sendTask = callbackImpl.owner;
                    // Wraps the hex text in a type-2 request XML with the task token and current
                    // timestamp, and writes it encrypted to the built file name.
                    Integer.toString(PrintSettingsBuilder.writeEncryptedFile(url, RequestXmlBuilder.buildRequestXml(2, request, sendTask.token, DateUtils.currentTimestamp())));
                }
                // A following chunk gets the next sequence number and hence a new file name. The
                // last chunk ends the run by clearing started.
                if (hasNext) {
                    callbackImpl.owner.manager.sequence++;
                } else {
                    PliManager.started = false;
                }
            }
        }
    }

    public interface ReceiveCallback {
    }
}
