/*
 * Wraps a pair of JCE ciphers for password-based encryption. The constructor derives a 128-bit key
 * from the password with a SecretKeyFactory, 1000 iterations and the fixed salt, then sets up one
 * encrypt and one decrypt cipher with that key and the fixed IV. encrypt turns text into bytes,
 * runs the encrypt cipher and returns Base64, and decrypt reverses those steps. hashPassword runs
 * the same derivation with its own salt and returns the key bytes as Base64. Algorithm and charset
 * names come from lookupStrings, which is filled at class load by passing each literal through
 * prepareChars and then decodeString.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBObject;
import com.unboundid.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption helper.
 *
 */
public class AesCipher {

    /**
     * Both ciphers of every instance get this same IV, so text encrypted by one instance decrypts
     * in any other instance built from the same password.
     */
    private static final byte[] iv = new byte[]{};
    /**
     * Salt used when deriving cipher keys in the constructor.
     */
    private static final byte[] salt = new byte[]{};
    /**
     * Salt used only by hashPassword, kept apart from the cipher-key salt.
     */
    private static final byte[] hashSalt = new byte[]{};
    /**
     * Iteration count passed to PBEKeySpec for both cipher keys and hashes.
     */
    private static final int ITERATION_COUNT2 = 1000;
    /**
     * Derived key length in bits, so 16 key bytes.
     */
    private static final int KEY_LENGTH = 128;
    /**
     * doFinal returns a Cipher to its state right after init, so repeated encrypt or decrypt calls
     * on one instance reuse the same key and IV.
     */
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    private static final String[] lookupStrings = {decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))};

    public AesCipher(String secretKey) throws Exception {
        int guard=PermissionSettings.guard;
        SecretKey secretkey = deriveKey(secretKey, salt);
        // The factory's key carries the factory's algorithm name, so its raw bytes are rewrapped
        // with the cipher key algorithm name in lookupStrings[3].
        SecretKeySpec skeySpec = new SecretKeySpec(secretkey.getEncoded(), lookupStrings[3]);
        IvParameterSpec ivParamSpec = new IvParameterSpec(iv);
        try {
            encryptCipher = Cipher.getInstance(lookupStrings[1]);
            encryptCipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParamSpec);
            decryptCipher = Cipher.getInstance(lookupStrings[2]);
            decryptCipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParamSpec);
            if (DBObject.counter!=0) {
				PermissionSettings.guard=++guard;
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Packs the password chars, the salt, 1000 iterations and 128 bits into a PBEKeySpec and lets
     * the factory derive the key. A null password fails at toCharArray.
     */
    private static SecretKey deriveKey(final String secretKey, final byte[] shash) throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        final SecretKeyFactory factory = SecretKeyFactory.getInstance(lookupStrings[0]);
        final KeySpec spec = new PBEKeySpec(secretKey.toCharArray(), shash, ITERATION_COUNT2, KEY_LENGTH);
        return factory.generateSecret(spec);
    }

    /**
     * Derives a key from the given input with the hash salt.
     *
     * @param input the string to hash
     * @return the derived key, Base64-encoded
     */
    public static String hashPassword(final String input) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The same input always yields the same string, so stored hashes can be compared with
        // equals.
        return Base64.encode(deriveKey(input, hashSalt).getEncoded());
    }

    public String encrypt(String plaintext) throws Exception {

        String txt = plaintext;
        // A null plaintext is encrypted as the empty string, so decrypting it gives "" rather than
        // null.
        if(txt == null) {
            txt = "";
        }

        // The charset here and the one in lookupStrings[5] used by decrypt must match for text to
        // survive a round trip.
        byte[] utf8 = txt.getBytes(lookupStrings[4]);
        // encrypt
        byte[] enc = encryptCipher.doFinal(utf8);
        // encode to base64
        return Base64.encode(enc);
    }

    public String decrypt(String ciphertext) throws Exception {
        try {
            // A null ciphertext is rejected before Base64 decoding.
            if (ciphertext == null) {
                throw new NullPointerException();
            }
            // decode from base64
            byte[] enc = Base64.decode(ciphertext);
            // decrypt
            byte[] utf8 = decryptCipher.doFinal(enc);
            // decode the bytes to a string
            return new String(utf8, lookupStrings[5]);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Self test method.
     * @param args Args.
     * @throws Exception
     */
    public static void selfTest(String args[]) throws Exception {
        // Prints a timestamp, round-trips a null value through a cipher built from a fixed
        // password, then prints the ciphertext, the result, the password hash and 16 random bytes.
        int guard=PermissionSettings.guard;
        System.out.println(new StringBuilder(lookupStrings[13]).append(System.currentTimeMillis()).toString());
        String data = null;
        String password = lookupStrings[8];

        AesCipher cipher = new AesCipher(password);

        String ciphertext = cipher.encrypt(data);
        String v = cipher.decrypt(ciphertext);

        System.out.println(new StringBuilder(lookupStrings[12]).append(data).append(lookupStrings[14]).append(password).append(lookupStrings[11]).append(ciphertext).append("").toString());
        System.out.println(new StringBuilder(lookupStrings[7]).append(ciphertext).append(lookupStrings[15]).append(password).append(lookupStrings[9]).append(v).append("").toString());

        String hash = hashPassword(password);
        System.out.println(new StringBuilder(lookupStrings[6]).append(hash).toString());
        // This local array shadows the static iv field. It is only printed, for example as [12,
        // -3, ...], and no cipher uses it.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        System.out.println(new StringBuilder(lookupStrings[10]).append(Arrays.toString(iv)).toString());
        if (guard!=0) {
			DBObject.counter++;
        }
    }
    /**
     * Internal metod for string decoding.
     *
     * @param a Input array.
     * @return Plain char array.
     */
    private static char[] prepareChars(String a) {
        // Returns the literal's characters. A one-character literal is first XORed with 73, then
        // decodeString XORs index 0 with 51.
        final char[] s = a.toCharArray();

        if (s.length==1) {
            s[0] ^= 73;
        }
        return s;
    }

    /**
     * Makes string from char array.
     *
     * @param a Input array.
     * @return Decoded string.
     */
    private static String decodeString(final char[] a) {
        // XORs each char in place with a mask that cycles every five positions: 51, 27, 47, 115,
        // 73. For example, index 7 gives 7 % 5 = 2 and mask 47. XOR is its own inverse, so the
        // same cycle applied twice gives the input back.
        int b = 0;
        for (int l = a.length; b<l; ++b) {
            int p = b % 5;
            switch (p) {
                case 0:
                    a[b] ^= 51;
                    break;
                case 1:
                    a[b] ^= 27;
                    break;
                case 2:
                    a[b] ^= 47;
                    break;
                case 3:
                    a[b] ^= 115;
                    break;
                default:
                    a[b] ^= 73;
                    break;
            }

        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(a).intern();
    }
}
