/*
 * Puts javax.crypto ciphers and MessageDigest behind integer-coded calls. setUp picks a device for
 * the algorithm code and hands it the key, setControlValue passes options to it, transform feeds
 * data and transformFinal finishes. Each device is an inner class that writes the enclosing
 * instance's lastError, and each of the four operation methods first resets lastError to success,
 * so getLastError reflects only the latest call. The "_CN" codes build a device whose encrypting
 * flag is TRUE, which streams data and yields its last output from transformFinal; a FALSE flag
 * makes each transform a complete one-shot operation.
 */
package jp.co.fenrovex.android.genie;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GenieCrypto {
	// アルゴリズム種類
	public static final int GENIE_CRYPTO_RC4 = 1;
	public static final int GENIE_CRYPTO_RC4_CN = 2;
	public static final int GENIE_CRYPTO_AES = 16;
	public static final int GENIE_CRYPTO_AES_CN = 17;
	public static final int GENIE_CRYPTO_MD5 = 48;
	public static final int GENIE_CRYPTO_MD5_CN = 49;
	public static final int GENIE_CRYPTO_SHA256 = 37;
	public static final int GENIE_CRYPTO_SHA256_CN = 38;
	public static final int GENIE_CRYPTO_SHA384 = 39;
	public static final int GENIE_CRYPTO_SHA384_CN = 40;
	public static final int GENIE_CRYPTO_SHA512 = 41;
	public static final int GENIE_CRYPTO_SHA512_CN = 42;

	// AESブロック動作モード
	public static final int GENIE_CRYPTO_AESMODE_ECB = 5;

	// 処理種別
	public static final int GENIE_CRYPTO_TYPE_ENCRYPT = 1;
	public static final int GENIE_CRYPTO_TYPE_DECRYPT = 2;

	// Crypto 共通エラー
	public static final int GENIE_CRYPTO_SUCCESS = 0;
	/**
	 * Every error code has the high bit set, so as an int it is negative while success is 0.
	 */
	public static final int GENIE_CRYPTO_ERROR_NOTINITIALIZED = 0x80000001;
	public static final int GENIE_CRYPTO_ERROR_INVALIDARGUMENT = 0x80000002;
	public static final int GENIE_CRYPTO_ERROR_INVALIDMETHOD = 0x80000003;

	// Crypto Java固有エラー
	public static final int GENIE_CRYPTO_ERROR_NOSUCHALGORITHM = 0x80000010;
	public static final int GENIE_CRYPTO_ERROR_NOSUCHPADDING = 0x80000020;
	public static final int GENIE_CRYPTO_ERROR_INVALIDKEY = 0x80000030;
	public static final int GENIE_CRYPTO_ERROR_INVALIDSIZE = 0x80000050;
	public static final int GENIE_CRYPTO_ERROR_SHORTBUFFER = 0x80000040;
	public static final int GENIE_CRYPTO_ERROR_INVALIDPADDING = 0x80000060;

	// Crypto Control指定
	// AES用定数
	public static final int GENIE_CRYPTO_CTL_ALGTYPE = 0;
	/**
	 * Control ids read by AesDevice.applyControl: CTL_AESMODE takes GENIE_CRYPTO_AESMODE_ECB as
	 * its first byte, CTL_PADDINGTYPE a GENIE_CRYPTO_PADDING_ value, and CTL_ALGTYPE
	 * GENIE_CRYPTO_TYPE_ENCRYPT or GENIE_CRYPTO_TYPE_DECRYPT.
	 */
	public static final int GENIE_CRYPTO_CTL_PADDINGTYPE = 2;
	public static final int GENIE_CRYPTO_CTL_INITIALVECTOR = 3;
	public static final int GENIE_CRYPTO_CTL_AESMODE = 0x5;

	// Padding
	public static final int GENIE_CRYPTO_PADDING_ZERO = 0x0;
	public static final int GENIE_CRYPTO_PADDING_PKCS5 = 0x1;

	/**
	 * Written here and by every inner device through GenieCrypto.this; whichever writes last wins.
	 */
	int lastError = GENIE_CRYPTO_SUCCESS;
	/**
	 * Null until setUp recognises an algorithm code; an unknown code puts it back to null, which
	 * makes transform and setControlValue report NOTINITIALIZED.
	 */
	CryptoDevice device;

	/**
	 * 前回のエラーを取得します。
	 *
	 * @return エラー種別
	 */
	public int getLastError() {
		return lastError;
	}

	/**
	 * 詳細設定をします。
	 *
	 * @param controlId
	 *            設定項目名
	 * @param controlValue
	 *            設定パラメータ。設定項目毎に値の意味が異なる。
	 * @return エラー種別
	 */
	public int setControlValue(int controlId, byte[] controlValue) {
		this.lastError = GENIE_CRYPTO_SUCCESS;

		if (device == null) {
			lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
			return GENIE_CRYPTO_ERROR_NOTINITIALIZED;
		} else {
			// The device's own applyControl overwrites lastError: digest devices always answer
			// INVALIDMETHOD and RC4 always success.
			return device.applyControl(controlId, controlValue);
		}
	}

	/**
	 * 暗号 (復号) 処理をセットアップします。 セットアップ後に transform
	 * が呼び出し可能になります。
	 *
	 * @param typeId
	 *            処理種別
	 * @param keyBytes
	 *            キー情報のバイト配列
	 * @return エラー種別
	 */
	public int setUp(int typeId, byte[] keyBytes) {
		int errResult = GENIE_CRYPTO_SUCCESS;
		this.lastError = GENIE_CRYPTO_SUCCESS;

		// 暗号種別に応じたデバイスのインスタンスを生成
		switch (typeId) {
		case GENIE_CRYPTO_RC4: {
			// RC4 (一括処理)
			this.device = new Rc4Device(Boolean.FALSE);
			break;
		}
		case GENIE_CRYPTO_RC4_CN: {
			// RC4 (逐次処理)
			this.device = new Rc4Device(Boolean.TRUE);
			break;
		}
		case GENIE_CRYPTO_AES: {
			// AES (一括処理)
			this.device = new AesDevice(Boolean.FALSE);
			break;
		}
		case GENIE_CRYPTO_AES_CN: {
			// AES (逐次処理)
			this.device = new AesDevice(Boolean.TRUE);
			break;
		}
		case GENIE_CRYPTO_MD5: {
			// MD5 (一括処理)
			this.device = new Md5Device(Boolean.FALSE);
			break;
		}
		case GENIE_CRYPTO_MD5_CN: {
			// MD5 (逐次処理)
			this.device = new Md5Device(Boolean.TRUE);
			break;
		}
		case GENIE_CRYPTO_SHA256: {
			// SHA-256 (一括処理)
			this.device = new Sha256Device(Boolean.FALSE);
			break;
		}
		case GENIE_CRYPTO_SHA256_CN: {
			// SHA-256 (逐次処理)
			this.device = new Sha256Device(Boolean.TRUE);
			break;
		}
		case GENIE_CRYPTO_SHA384: {
			// SHA-384 (一括処理)
			this.device = new Sha384Device(Boolean.FALSE);
			break;
		}
		case GENIE_CRYPTO_SHA384_CN: {
			// SHA-384 (逐次処理)
			this.device = new Sha384Device(Boolean.TRUE);
			break;
		}
		case GENIE_CRYPTO_SHA512: {
			// SHA-512 (一括処理)
			this.device = new Sha512Device(Boolean.FALSE);
			break;
		}
		case GENIE_CRYPTO_SHA512_CN: {
			// SHA-512 (逐次処理)
			this.device = new Sha512Device(Boolean.TRUE);
			break;
		}
		// An unknown code also drops any earlier device, so a failed setUp does not fall back to
		// the previous algorithm.
		default: {
			this.device = null;
			errResult = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
			break;
		}
		}

		// The device checks the key: RC4 and AES reject null or empty keys, while digest devices
		// ignore it, so a digest can be set up with a null key.
		if (device != null) {
			// デバイスに対しキーをセット
			errResult = device.setKey(keyBytes);
		}

		// For the default branch this is the only place INVALIDARGUMENT reaches lastError.
		lastError = errResult;
		return errResult;
	}

	/**
	 * セットアップ済みの暗号 (復号) 処理を実行します。
	 *
	 * @param inputBytes
	 *            暗号化 (復号) 対象データのバイト配列
	 * @return 暗号化 (復号) 済みデータのバイト配列。エラー時にnull
	 */
	public byte[] transform(byte[] inputBytes) {
		this.lastError = GENIE_CRYPTO_SUCCESS;

		if (device != null) {
			// Null or empty input is refused before any device sees it. A digest device in
			// streaming mode returns null with lastError still at success, so callers must check
			// getLastError and not only the null.
			if (inputBytes != null && inputBytes.length != 0) {
				return device.process(inputBytes);
			} else {
				// 入力値がエラー
				lastError = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
			}
		} else {
			// 処理対象のデバイスが未初期化
			lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
		}

		return null;
	}

	/**
	 * セットアップ済みの暗号 (復号) 処理を終了させます。
	 *
	 * @return 暗号化 (復号) 済みデータのバイト配列。エラー時にnull
	 */
	public byte[] transformFinal() {
		this.lastError = GENIE_CRYPTO_SUCCESS;

		if (device != null) {
			// There is no input check here. Digest devices return their digest whatever their
			// flag; RC4 and AES devices refuse with INVALIDMETHOD unless their encrypting flag is
			// TRUE.
			return device.doFinal();
		} else {
			// 処理対象のデバイスが未初期化
			lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
		}

		return null;
	}

	/**
	 * 暗号処理提供用のインターフェース
	 *
	 */
	public interface CryptoDevice {
		/**
		 * 最終的な暗号化 (複合化) を実行します。<br>
		 *
		 * @return 処理されたバイト配列
		 */
		public byte[] doFinal();

		/**
		 * 詳細な設定を行います。<br>
		 *
		 * @return エラーコード
		 */
		public int applyControl(int controlId, byte[] controlValue);

		/**
		 * 暗号化 (複合化) を行います。<br>
		 *
		 * @param inputBytes 処理対象のバイト配列
		 * @return 処理されたバイト配列
		 */
		public byte[] process(byte[] inputBytes);

		/**
		 * 暗号化 (複合化) キーを設定します。<br>
		 *
		 * @return エラーコード
		 */
		int setKey(byte[] keyBytes);
	}

	/**
	 * setKey builds and initialises the cipher at once, applyControl does nothing and reports
	 * success, and process either streams through update or finishes in one doFinal, depending on
	 * the encrypting flag.
	 */
	public final class Rc4Device implements CryptoDevice {
		public Cipher cipher = null;
		public final Boolean encrypting;

		public Rc4Device(Boolean encrypting) {
			this.encrypting = encrypting;
		}

		@Override
		public final byte[] doFinal() {
			// 成功を返す
			GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;
			if (this.cipher == null) {
				// 初期化されていない
				GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
			} else if (!this.encrypting.booleanValue()) {
				// A one-shot device has already completed its cipher inside process, so a separate
				// final step is refused.
				GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDMETHOD;
			} else {
				try {
					return this.cipher.doFinal();
				} catch (IllegalBlockSizeException e) {
					// 想定しないサイズが返された
					GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDSIZE;
				} catch (BadPaddingException e) {
					// 復号時のパディングが不正
					GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDPADDING;
				}
			}

			return null;
		}

		@Override
		public final int applyControl(int controlId, byte[] controlValue) {
			// 実装不要として成功を返す
			GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;
			return GENIE_CRYPTO_SUCCESS;
		}

		@Override
		public final byte[] process(byte[] inputBytes) {
			GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;
			if (cipher == null) {
				// 初期化されていない
				GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
			} else {
				// With the flag TRUE each call returns that chunk's output and the cipher stays
				// open; with FALSE doFinal consumes the input in one call and resets the cipher to
				// its initialised state, so the next buffer starts afresh with the same key.
				try {
					// 暗号処理実行
					return this.encrypting.booleanValue() ? this.cipher
							.update(inputBytes) : this.cipher
							.doFinal(inputBytes);
				} catch (IllegalStateException e) {
					// 初期化されてない場合の例外
					GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
				} catch (IllegalBlockSizeException e) {
					// 想定しないサイズが返された
					GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDSIZE;
				} catch (BadPaddingException e) {
					// 復号時のパディングが不正
					GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDPADDING;
				}
			}

			return null;
		}

		@Override
		public final int setKey(byte[] keyBytes) {
			GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

			int errorId = GENIE_CRYPTO_SUCCESS;
			// Null or empty keys are rejected before any Cipher is created, so cipher stays null
			// on a new device.
			if (keyBytes != null && keyBytes.length != 0) {
				try {
					// アルゴリズム指定
					this.cipher = Cipher.getInstance("ARC4");

					// キー設定し、Cipherを初期化
					SecretKeySpec skeySpec = new SecretKeySpec(keyBytes,
							"ARC4");
					// RC4 is a stream cipher that XORs a keystream with the data, so initialising
					// in DECRYPT_MODE yields the same output as encrypting.
					this.cipher.init(Cipher.DECRYPT_MODE, skeySpec);
				} catch (NoSuchAlgorithmException e) {
					// 暗号アルゴリズムエラー
					errorId = GENIE_CRYPTO_ERROR_NOSUCHALGORITHM;
				} catch (NoSuchPaddingException e) {
					// Cipherのパディング不正
					errorId = GENIE_CRYPTO_ERROR_NOSUCHPADDING;
				} catch (InvalidKeyException e) {
					// キーが不正
					errorId = GENIE_CRYPTO_ERROR_INVALIDKEY;
				}
			} else {
				// 入力値がエラー
				errorId = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
			}

			GenieCrypto.this.lastError = errorId;
			return errorId;
		}
	}

	/**
	 * Defers building its Cipher: setKey only stores the key, applyControl adjusts mode, padding,
	 * IV and direction, and the first process call assembles the transformation string and
	 * initialises the cipher. The defaults give decryption with "AES/CBC/ZeroBytePadding" and the
	 * preset iv.
	 */
	public final class AesDevice implements CryptoDevice {
		public Cipher cipher = null;
		public final Boolean encrypting;

		/**
		 * Direction comes only from CTL_ALGTYPE. The encrypting flag chooses streaming or
		 * one-shot, not direction, so encryption needs a CTL_ALGTYPE value of 1 after setUp.
		 */
		public int opMode = Cipher.DECRYPT_MODE;
		public String blockMode = "CBC";
		public String paddingName = "ZeroBytePadding";

		public byte[] key = null;
		public byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		/**
		 * TRUE once process has built and initialised cipher; applyControl clears it so the next
		 * process rebuilds from the current fields.
		 */
		public Boolean ivApplied = Boolean.FALSE;

		public AesDevice(Boolean encrypting) {
			this.encrypting = encrypting;
		}

		@Override
		public final byte[] doFinal() {
			// 成功を返す
			GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

			if (this.cipher == null) {
				// 初期化されていない
				GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
			} else if (!this.encrypting.booleanValue()) {
				GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDMETHOD;
			} else {
				try {
					// In streaming mode this flushes the last buffered block, and padding is added
					// or checked here.
					return this.cipher.doFinal();
				} catch (IllegalBlockSizeException e) {
					// 想定しないサイズが返された
					GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDSIZE;
				} catch (BadPaddingException e) {
					// 復号時のパディングが不正
					GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDPADDING;
				}
			}

			return null;
		}

		@Override
		public final int applyControl(int controlId, byte[] controlValue) {
			GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

			// キーチェック
			if (this.key == null) {
				// Controls need a stored key, so setControlValue must come after setUp.
				GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
				return GENIE_CRYPTO_ERROR_NOTINITIALIZED;
			}

			int errorId = GENIE_CRYPTO_SUCCESS;
			if (controlValue != null && controlValue.length != 0) {
				// Any non-empty control, even an invalid or unknown one, clears the flag and
				// forces a rebuild on the next process.
				this.ivApplied = Boolean.FALSE;
				switch (controlId) {
				case GENIE_CRYPTO_CTL_INITIALVECTOR:
					// Only 16 bytes, the AES block size, are accepted; the caller's array is
					// stored by reference.
					if (controlValue.length == 16) {
						this.iv = controlValue;
					} else
						errorId = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
					break;
				case GENIE_CRYPTO_CTL_PADDINGTYPE:
					// Only the first byte is read: 0 selects ZeroBytePadding and 1 selects
					// PKCS5Padding.
					if (controlValue[0] == 0)
						this.paddingName = "ZeroBytePadding";
					else if (controlValue[0] == 1)
						this.paddingName = "PKCS5Padding";
					else
						errorId = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
					break;
				case GENIE_CRYPTO_CTL_AESMODE:
					// ECB is the only selectable mode, and no control sets blockMode back to CBC.
					if (controlValue[0] == 5)
						this.blockMode = "ECB";
					else
						errorId = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
					break;
				case GENIE_CRYPTO_CTL_ALGTYPE:
					// 暗号化/復号の指定
					if (controlValue[0] == 1)
						this.opMode = Cipher.ENCRYPT_MODE;
					else if (controlValue[0] == 2)
						this.opMode = Cipher.DECRYPT_MODE;
					else
						errorId = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
					break;
				// Unknown ids leave errorId at success, so they are accepted without effect.
				default:
					// 設定項目不明のため、処理なし
				}
			} else {
				errorId = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
			}

			GenieCrypto.this.lastError = errorId;
			return errorId;
		}

		@Override
		public final byte[] process(byte[] inputBytes) {
			GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;
			if (this.key == null) {
				// 初期化されていない
				GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
				return null;
			}
			// Every exception from building, initialising or running the cipher maps to a
			// lastError code and ends in null. A key of the wrong length surfaces here as
			// InvalidKeyException, because setKey accepts any non-empty bytes.
			try {

				// Built once per configuration: after CTL_PADDINGTYPE 1 and CTL_AESMODE 5 the
				// string is "AES/ECB/PKCS5Padding", and since ECB takes no IV the cipher is
				// initialised with the key alone.
				if (!this.ivApplied) {

					String algorithm = "AES/" + this.blockMode + "/"
							+ this.paddingName;
					// アルゴリズム指定
					this.cipher = Cipher.getInstance(algorithm);
					this.ivApplied = Boolean.TRUE;

					// キー設定
					SecretKeySpec skeySpec = new SecretKeySpec(this.key, "AES");
					if (!this.blockMode.equals("ECB")) {
						// IV設定し、Cipherを初期化
						IvParameterSpec ivParameterSpec = new IvParameterSpec(
								this.iv);
						this.cipher.init(opMode, skeySpec, ivParameterSpec);
					} else {
						// キーのみ設定し、Cipherを初期化
						this.cipher.init(opMode, skeySpec);
					}
				}

				// 暗号処理実行
				return this.encrypting.booleanValue() ? this.cipher
						.update(inputBytes) : this.cipher.doFinal(inputBytes);

			} catch (IllegalStateException e) {
				// 初期化されてない場合の例外
				GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
			} catch (IllegalBlockSizeException e) {
				// 想定しないサイズが返された
				GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDSIZE;
			} catch (BadPaddingException e) {
				// 復号時のパディングが不正
				GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDPADDING;
			} catch (InvalidKeyException e) {
				// キーが不正
				GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDKEY;
			} catch (InvalidAlgorithmParameterException e) {
				// パラメータ(IV)が不正
				GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
			} catch (NoSuchAlgorithmException e) {
				// 暗号アルゴリズムエラー
				GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOSUCHALGORITHM;
			} catch (NoSuchPaddingException e) {
				// Cipherのパディング不正
				GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOSUCHPADDING;
			}

			return null;
		}

		@Override
		public final int setKey(byte[] keyBytes) {
			GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

			if (keyBytes != null && keyBytes.length != 0) {
				// Kept by reference and checked only for emptiness; the length is tested later,
				// when process initialises the cipher.
				this.key = keyBytes;
			} else {
				// 入力値がエラー
				GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
				return GENIE_CRYPTO_ERROR_INVALIDARGUMENT;
			}

			GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;
			return GENIE_CRYPTO_SUCCESS;
		}
	}

	/**
	 * Base for the hash devices. setKey ignores its argument and only obtains a MessageDigest for
	 * getAlgorithmName, applyControl is unsupported, and the encrypting flag picks a one-shot
	 * digest(input) or accumulating update calls.
	 */
	public abstract class DigestDevice implements CryptoDevice {
		public MessageDigest digest = null;
		public final Boolean encrypting;

		public abstract String getAlgorithmName();

		public DigestDevice(Boolean encrypting) {
			this.encrypting = encrypting;
		}

		@Override
		public final byte[] doFinal() {
			GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;
			// Returns the hash of everything given since the last reset and resets the digest,
			// whatever the flag is: 16 bytes for MD5, 32 for SHA-256, 48 for SHA-384 and 64 for
			// SHA-512.
			return this.digest.digest();
		}

		@Override
		public final int applyControl(int controlId, byte[] controlValue) {
			// 実装不要のため呼ばれるとエラー
			GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_INVALIDMETHOD;
			return GENIE_CRYPTO_ERROR_INVALIDMETHOD;
		}

		@Override
		public final byte[] process(byte[] inputBytes) {
			GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

			if (this.digest == null) {
				// 初期化されていない
				GenieCrypto.this.lastError = GENIE_CRYPTO_ERROR_NOTINITIALIZED;
			} else {
				// In one-shot mode digest(input) hashes and resets, so each transform hashes its
				// own buffer. In streaming mode the data is only accumulated, and null comes back
				// with lastError at success.
				if (!this.encrypting.booleanValue()) {
					// 一括処理の場合は入力データのダイジェストを返す
					return this.digest.digest(inputBytes);
				} else {

					// 暗号処理実行
					this.digest.update(inputBytes);
				}
			}

			return null;
		}

		@Override
		public final int setKey(byte[] keyBytes) {
			GenieCrypto.this.lastError = GENIE_CRYPTO_SUCCESS;

			int errorId = GENIE_CRYPTO_SUCCESS;

			// No key is used here; the only possible failure is an algorithm name that
			// MessageDigest does not know.
			try {
				// アルゴリズムの指定
				this.digest = MessageDigest.getInstance(getAlgorithmName());

			} catch (NoSuchAlgorithmException e) {
				// 暗号アルゴリズムエラー
				errorId = GENIE_CRYPTO_ERROR_NOSUCHALGORITHM;
			}

			GenieCrypto.this.lastError = errorId;
			return errorId;
		}
	}

	/**
	 * Differs from the other hash devices only in the algorithm name passed to
	 * MessageDigest.getInstance.
	 */
	public final class Md5Device extends DigestDevice {
		@Override
		public final String getAlgorithmName() {
			return "MD5";
		}

		public Md5Device(Boolean encrypting) {
			super(encrypting);
		}
	}

	public final class Sha256Device extends DigestDevice {
		@Override
		public final String getAlgorithmName() {
			return "SHA-256";
		}

		public Sha256Device(Boolean encrypting) {
			super(encrypting);
		}
	}

	public final class Sha384Device extends DigestDevice {
		@Override
		public final String getAlgorithmName() {
			return "SHA-384";
		}

		public Sha384Device(Boolean encrypting) {
			super(encrypting);
		}
	}

	public final class Sha512Device extends DigestDevice {
		@Override
		public final String getAlgorithmName() {
			return "SHA-512";
		}

		public Sha512Device(Boolean encrypting) {
			super(encrypting);
		}
	}

}
