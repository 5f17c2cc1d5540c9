/*
 * Sends questionnaire data to a device through a native call and reports the outcome to a wrapped
 * callback. sendQuestionnaire validates the arguments, stores the callback statically, and starts
 * the native send with a random GUID. The static onQestionnaireSend and onQestionnaireSendError
 * methods cast that stored callback to QuestionnaireSendCallbackImpl and pass 0 or -1 to the
 * callback it wraps. The error path first submits a "QuestionnaireSendingNG" status for the
 * owner's selected printer. encryptAES is a standalone AES helper.
 */
package jp.co.fenrovex.bsd.ad.libpli;

import app.printer.notify.PrinterSettings;
import app.questionnaire.QuestionnaireSendThread;
import app.compose.util.ComposeUtil;

import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class QuestionnaireSender {

    private static SendCallback sCallback;

    /**
     * AES-CBC with PKCS5 padding; output length is the input rounded up to the next multiple of
     * 16, so 20 bytes become 32 and 16 become 32. Returns null on any listed failure.
     */
    public static byte[] encryptAES(byte[] aes, byte[] keySeed, byte[] iv) {
        Cipher cipher;
        SecretKey key;
        IvParameterSpec aiv;

        byte[] raw = null;

        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            key = new SecretKeySpec(keySeed, "AES");
            aiv = new IvParameterSpec(iv);

            cipher.init(Cipher.ENCRYPT_MODE, key, aiv);
            raw = cipher.doFinal(aes);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException ex) {
            Log.getStackTraceString(ex);
        }

        return raw;
    }

    public static synchronized QuestionnaireSender getInstance() {
        return sSingleton;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private native int SendQuestionnaire(String ipAddr, String macAddr, String guid, int nType, byte[] data, int nLength);

    public void sendQuestionnaire(String ipAddr, String macAddr, SendCallback callback, int nType, byte[] data, int nLength) {
        // A zero nLength is accepted. nLength is not compared with data.length, and a negative
        // length gets the same "null argument" message.
        if (ipAddr == null || macAddr == null || callback == null || data == null || nLength < 0) {
            throw new IllegalArgumentException("there is null argument(s)");
        }

        // Stored before the native call so the static result methods can find it.
        sCallback = callback;

        final String guid = UUID.randomUUID().toString();
        SendQuestionnaire(ipAddr, macAddr, guid, nType, data, nLength);
    }

    public static void onDebug(String message) {


    }

    /**
     * The stored callback must be a QuestionnaireSendCallbackImpl. Success is reported as 0
     * straight to the wrapped callback.
     */
    public static void onQestionnaireSend() {
        QuestionnaireSendCallbackImpl callbackImpl = (QuestionnaireSendCallbackImpl) sCallback;
        callbackImpl.callback.onResult(0);
    }

    /**
     * The failure status is submitted before -1 is reported, so the owner's use case must still
     * return a selected printer at this point.
     */
    public static void onQestionnaireSendError() {
        QuestionnaireSendCallbackImpl callbackImpl = (QuestionnaireSendCallbackImpl) sCallback;

        ComposeUtil.submitWithStatus(callbackImpl.owner.useCase.getSelectedPrinter(), PrinterSettings.getInstance(), "QuestionnaireSendingNG", 1);
        callbackImpl.callback.onResult(-1);
    }

    private static final QuestionnaireSender sSingleton = new QuestionnaireSender();

    public interface SendCallback {
        void onResult(int result);
    }

    /**
     * Pairs the sending thread with the caller's callback so the static result methods can reach
     * both; its own onResult only delegates.
     */
    public static final class QuestionnaireSendCallbackImpl implements SendCallback {
        public final QuestionnaireSendThread owner;
        public final SendCallback callback;

        public QuestionnaireSendCallbackImpl(QuestionnaireSendThread owner, SendCallback callback) {
            this.owner = owner;
            this.callback = callback;
        }

        @Override
        public void onResult(int result) {
            callback.onResult(result);
        }
    }
}
