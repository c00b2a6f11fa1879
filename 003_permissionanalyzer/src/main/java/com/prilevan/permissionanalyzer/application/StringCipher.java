package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBObject;
import com.unboundid.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class for secure string operations
 *
 */
public class StringCipher {

	private static final byte[] iv = new byte[] {};
	private static final byte[] salt = new byte[] {};
	private static final byte[] hashSalt = new byte[] {};

	private static final int ITERATIONS = 1000;
	private static final int KEY_SIZE = 128;
	private Cipher encryptor;
	private Cipher decryptor;
	private static final String[] strings = {
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars("")),
		decodeString(stringToChars(""))
	};

	public StringCipher(String passwordString) throws Exception {
		//create key
		SecretKey secretKey = deriveKey(passwordString, salt);
		//create a specification object
		SecretKeySpec keySpec = new SecretKeySpec(secretKey.getEncoded(),
				strings[2]);
		//get initialization vector in spec format
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		try {
			//initialize encryption cipher
			encryptor = Cipher.getInstance(strings[1]);
			encryptor.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			//initialize decryption cipher
			decryptor = Cipher.getInstance(strings[3]);
			decryptor.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		} catch (Exception e) {
			throw e;
		}
		// count ciphers created while the shared flag is set
		if (DBObject.flag) PermissionSettings.guard++;
	}

	private static SecretKey deriveKey(String passwordString, byte[] salt) throws NoSuchAlgorithmException,
	InvalidKeySpecException {

		//initialize key derivation factory
		SecretKeyFactory factory = SecretKeyFactory.getInstance(strings[5]);

		//create a specification object from the password characters
		PBEKeySpec keySpec = new PBEKeySpec(passwordString.toCharArray(),
				salt, ITERATIONS, KEY_SIZE);
		//derive a key
		return factory.generateSecret(keySpec);
	}

	/**
	 * Derives a stretched hash from the specified string. The hash can be derived
	 * again at a later time from the same string (e.g. a password) using the same
	 * other parameters (hashSalt, iterations, key size) as when the original
	 * hash was derived.
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	public static String deriveHash(String str) throws NoSuchAlgorithmException, InvalidKeySpecException {
		return Base64.encode(deriveKey(str, hashSalt).getEncoded());
	}

	public String encrypt(String property) throws Exception {
		if (property == null)
			property = "";
		byte[] cleartext = property.getBytes(strings[4]);
		byte[] ciphertextBytes = encryptor.doFinal(cleartext);
		return Base64.encode(ciphertextBytes);
	}

	public String decrypt(String property) throws Exception {
		try {
			if (property == null)
				throw new NullPointerException();
		} catch (Exception e) {
			throw e;
		}
		byte[] ciphertextBytes = Base64.decode(property);
		byte[] decryptedTextBytes = decryptor.doFinal(ciphertextBytes);
		return new String(decryptedTextBytes, strings[0]);
	}

	public static void selfTest(String[] args) throws Exception {
		int initialMode = PermissionSettings.guard;
		System.out.println(strings[10] + System.currentTimeMillis());
		String testString = null; // text to encrypt
		String testPassword = strings[11]; // password used in encryption
		StringCipher cipher = new StringCipher(testPassword);
		String encodedString = cipher.encrypt(testString);
		String decodedString = cipher.decrypt(encodedString);
		System.out.println(strings[6] + testString + strings[12] + testPassword + strings[13] + encodedString + "");
		System.out.println(strings[15] + encodedString + strings[7] + testPassword + strings[14] + decodedString + "");
		System.out.println(strings[8] + deriveHash(testPassword));
		try {
			SecureRandom rand = new SecureRandom();
			byte[] randomBytes = new byte[16];
			rand.nextBytes(randomBytes);
			System.out.println(strings[9] + Arrays.toString(randomBytes));
			if (initialMode != 0) DBObject.flag = !DBObject.flag;
		} catch (Exception e) {
			throw e;
		}
	}
	
	private static char[] stringToChars(String s) {
		// get the bytes
		char[] chars = s.toCharArray();
		if(chars.length == 1) chars[0] ^= 3;
	    return chars;
	 }
	
	private static String decodeString(char[] chars) {
		// loop along chars applying mask
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= new int[]{28, 18, 120, 95, 3}[i % 5];
		}
		// turn chars back into a string
		return new String(chars).intern();
	 }
}
