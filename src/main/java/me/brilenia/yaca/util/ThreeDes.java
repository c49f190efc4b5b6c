/*
 * Encrypts and decrypts short strings with Triple DES in CBC mode with PKCS5 padding, and carries
 * the ciphertext as single-line Base64. Both directions build their cipher through getCipher from
 * the same fixed key and IV, which is why decrypting undoes encrypting.
 */
package me.brilenia.yaca.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加解密，用于本地保存的密码；getUnDes(getDes(s))等于s
 */
public class ThreeDes {

	private static final String KEY = "yaca-local-pass-key-0824";
	private static final String IV = "yacaiv01";
	private static final String ALGORITHM = "DESede/CBC/PKCS5Padding";

	public static String getDes(String plainText) {
		try {
			// The UTF-8 bytes are padded up to whole 8-byte blocks. A 6-byte password becomes one
			// 8-byte block, which Base64 writes as 12 characters.
			byte[] data = getCipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes("UTF-8"));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, a null input included, yields an empty string instead of an exception.
			return "";
		}
	}

	public static String getUnDes(String encryptText) {
		try {
			// Malformed Base64, a length that is not a whole number of blocks, or bad padding all
			// end in the catch and return an empty string.
			byte[] data = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptText, Base64.NO_WRAP));
			return new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static Cipher getCipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		// DESedeKeySpec takes the first 24 bytes of the key. The IV must be exactly 8 bytes, the
		// DES block size.
		cipher.init(mode, factory.generateSecret(new DESedeKeySpec(KEY.getBytes("UTF-8"))),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		return cipher;
	}

}
