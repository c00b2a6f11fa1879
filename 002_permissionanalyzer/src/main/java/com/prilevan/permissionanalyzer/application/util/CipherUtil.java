/*
 * Wraps the javax.crypto Cipher API to encrypt and decrypt strings with a secret key and an
 * optional IV, passing ciphertext, key and IV as text through fromBase64Url and toBase64Url. Its
 * string constants are decoded once at class load by toXorChars and xorDecode, and are then read
 * by index to supply the charset, key algorithm and default transformation arguments. The
 * three-argument overloads delegate to the four-argument ones with a fixed transformation.
 * printSummary runs a sample decryption driven by console arguments.
 */
package com.prilevan.permissionanalyzer.application.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CipherUtil extends TokenCodec {
	private static Logger logger = LoggerFactory.getLogger(CipherUtil.class.getName());

	/**
	 * Entries are built in this order during static initialization, and each index is read by a
	 * fixed call site below, so reordering entries changes which value each method receives.
	 */
	private static final String[] strings = {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
	};

	private static final String unusedText = xorDecode(toXorChars(""));

	/**
	 * A one-char input is XOR-ed with 0x1b here, and xorDecode then applies 16 at index 0, so its
	 * net mask is 0x0b; longer inputs pass through unchanged.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x1b;
		}
		return chars;
	}

	// Decodes an embedded string by XOR-ing each char with a key that cycles every five positions.
	private static String xorDecode(char[] args) {
		int size = args.length;
		char[] chars = args;
		for (int k = 0; k < size; k++) {
			// The key cycles every five positions; for example, index 7 gives 7 % 5 = 2, so that
			// char is XOR-ed with 126. The array is modified in place, so the caller's array holds
			// the decoded chars afterwards.
			chars[k] = (char) (chars[k] ^ (k % 5 == 0 ? 16 :
					k % 5 == 1 ? 44 :
							k % 5 == 2 ? 126 :
									k % 5 == 3 ? 64 : 27)
			);
		}
		// Interning lets equal decoded constants share one String instance.
		return new String(chars).intern();
	}


	public static String encrypt(String text, String key, String iv, String algorithm) throws UnsupportedEncodingException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

		// The bytes come from the charset named by strings[11], and decrypt rebuilds text with
		// strings[15] or strings[9], so a round trip needs these to name the same charset.
		byte[] textBytes = text.getBytes(strings[11]);

		SecretKeySpec keySpec = new SecretKeySpec(fromBase64Url(key), strings[10]);
		IvParameterSpec ivParameterSpec = null;
		// A null iv leaves the spec null, so Cipher.init gets no IV parameters; a non-null iv is
		// decoded the same way as the key.
		if (iv != null) {
			ivParameterSpec = new IvParameterSpec(fromBase64Url(iv));
		}

		// An unknown transformation fails here with NoSuchAlgorithmException or
		// NoSuchPaddingException, before any key is used.
		Cipher cipher = Cipher.getInstance(algorithm);

		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);
		byte[] encryptedBytes = cipher.doFinal(textBytes);
		return toBase64Url(encryptedBytes);
	}

	public static String encrypt(String data, String key, String iv) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		// Uses strings[12] as the transformation, while the matching three-argument decrypt uses
		// strings[13].
		return encrypt(data, key, iv, strings[12]);
	}

	public static String decrypt(String encryptedText, String key, String iv, String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, UnsupportedEncodingException {
		// Rejects null explicitly before any decoding is attempted.
		if (encryptedText == null) {
			throw new NullPointerException();
		}
		byte[] encryptedBytes = fromBase64Url(encryptedText);

		SecretKeySpec keySpec = new SecretKeySpec(fromBase64Url(key), strings[14]);

		IvParameterSpec ivParameterSpec = null;
		if (iv != null) {
			ivParameterSpec = new IvParameterSpec(fromBase64Url(iv));
		}

		Cipher cipher = Cipher.getInstance(algorithm);

		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);

		byte[] plainTextBytes = cipher.doFinal(encryptedBytes);
		return new String(plainTextBytes, strings[15]);
	}

	/**
	 * Takes raw bytes, so unlike the String overload nothing is decoded from text, and the key
	 * algorithm comes from strings[8].
	 */
	public static String decrypt(byte[] encryptedText, byte[] keyBytes, byte[] iv, String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		if (encryptedText == null) {
			throw new NullPointerException();
		}
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, strings[8]);
		IvParameterSpec ivParameterSpec = null;
		if (iv != null) {
			ivParameterSpec = new IvParameterSpec(iv);
		}

		Cipher cipher = Cipher.getInstance(algorithm);

		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
		byte[] plainTextBytes = cipher.doFinal(encryptedText);
		return new String(plainTextBytes, strings[9]);
	}

	public static String decrypt(String encryptedText, String key, String iv) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
			InvalidAlgorithmParameterException, UnsupportedEncodingException {
		return decrypt(encryptedText, key, iv, strings[13]);
	}


	public static void printSummary(String[] args) throws Exception {
		System.out.println(strings[0] + randomEncodedBytes(16));
		String data = strings[3];
		String cipherType = strings[2];
		String iv = strings[5];
		// A third argument replaces the default IV, so args must be non-null.
		if (args.length > 2) {
			iv = args[2];
		}
		System.out.println(strings[4] + data);
		System.out.println(strings[6] + cipherType);
		System.out.println(strings[1] + iv);
		// Any decryption failure, such as a bad key or bad padding, propagates out of
		// printSummary.
		System.out.println(strings[7] + decrypt(cipherType, data, iv));

	}

}
