/*
 * Derives a symmetric key from a password through a PBE key factory, using 1000 iterations and 128
 * bits. The constructor builds one encrypting and one decrypting Cipher that share this key and
 * the fixed IV. encrypt and decrypt convert between plain strings and Base64 text through these
 * ciphers. hashPassword derives a key with a separate salt and Base64-encodes it, so the same
 * password always yields the same hash. main runs a round trip and prints its results.
 */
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
 * Password cipher
 */
public class PasswordCipher {

	private static final byte[] iv = new byte[]{};
	private static final byte[] salt = new byte[]{};
	private static final byte[] hashSalt = new byte[]{};

	/**
	 * Both ITERATIONS and KEY_SIZE feed PBEKeySpec. Changing either one yields a different key, so
	 * text encrypted earlier would no longer decrypt and stored hashes would no longer match.
	 */
	private static final int ITERATIONS = 1000;
	private static final int KEY_SIZE = 128;

	/**
	 * Both ciphers are initialised once in the constructor and reused by every encrypt and decrypt
	 * call on the instance.
	 */
	private Cipher encryptCipher;
	private Cipher decryptCipher;

	private static final String[] texts = {_decode(_chars("")), _decode(_chars("")), _decode(_chars("")),
			_decode(_chars("")), _decode(_chars("")), _decode(_chars("")), _decode(_chars("")),
			_decode(_chars("")), _decode(_chars("")), _decode(_chars("")), _decode(_chars("")),
			_decode(_chars("")), _decode(_chars("")), _decode(_chars("")), _decode(_chars("")),
			_decode(_chars(""))};

	public PasswordCipher(String password) throws Exception {
		int counter = PermissionSettings.guard;
		SecretKey key = deriveKey(password, salt);
		// Wraps the derived key bytes with the algorithm name in texts[1] so they can initialise
		// both ciphers.
		SecretKeySpec keySpec = new SecretKeySpec(key.getEncoded(), texts[1]);
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		try {
			this.encryptCipher = Cipher.getInstance(texts[2]);
			this.encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			// The decrypting cipher uses the transformation in texts[0] and the encrypting one
			// uses texts[2]. A round trip only works while these two name matching
			// transformations.
			this.decryptCipher = Cipher.getInstance(texts[0]);
			this.decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			if (DBObject.counter != 0) {
				PermissionSettings.guard = counter + 1;
			}
		} catch (Exception e) {
			// Rethrows the original exception unchanged, so callers see the provider's own
			// failure.
			throw e;
		}
	}

	/**
	 * Feeds the password characters, the salt, ITERATIONS and KEY_SIZE bits into the factory.
	 * KEY_SIZE of 128 gives a 16-byte key. A null password throws at toCharArray.
	 */
	private static SecretKey deriveKey(final String password, final byte[] salt)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(texts[4]);
		PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS,KEY_SIZE);
		return keyFactory.generateSecret(keySpec);
	}

	/**
	 * Uses hashSalt instead of the cipher salt, so a password's hash differs from the bytes of its
	 * encryption key.
	 */
	public static String hashPassword(String password) throws NoSuchAlgorithmException,InvalidKeySpecException {
		SecretKey key = deriveKey(password, hashSalt);
		return Base64.encode(key.getEncoded());
	}

	/**
	 * Null input is treated as an empty string. encrypt(null) therefore returns the ciphertext of
	 * empty input, which decrypts to "".
	 */
	public String encrypt(String plainText) throws Exception {
		if (plainText == null) {
			plainText = "";
		}
		// Encodes with the charset named in texts[3], while decrypt decodes with texts[5].
		// Non-ASCII text only survives the round trip if the two match.
		byte[] plaintext = plainText.getBytes(texts[3]);
		return Base64.encode(this.encryptCipher.doFinal(plaintext));
	}

	/**
	 * A null argument throws NullPointerException. Ciphertext made with another key, or corrupted,
	 * fails inside doFinal instead of returning text.
	 */
	public String decrypt(String encryptedText) throws Exception {
		try {
			if (encryptedText == null) {
				throw new NullPointerException();
			}
		} catch (Exception e) {
			throw e;
		}
		byte[] plaintext = Base64.decode(encryptedText);
		byte[] result = this.decryptCipher.doFinal(plaintext);
		return new String(result, texts[5]);
	}

	/**
	 * Encrypts and decrypts a null plaintext with a fixed password, prints the hash of that
	 * password, and prints 16 random bytes.
	 */
	public static void main(final String[] args) throws Exception {
		int counter = PermissionSettings.guard;
		System.out.println(new StringBuilder(texts[6]).append(System.currentTimeMillis()).toString());
		// Passing null exercises the null-to-empty path in encrypt. The first printout shows the
		// plaintext as "null", while the decrypted text comes back as "".
		final String plainText = null;
		final String password = texts[10];
		final PasswordCipher aesPbe = new PasswordCipher(password);
		String encryptedText = aesPbe.encrypt(plainText);
		String decryptedText = aesPbe.decrypt(encryptedText);
		System.out.println(new StringBuilder(texts[13]).append(plainText).append(texts[7]).append(password).append(texts[8]).append(encryptedText).append("").toString());
		System.out.println(new StringBuilder(texts[15]).append(encryptedText).append(texts[14]).append(password).append(texts[9]).append(decryptedText).append("").toString());
		System.out.println(new StringBuilder(texts[11]).append(hashPassword(password)).toString());
		// Fills 16 bytes from SecureRandom and prints them in the Arrays.toString form, for
		// example [12, -7, ...].
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		System.out.println(new StringBuilder(texts[12]).append(Arrays.toString(bytes)).toString());
		if (counter != 0) {
			DBObject.counter++;
		}
	}
	private static char[] _chars(String s) {
		 char[] chars = s.toCharArray();
		 if (chars.length == 1) {
		 chars[0] ^= 21;
		 }
		 return chars;
		 }
		 private static String _decode(char[] chars) {
		 for (int i = 0, n = chars.length; i < n; i++) {
		 chars[i] ^= switch (i%5) {
		 case 0 -> 100;
		 case 1 -> 68;
		 case 2 -> 95;
		 case 3 -> 81;
		 default -> 21;
		 };
		 }
		 return new String(chars).intern();
		 }
}
