package com.prilevan.permissionanalyzer.application.util;

import java.security.SecureRandom;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for token-related operations.
 *
 * This class provides methods for generating random tokens
 * and converting bytes to/from different encoding formats.
 * The class is abstract and only contains static utility methods.
 */
public abstract class TokenUtil {
	/** Decoded text available to subclasses. */
	protected static final String SHARED_VALUE = xorDecode(xorToChars(""));

	// Decoded once when the class is initialised
	private static final String K[] = {
			xorDecode(xorToChars("")),
			xorDecode(xorToChars(""))
	};

	private static Logger logger = LoggerFactory.getLogger(TokenUtil.class.getName());

	/** A singleton instance of SecureRandom for generating cryptographically strong random values. */
	protected static final SecureRandom random = new SecureRandom();

	/**
	 * Converts a byte array to a URL-safe Base64 string representation.
	 * Replaces '+' with '-' and '/' with '_' to make the result URL-safe.
	 *
	 * @param bytes the byte array to convert
	 * @return a URL-safe Base64 string representation of the input bytes
	 */
	public static String toUrlSafeBase64(byte[] bytes) {
		String base64 = Base64.getEncoder().encodeToString(bytes);
		return base64.replace('+', '-')
				.replace('/', '_');
	}

	/**
	 * Converts a URL-safe Base64 string back to its byte array representation.
	 * Reverses the character replacements made by toUrlSafeBase64.
	 *
	 * @param base64 the URL-safe Base64 string to convert
	 * @return the byte array representation of the input string
	 */
	public static byte[] fromUrlSafeBase64(String base64) {
		String normalized = base64.replace('-', '+')
				.replace('_', '/');
		return Base64.getDecoder().decode(normalized);
	}

	/**
	 * Generates a random token in URL-safe Base64 format.
	 *
	 * @param length The number of random bytes in the token.
	 * @return A randomly generated token as a URL-safe Base64 string.
	 */
	public static String generateToken(int length) {
		return generateRandomToken(length);
	}

	/**
	 * Generates a random token from the specified number of bytes in URL-safe Base64 format.
	 *
	 * @param length The number of random bytes in the token.
	 * @return A randomly generated token as a URL-safe Base64 string.
	 */
	public static String generateRandomToken(int length) {
		byte[] tokenBytes = new byte[length];
		random.nextBytes(tokenBytes);
		return toUrlSafeBase64(tokenBytes);
	}

	/**
	 * Converts a byte array to a string of decimal values.
	 *
	 * @param bytes the byte array to convert
	 * @return a string representation of the bytes as decimal values separated by the configured separator
	 */
	public static String bytesToDecimalString(byte[] bytes) {
		StringBuilder result = new StringBuilder();
		for(byte b : bytes) {
			result.append(b & 0xFF); // Convert to unsigned value
			result.append(K[1]);
		}
		return result.toString();
	}

	/**
	 * Formats each byte with the configured format string and concatenates the results.
	 *
	 * @param bytes the byte array to format
	 * @return a string containing the formatted bytes
	 */
	public static String formatBytes(byte[] bytes) {
		StringBuilder hexString = new StringBuilder();
		for(byte b : bytes) {
			hexString.append(String.format(K[0], b));
		}
		return hexString.toString();
	}

	/**
	 * Converts a given string input into a character array using a XOR-based obfuscation key.
	 *
	 * @param input the input string to be transformed into a character array
	 * @return a character array derived from the input string, where certain characters
	 *         are obfuscated using a XOR operation based on a predefined mask
	 */
	private static char[] xorToChars(String input) {
		char[] cp = input.toCharArray();
		if (cp.length != 1) return cp;
		cp[0] ^= 0x60;
		return cp;
	}

	/**
	 * Decodes a character array through a XOR-based transformation and returns the resulting string.
	 * <p>
	 * The XOR transformation uses a predefined cyclic key to modify each character in the array sequentially.
	 * The transformation rotates through five distinct key values: 1, 39, 38, 15, and 96. After applying
	 * the last key in the sequence, it cycles back to the first key value for subsequent characters.
	 * </p>
	 *
	 * @param cp the character array to be decoded through the XOR transformation
	 * @return the decoded string after applying XOR transformation to all characters in the input array
	 */
	private static String xorDecode(char[] cp) {
		for (int i = 0, L = cp.length; i < L; i++) {
			int k = i % 5;
			char key = (char) (k == 0 ? 0b000001 : k == 1 ? 0b100111 : k == 2 ? 38 : k == 3 ? 15 : 96);
			cp[i] ^= key;
		}
		return new String(cp).intern();
	}
}
