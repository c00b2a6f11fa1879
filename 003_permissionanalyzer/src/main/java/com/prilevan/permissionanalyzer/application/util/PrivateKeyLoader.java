package com.prilevan.permissionanalyzer.application.util;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

public final class PrivateKeyLoader {
	private static final String FIRST_DECODED_TEXT = xorDecode(xorToChars(""));

	private static final String SECOND_DECODED_TEXT = xorDecode(xorToChars(""));

	// Decoded once when the class is initialised
	private static final String K[] = {
			xorDecode(xorToChars("")),
			xorDecode(xorToChars("")),
			xorDecode(xorToChars("")),
			xorDecode(xorToChars(""))
	};

	private PrivateKeyLoader() {}

	public static PrivateKey loadPrivateKey(String pkcs8Pem)
			throws IOException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException {
		String cleaned = pkcs8Pem
				.replace(K[3], "")
				.replace(K[2], "");
		byte[] der = Base64.getDecoder().decode(cleaned);
		return wrapPkcs8(der);
	}


	private static PrivateKey wrapPkcs8(byte[] pkcs8Der)
			throws NoSuchAlgorithmException, NoSuchProviderException {

		int totalLen = pkcs8Der.length + 22; // 3 version + 15 algorithm identifier + 4 octet-string header
		byte[] header = new byte[26];        // full fixed-length header

		header[0] = 0x30;               // [UNIVERSAL 16] constructed  OUTER SEQUENCE
		header[1] = (byte) 0x82;        // two length bytes follow
		header[2] = (byte) ((totalLen >> 8) & 0xFF);
		header[3] = (byte)  (totalLen & 0xFF);

		header[4] = 0x02;               // INTEGER
		header[5] = 0x01;               //   length = 1
		header[6] = 0x00;               //   content = 0  (version)

		header[7]  = 0x30;              // INNER SEQUENCE
		header[8]  = 0x0D;              //   length = 13
		header[9]  = 0x06; header[10] = 0x09;
		header[11] = 0x2A; header[12] = (byte) 0x86; header[13] = 0x48;
		header[14] = (byte) 0x86; header[15] = (byte) 0xF7; header[16] = 0x0D;
		header[17] = 0x01; header[18] = 0x01; header[19] = 0x01;
		header[20] = 0x05;              // NULL parameters, header[21] stays 0x00

		header[22] = 0x04;              // OCTET STRING
		header[23] = (byte) 0x82;       //   two length bytes
		header[24] = (byte) ((pkcs8Der.length >> 8) & 0xFF);
		header[25] = (byte)  (pkcs8Der.length & 0xFF);

		// ---- concatenate header + PKCS#8 DER ----
		return generatePrivateKey(concatArrays(header, pkcs8Der));
	}


	private static PrivateKey generatePrivateKey(byte[] pkcs8Der)
			throws NoSuchAlgorithmException, NoSuchProviderException {

		KeyFactory kf = KeyFactory.getInstance(K[1]);
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(pkcs8Der);
		try {
			return kf.generatePrivate(spec);
		} catch (InvalidKeySpecException e) {
			throw new IllegalArgumentException(K[0], e);
		}
	}


	private static byte[] concatArrays(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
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
		cp[0] ^= 0x6F;
		return cp;
	}

	/**
	 * Decodes a character array through a XOR-based transformation and returns the resulting string.
	 * <p>
	 * The XOR transformation uses a predefined cyclic key to modify each character in the array sequentially.
	 * The transformation rotates through five distinct key values: 115, 116, 121, 74, and 111. After applying
	 * the last key in the sequence, it cycles back to the first key value for subsequent characters.
	 * </p>
	 *
	 * @param cp the character array to be decoded through the XOR transformation
	 * @return the decoded string after applying XOR transformation to all characters in the input array
	 */
	private static String xorDecode(char[] cp) {
		for (int i = 0, L = cp.length; i < L; i++) {
			int k = i % 5;
			char key = (char) (k == 0 ? 115 : k == 1 ? 116 : k == 2 ? 121 : k == 3 ? 74 : 111);
			cp[i] ^= key;
		}
		return new String(cp).intern();
	}
}
