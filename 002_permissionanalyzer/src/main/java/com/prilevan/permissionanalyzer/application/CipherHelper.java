/*
 * Derives a secret key from a passphrase with a password-based key factory and uses it to build
 * two Cipher objects, one for encrypting and one for decrypting. Both ciphers share the key and
 * one fixed IV. encrypt and decrypt then convert between text and Base64 ciphertext. hashPassword
 * runs the same derivation with a separate salt and returns the derived key bytes as Base64.
 * Algorithm names, charset names and self-test texts are all read by index from the strings table,
 * which is filled at class load. The constructor and runSelfTest also read and update shared
 * static state in PermissionSettings.guard and DBObject.flag.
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

@SuppressWarnings("deprecation")
public class CipherHelper {

    /**
     * Each entry passes through toXorChars and then decodeString when the class loads. Other code
     * reads entries by fixed index: 10 is the key-factory algorithm, 11 and 12 are the charsets
     * for decrypt and encrypt, 13 and 14 are the cipher transformations, 15 is the key algorithm,
     * and 0 to 9 are self-test output texts. This field comes first in the class, so it is
     * initialised before any code that reads it.
     */
    private static final String[] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    /**
     * Used as the IvParameterSpec for both ciphers, so every instance encrypts and decrypts with
     * the same IV.
     */
    private static final byte[] iv = new byte[]{
            //TODO ENTER YOUR OWN SECRET IV ARRAY HERE
    };

    /**
     * Salt for the encryption key derived in the constructor. It is kept apart from hashSalt, so a
     * password hash never equals the cipher key bytes for the same passphrase.
     */
    private static final byte[] salt = new byte[]{
            //TODO ENTER YOUR OWN SECRET SALT ARRAY HERE
    };

    /**
     * Salt used only by hashPassword.
     */
    private static final byte[] hashSalt = new byte[]{
            //TODO ENTER YOUR OWN SECRET HASH SALT ARRAY HERE
    };

    private static final int ITERATIONS = 1000;
    /**
     * Key length in bits, so 128 gives a 16-byte encoded key.
     */
    private static final int KEY_LENGTH = 128;

    /**
     * Each instance owns its Cipher objects. Cipher objects are stateful, so one CipherHelper
     * should not be used from several threads at once without synchronisation.
     */
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    public CipherHelper(final String secret) throws Exception {
        // The guard is read before any key or cipher work. If derivation or init throws, the guard
        // keeps its old value.
        int counter = PermissionSettings.guard;
        final SecretKeySpec key = new SecretKeySpec(deriveKey(secret, salt).getEncoded(), strings[15]);
        final IvParameterSpec ivParams = new IvParameterSpec(iv);
        encryptCipher = Cipher.getInstance(strings[13]);
        encryptCipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
        decryptCipher = Cipher.getInstance(strings[14]);
        decryptCipher.init(Cipher.DECRYPT_MODE, key, ivParams);
        // The guard moves up by one only when DBObject.flag is true; for example, a guard of 3
        // becomes 4.
        if (DBObject.flag) {
            PermissionSettings.guard = ++counter;
        }
    }

    /**
     * The salt parameter is named hashSalt but receives whatever the caller passes: the
     * constructor passes salt and hashPassword passes hashSalt.
     */
    private static SecretKey deriveKey(final String passphrase, final byte[] hashSalt)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        final SecretKeyFactory factory = SecretKeyFactory.getInstance(strings[10]);
        return factory.generateSecret(new PBEKeySpec(passphrase.toCharArray(), hashSalt, ITERATIONS, KEY_LENGTH));
    }

    public static String hashPassword(final String secret)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Salt and iteration count are fixed, so the same passphrase always gives the same string.
        // Stored hashes can therefore be compared directly.
        return Base64.encode(deriveKey(secret, hashSalt).getEncoded());
    }

    public String encrypt(String plaintext) throws Exception {
        if (plaintext == null)
            plaintext = "";
        final byte[] bytes = plaintext.getBytes(strings[12]);
        final byte[] enc = encryptCipher.doFinal(bytes);
        return Base64.encode(enc);
    }

    public String decrypt(String encrypted) throws Exception {
        if (encrypted == null) {
            throw new NullPointerException();
        }
        // Errors from Base64 decoding or from doFinal are passed on to the caller unchanged.
        final byte[] bytes = Base64.decode(encrypted);
        final byte[] plain = decryptCipher.doFinal(bytes);
        // Decrypt reads text with strings[11] while encrypt uses strings[12]. A round trip keeps
        // the text only if these two charsets match.
        return new String(plain, strings[11]);
    }

    //run test
    public static void runSelfTest(final String[] args)
            throws Exception {
        // The counter is read once at the start. It decides at the end whether DBObject.flag is
        // flipped.
        int counter = PermissionSettings.guard;
        String plaintextRef = strings[5];
        plaintextRef += System.currentTimeMillis();
        System.out.println(plaintextRef);
        // Passing null runs the null-to-empty branch of encrypt, so the decrypted text printed
        // below is empty.
        String plaintext = null;
        String passphrase = strings[6];
        CipherHelper cipher = new CipherHelper(passphrase);
        String encrypted = cipher.encrypt(plaintext);
        String decrypted = cipher.decrypt(encrypted);
        System.out.println(strings[0] + plaintext + strings[7] + passphrase + strings[8] + encrypted + "");
        System.out.println(strings[9] + encrypted + strings[2] + passphrase + strings[1] + decrypted + "");
        System.out.println(strings[3] + hashPassword(passphrase));
        SecureRandom random = new SecureRandom();
        byte[] randomBytes = new byte[16];
        random.nextBytes(randomBytes);
        System.out.println(strings[4] + Arrays.toString(randomBytes));
        // The flag is inverted, not set, so each run with a nonzero guard toggles it again.
        if (counter != 0)
            DBObject.flag = !DBObject.flag;
    }

    /**
     * Only a one-character string is changed, by XOR with 'p'. Empty and longer inputs are
     * returned as they are.
     */
    private static char[] toXorChars(String s) {
        char[] body = s.toCharArray();
        if (body.length == 1)
            body[0] ^= 'p';

        return body;
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5. For example, index 7
     * gives 7 % 5 = 2 and uses 'T'. XOR undoes itself, so running the loop twice restores the
     * input. intern() returns the shared canonical instance of the result.
     */
    private static String decodeString(char[] data) {
        for (int i = 0, len = data.length; i < len; ++i) {
            switch (i % 5) {
                case 0:
                    data[i] ^= 'd';
                    break;
                case 1:
                    data[i] ^= '<';
                    break;
                case 2:
                    data[i] ^= 'T';
                    break;
                case 3:
                    data[i] ^= '$';
                    break;
                default:
                    data[i] ^= 'p';
                    break;
            }
        }
        return new String(data).intern();
    }

}
