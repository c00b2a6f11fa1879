/*
 * RSA-style helpers built on TokenCodec's Base64url coding: creating a 2048-bit key pair in two
 * files, decrypting Base64url text with a public key given as an object or as key text, and
 * encrypting to Base64url with a private key. Algorithm names, charsets and log messages come from
 * the texts table, decoded at class load. Most failures are logged and swallowed; key-parsing
 * exceptions are declared and thrown to the caller.
 */
package com.prilevan.permissionanalyzer.application.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RsaCrypto extends TokenCodec {

	public static final String publicKeyMarker = RsaCrypto.xorDecode(
			RsaCrypto.toXorChars(""));

	/**
	 * Methods pick entries by position, so inserting or reordering entries changes which
	 * algorithm, charset or message each method uses.
	 */
	private static final String[] texts = {
			RsaCrypto.xorDecode(RsaCrypto.toXorChars("")), // [0]
			RsaCrypto.xorDecode(RsaCrypto.toXorChars("")), // [1]
			RsaCrypto.xorDecode(RsaCrypto.toXorChars("")), // [2]
			RsaCrypto.xorDecode(RsaCrypto.toXorChars("")), // [3]
			RsaCrypto.xorDecode(RsaCrypto.toXorChars("")), // [4]
			RsaCrypto.xorDecode(RsaCrypto.toXorChars("")), // [5]
			RsaCrypto.xorDecode(RsaCrypto.toXorChars("")), // [6]
			RsaCrypto.xorDecode(RsaCrypto.toXorChars("")), // [7]
			RsaCrypto.xorDecode(RsaCrypto.toXorChars("")), // [8]
			RsaCrypto.xorDecode(RsaCrypto.toXorChars("")), // [9]
			RsaCrypto.xorDecode(RsaCrypto.toXorChars("")), // [10]
			RsaCrypto.xorDecode(RsaCrypto.toXorChars("")), // [11]
			RsaCrypto.xorDecode(RsaCrypto.toXorChars("")), // [12]
			RsaCrypto.xorDecode(RsaCrypto.toXorChars("")), // [13]
			RsaCrypto.xorDecode(RsaCrypto.toXorChars("")), // [14]
			RsaCrypto.xorDecode(RsaCrypto.toXorChars("")), // [15]
			RsaCrypto.xorDecode(RsaCrypto.toXorChars("")), // [16]
			RsaCrypto.xorDecode(RsaCrypto.toXorChars(""))  // [17]
	};

	private static Logger log = LoggerFactory
			.getLogger(RsaCrypto.class.getName());

	public static void generateKeyPairFiles(String privateKeyLocation,
											String publicKeyLocation) {
		KeyPairGenerator keyGen = null;
		try {
			keyGen = KeyPairGenerator.getInstance(texts[6]);
			keyGen.initialize(2048);
			final KeyPair key = keyGen.generateKeyPair();
			boolean success = false;

			// Create private key file
			File privateKeyFile = new File(privateKeyLocation);
			// mkdirs returns false when the directory already exists, hence the isDirectory
			// fallback; a bare file name has no parent, so success stays false and an IOException
			// follows.
			if (privateKeyFile.getParentFile() != null) {
				success = privateKeyFile.getParentFile().mkdirs()
						|| privateKeyFile.getParentFile().isDirectory();
			}
			if (success) {
				// createNewFile returns false for an existing file, so existing key files are
				// never overwritten and the method fails instead.
				success = privateKeyFile.createNewFile();
			}
			if (!success) {
				throw new IOException(texts[7]
						+ privateKeyLocation);
			}

			// Create public key file
			File publicKeyFile = new File(publicKeyLocation);
			// Reset because success is still true from the private key file.
			success = false;
			if (publicKeyFile.getParentFile() != null) {
				success = publicKeyFile.getParentFile().mkdirs()
						|| publicKeyFile.getParentFile().isDirectory();
			}
			if (success) {
				success = publicKeyFile.createNewFile();
			}
			if (!success) {
				throw new IOException(
						texts[9]
								+ publicKeyLocation);
			}

			// Save Public Key
			ObjectOutputStream oout = new ObjectOutputStream(
					new FileOutputStream(publicKeyFile));
			// Keys are stored as Java-serialized objects, not as their encoded key bytes.
			oout.writeObject((key.getPublic()));
			oout.close();

			// Save Private Key
			oout = new ObjectOutputStream(
					new FileOutputStream(privateKeyFile));
			oout.writeObject((key.getPrivate()));
			oout.close();
		} catch (Exception e) {
			// Every failure, including the IOExceptions above, is only logged; if the public file
			// cannot be made, the empty private key file just created stays on disk.
			log.error(
					texts[8], e);
		}
	}

	public static String decryptWithPublicKey(String encryptedText,
											  PublicKey pubKey) {
		byte[] stringOut = null;
		try {
			Cipher rsa;
			rsa = Cipher.getInstance(texts[5]);
			rsa.init(Cipher.DECRYPT_MODE, pubKey);
			// The input is Base64url as written by toBase64Url, so '-' and '_' are mapped back
			// before decoding.
			byte[] in = fromBase64Url(encryptedText);
			stringOut = rsa.doFinal(in);
		} catch (Exception e) {
			log.error(
					texts[3], e);
		}
		return new String(stringOut,
				Charset.forName(texts[4]));
	}

	public static String decryptWithPublicKeyString(String encryptedText,
													String pubKeyPem) throws NoSuchAlgorithmException, InvalidKeySpecException {

	    // After the two marker strings are removed, the rest must be plain Base64; the basic
	    // decoder rejects line breaks or other leftovers with IllegalArgumentException.
	    String pubKeyString = pubKeyPem.replace(texts[0], "");
	    pubKeyString = pubKeyString.replace(texts[1], "");
		// X509EncodedKeySpec expects the standard SubjectPublicKeyInfo encoding of a public key.
		X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(Base64.getDecoder().decode(pubKeyString));
		KeyFactory keyFactory = KeyFactory.getInstance(texts[2]);
		PublicKey publicKey = keyFactory.generatePublic(pubKeySpec);
		return decryptWithPublicKey(encryptedText, publicKey);
	}

	public static String encryptWithPrivateKey(String decryptedText,
			PrivateKey privateKey) {
		byte[] cipherText = null;
		String result = null;
		try {
			// get a cipher object
			final Cipher cipher = Cipher.getInstance(texts[15]);

			// encrypt the plain text using the private key
			cipher.init(Cipher.ENCRYPT_MODE, privateKey);
			// The text becomes bytes in the charset from texts[14] before encryption, and the
			// cipher output is turned into Base64url.
			cipherText = cipher.doFinal(decryptedText.getBytes(texts[14]));
			result = toBase64Url(cipherText);

		} catch (Exception e) {
			// On any failure the message and then the full stack trace are logged, and the method
			// returns null.
			log.error(texts[16], e.getMessage());
			log.error(
					texts[17], e);
		}

		return result;
	}

	public static String encryptWithPrivateKeyString(String decryptedText,
													 String key)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			IllegalArgumentException, IOException, NoSuchProviderException {
		// Exceptions raised while turning the key text into a PrivateKey reach the caller, while
		// encryption errors only produce null.
		return encryptWithPrivateKey(decryptedText, PrivateKeyLoader
				.loadPrivateKey(key));
	}

	private static char[] toXorChars(String input)
	{
		char[] inputCharArray = input.toCharArray();
        
        // Strings shorter than two characters get an extra XOR on their first character.
    	if (inputCharArray.length==1) {
    		// Only a one-character array gets this extra XOR before xorDecode.
    		inputCharArray[0] = (char) (inputCharArray[0] ^ 16);
    	}
    	
        return inputCharArray;
    }

    private static String xorDecode(char[] input) {
        for (int i = 0; i < input.length; i++) {
            input[i] = (char) (input[i] ^ "zh<\u001e\u0010"
            		.charAt(i % 5));
        }
        return new String(input).intern();
    }

	/**
	 * Decrypts the sample at texts[11] with the public key text texts[13], re-encrypts the
	 * plaintext with the private key text texts[10], and prints it after texts[12]; the checked
	 * exceptions are printed, and unchecked ones other than IllegalArgumentException propagate.
	 */
	public static void printDecryptedSample(String[] args) {
		try {
			String privateKey = texts[10];
			String publicKey = texts[13];
			String decrypted = decryptWithPublicKeyString(texts[11],
					publicKey);
			String reEncrypted = encryptWithPrivateKeyString(decrypted, privateKey);
			System.out.println(texts[12] + reEncrypted);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
