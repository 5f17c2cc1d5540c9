/*
 * Declares one operation that turns an int mode and input bytes into output bytes.
 */
package app.crypto4;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface CryptoTransform {
    /**
     * Callers must catch or declare all six checked exceptions, covering algorithm, key, padding
     * and block-size failures.
     */
    byte[] transform(final int opmode, final byte[] inBytes)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
}
