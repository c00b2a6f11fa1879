/*
 * Generates a 2048-bit key pair and writes each key as a serialized Java object to its own file.
 * It also runs an RSA-style cipher over text: encryptWithPrivateKey returns URL-safe Base64
 * through TokenUtil, and decryptWithPublicKey reverses that with a public key, which
 * decryptWithKeyString can first build from a Base64 X.509 key string. Algorithm names, charsets
 * and log messages come from the decodedStrings table, built during class initialisation by
 * passing each literal through xorToChars and then xorDecode. runDemo passes fixed table inputs
 * through decryptWithKeyString and then decryptWithKeyFile.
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

public final class RsaCipherUtil extends TokenUtil {

	public static final String encodedMarker = xorDecode(xorToChars(""));
	/**
	 * Every call site reads a fixed index, so reordering or removing entries changes which
	 * algorithm name, charset or message each method gets.
	 */
	private static final String[] decodedStrings = {
        xorDecode(xorToChars("")), // 0
        xorDecode(xorToChars("")), // 1
        xorDecode(xorToChars("")), // 2
        xorDecode(xorToChars("")), // 3
        xorDecode(xorToChars("")), // 4
        xorDecode(xorToChars("")), // 5
        xorDecode(xorToChars("")), // 6
        xorDecode(xorToChars("")), // 7
        xorDecode(xorToChars("")), // 8
        xorDecode(xorToChars("")), // 9
        xorDecode(xorToChars("")), // 10
        xorDecode(xorToChars("")), // 11
        xorDecode(xorToChars("")), // 12
        xorDecode(xorToChars("")), // 13
        xorDecode(xorToChars("")), // 14
        xorDecode(xorToChars("")), // 15
        xorDecode(xorToChars("")), // 16
        xorDecode(xorToChars(""))  // 17
    }; 

	private static Logger logger = LoggerFactory.getLogger(RsaCipherUtil.class.getName());

	public static void writeKeyPairFiles(String privateLocation, String publicLocation) {
		try {
			KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(decodedStrings[8]);
			// initialize fixes the modulus size at 2048 bits before generateKeyPair is called.
			keyPairGen.initialize(2048);

			// generate key pair
			KeyPair keyPair = keyPairGen.generateKeyPair();
			File privateKeyFile = new File(privateLocation);
			File publicKeyFile = new File(publicLocation);

			// make directories, if any, for each
			boolean created = true;
			// getParentFile is null for a bare name such as "key.ser", so no directory is made and
			// created stays true.
			if(privateKeyFile.getParentFile() != null) {
				// mkdirs returns false when the directory already exists, so isDirectory keeps an
				// existing folder from counting as a failure.
				created = privateKeyFile.getParentFile().mkdirs() || privateKeyFile.getParentFile().isDirectory();
			}
			if(created) {
				// createNewFile returns false for an existing file, so an existing private key
				// file is never overwritten and control goes to the else branch.
				created = privateKeyFile.createNewFile();
			}
			if(created) {
				boolean publicCreated = true;
				if (publicKeyFile.getParentFile() != null) {
					publicCreated = publicKeyFile.getParentFile().mkdirs() || publicKeyFile.getParentFile().isDirectory();
				}
				if (publicCreated) {
					publicCreated = publicKeyFile.createNewFile();
				}
				// save each key part
				if(publicCreated) {
					// The public key is written before the private key, and each stream holds
					// exactly one serialized key object.
					ObjectOutputStream publicKeyOS = new ObjectOutputStream(
						new FileOutputStream(publicKeyFile));
					publicKeyOS.writeObject(keyPair.getPublic());
					publicKeyOS.close();
					ObjectOutputStream privateKeyOS = new ObjectOutputStream(
						new FileOutputStream(privateKeyFile));
					privateKeyOS.writeObject(keyPair.getPrivate());
					privateKeyOS.close();
					// a non-zero flow flag falls through to the error below
					if (ExecutionFlags.mode == 0) {
						return;
					}
				}
				// Also reached when the public file could not be created, and by then the private
				// key file already exists with nothing written to it.
				throw new IOException(decodedStrings[10] + publicLocation);
			} else {
				throw new IOException(decodedStrings[9] + privateLocation);
			}
		}catch(Exception e) {
			// Every exception, including the IOExceptions thrown above, is logged and swallowed,
			// so the caller gets no signal that writing failed.
			logger.error(decodedStrings[7], e);
		}

	}

    public static String decryptWithPublicKey(String encrypted, PublicKey publicKey) {
    	byte[] decryptedTextArray = null;
        try {
        	Cipher cipher = Cipher.getInstance(decodedStrings[4]);
        	cipher.init(Cipher.DECRYPT_MODE, publicKey);
        	// The input must be URL-safe Base64, the form that encryptWithPrivateKey produces
        	// through toUrlSafeBase64.
        	decryptedTextArray = cipher.doFinal(TokenUtil.fromUrlSafeBase64(encrypted));
        }catch(Exception ex) {
        	logger.error(decodedStrings[6], ex);
        }
        return new String(decryptedTextArray, Charset.forName(decodedStrings[5]));
    }
    
	public static String decryptWithKeyString(
			String encryptedText,
			String keyContents
	) throws NoSuchAlgorithmException, InvalidKeySpecException {
		// Every occurrence of two fixed strings is removed, and any character left outside the
		// Base64 alphabet makes decode throw IllegalArgumentException.
		keyContents = keyContents.replace(decodedStrings[13], "");
		keyContents = keyContents.replace(decodedStrings[12], "");
        // Create key from string
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(Base64.getDecoder().decode(keyContents)); 
        KeyFactory kf = KeyFactory.getInstance(decodedStrings[11]); 
        PublicKey publicKey = kf.generatePublic(publicKeySpec); 

        // Extract text
        return decryptWithPublicKey(encryptedText, publicKey);
    }
    
    // encrypt the data with the given key 
    public static String encryptWithPrivateKey(String rawData, PrivateKey privateKey) {
    	try {
        	Cipher cipher = Cipher.getInstance(decodedStrings[1]);
        	cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        	byte[] encryptedInByteArray = cipher.doFinal(rawData.getBytes(decodedStrings[0]));
        	return TokenUtil.toUrlSafeBase64(encryptedInByteArray);
        }catch(Exception ex) {
        	// The first call passes only the message as a placeholder argument, and the second
        	// logs the full stack trace; any failure makes the method return null.
        	logger.error(decodedStrings[3], ex.getMessage());
            logger.error(decodedStrings[2], ex);
            return null;
        }
    }
    
	public static String decryptWithKeyFile(
			String encryptedText,
			String keyFileName) throws NoSuchAlgorithmException, InvalidKeySpecException, IllegalArgumentException, IOException, NoSuchProviderException {
        // Loads the private key through PrivateKeyLoader and hands the text to
        // encryptWithPrivateKey, so the result is URL-safe Base64 or null.
        return encryptWithPrivateKey(
				encryptedText,
				PrivateKeyLoader.loadPrivateKey(keyFileName));
    }
    
    
    public static void runDemo(final String[] argv) {

		try {
			// argv is never read; all three inputs come from fixed table entries.
			String fileName = decodedStrings[15];
			String keyContents = decodedStrings[14];
			String text = decodedStrings[16]; 
			// The output of the public-key step becomes the input of the key-file step.
			String encryptedText = decryptWithKeyString(	text, keyContents);
			encryptedText = decryptWithKeyFile(encryptedText, fileName);

			System.out.println(decodedStrings[17] + encryptedText);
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

    // first step of the string literal decoding
    private static char[] xorToChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // Only a one-character input is changed; xorDecode then applies key 0x10 at index 0, so
        // the net mask is 0x7E ^ 0x10 = 0x6E.
        if (chars.length == 1) {
            chars[0] ^= 0x7E;
        }
        return chars;
    }

    // XOR-decodes a string literal with a five-byte repeating key
    private static String xorDecode(char[] chars) {
        // The array is changed in place, which is safe here because toCharArray returned a fresh
        // copy.
        char[] chars2 = chars;
        for (int i = 0; i < chars2.length; i++) {
            char c = chars2[i];
            char key;
            // The key cycles with period five; for example i = 7 gives 7 % 5 = 2 and key 0x23, and
            // XORing a char twice with the same key restores it.
            switch (i % 5) {
                case 0: key = 0x10; break;
                case 1: key = 0x0D; break;
                case 2: key = 0x23; break;
                case 3: key = 0x02; break;
                default: key = 0x7E; break;
            }
            chars2[i] = (char) (c ^ key);
        }
        // intern returns the pooled canonical instance, so equal decoded values share one String
        // object.
        return new String(chars2).intern();
    } // end of xorDecode

} // end of RsaCipherUtil (RSA)
