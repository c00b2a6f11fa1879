/*
 * Symmetric encryption and decryption helpers built on javax.crypto.Cipher, which exchange keys,
 * IVs and ciphertext as text through TokenUtil's url-safe Base64 helpers. Constant text, including
 * algorithm, charset and transformation names, is rebuilt once in the static initializer by
 * xorToChars and then xorDecode, and every method reads it from the strings array by index.
 * encrypt and decrypt each build a SecretKeySpec and an optional IvParameterSpec, then initialize
 * a fresh Cipher and finish in one doFinal call. The three-argument overloads only add a stored
 * transformation name, and decryptBytes does the same work on raw byte arrays.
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

public final class CipherUtil extends TokenUtil {
  private static Logger logger;
  private static final String defaultKey;
  /**
   * Methods read these sixteen decoded constants by fixed index, so reordering the assignments in
   * the static block changes which algorithm, charset or label each call gets.
   */
  private static final String[] strings;

  static {
    String[] decoded = new String[16];
    defaultKey = xorDecode(xorToChars(""));
    decoded[0] = xorDecode(xorToChars(""));
    decoded[1] = xorDecode(xorToChars(""));
    decoded[2] = xorDecode(xorToChars(""));
    decoded[3] = xorDecode(xorToChars(""));
    decoded[4] = xorDecode(xorToChars(""));
    decoded[5] = xorDecode(xorToChars(""));
    decoded[6] = xorDecode(xorToChars(""));
    decoded[7] = xorDecode(xorToChars(""));
    decoded[8] = xorDecode(xorToChars(""));
    decoded[9] = xorDecode(xorToChars(""));
    decoded[10] = xorDecode(xorToChars(""));
    decoded[11] = xorDecode(xorToChars(""));
    decoded[12] = xorDecode(xorToChars(""));
    decoded[13] = xorDecode(xorToChars(""));
    decoded[14] = xorDecode(xorToChars(""));
    decoded[15] = xorDecode(xorToChars(""));
    strings = decoded;
    logger = LoggerFactory.getLogger(CipherUtil.class
      .getName());
  }

  public static String encrypt(String plainText, String key, String iv, String transformation)
    throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
  {
    // The plaintext becomes bytes using the charset named at strings[1], and an unknown name
    // raises UnsupportedEncodingException.
    byte[] input = plainText.getBytes(strings[1]);

    // The key text is decoded to raw bytes first, and its length must suit the algorithm at
    // strings[0] or init throws InvalidKeyException.
    SecretKeySpec keySpec = new SecretKeySpec(fromUrlSafeBase64(key), strings[0]);
    IvParameterSpec ivSpec = null;
    // With a null iv, init receives null parameters, and whether that is accepted depends on the
    // transformation.
    if (iv != null) {
      ivSpec = new IvParameterSpec(fromUrlSafeBase64(iv));
    }

    Cipher cipher = Cipher.getInstance(transformation);
    // Mode 1 is Cipher.ENCRYPT_MODE, and a new Cipher on each call keeps calls independent because
    // Cipher instances hold state.
    cipher.init(1, keySpec, ivSpec);
    byte[] output = cipher.doFinal(input);
    // The ciphertext comes back as url-safe Base64 text, the form that decrypt decodes.
    return toUrlSafeBase64(output);
  }

  public static String encrypt(String plainText, String key, String iv) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
    return encrypt(plainText, key, iv, strings[3]);
  }

  public static String decrypt(String cipherText, String key, String iv, String transformation)
    throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, UnsupportedEncodingException
  {
    try
    {
      if (false) {
        throw new NoSuchAlgorithmException();
      }
      // A null cipherText fails here with NullPointerException before any key or cipher work.
      if (cipherText == null) {
        throw new NullPointerException();
      }
    }
    catch (NoSuchAlgorithmException e) {
      throw e;
    }

    byte[] input = fromUrlSafeBase64(cipherText);
    // The key algorithm and output charset come from entries 13 and 12, not the ones encrypt uses,
    // so a round trip works only if those entries decode to matching names.
    SecretKeySpec keySpec = new SecretKeySpec(fromUrlSafeBase64(key), strings[13]);
    IvParameterSpec ivSpec = null;
    if (iv != null) {
      ivSpec = new IvParameterSpec(fromUrlSafeBase64(iv));
    }
    Cipher cipher = Cipher.getInstance(transformation);
    // Mode 2 is Cipher.DECRYPT_MODE.
    cipher.init(2, keySpec, ivSpec);
    byte[] output = cipher.doFinal(input);
    return new String(output, strings[12]);
  }

  public static String decryptBytes(byte[] cipherBytes, byte[] keyBytes, byte[] ivBytes, String transformation)
    throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException
  {
    try
    {
      if (false) {
        throw new NoSuchAlgorithmException();
      }
      if (cipherBytes == null) {
        throw new NullPointerException();
      }
    }
    catch (NoSuchAlgorithmException e) {
      throw e;
    }
    // The bytes are used as given, with no Base64 step, so callers pass the raw key, IV and
    // ciphertext.
    SecretKeySpec keySpec = new SecretKeySpec(keyBytes, strings[15]);
    IvParameterSpec ivSpec = null;
    if (ivBytes != null) {
      ivSpec = new IvParameterSpec(ivBytes);
    }

    Cipher cipher = Cipher.getInstance(transformation);
    cipher.init(2, keySpec, ivSpec);
    byte[] output = cipher.doFinal(cipherBytes);
    return new String(output, strings[14]);
  }

  public static String decrypt(String cipherText, String key, String iv)
    throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException
  {
    // The transformation comes from strings[2], while encrypt's overload uses strings[3], so the
    // pair round-trips only when both name compatible transformations.
    return decrypt(cipherText, key, iv, strings[2]);
  }

  public static void main(String[] args)
    throws Exception
  {
    // Prints a stored label followed by a token from TokenUtil's generateRandomToken called with
    // 16.
    System.out.println(new StringBuilder(strings[4]).append(generateRandomToken(16)).toString());

    String key = strings[7];
    String cipherText = strings[6];
    String iv = strings[9];

    // A third command-line argument replaces the stored IV.
    if (args.length > 2)
      iv = args[2];

    System.out.println(new StringBuilder(strings[8]).append(key).toString());
    System.out.println(new StringBuilder(strings[10]).append(cipherText).toString());
    System.out.println(new StringBuilder(strings[5]).append(iv).toString());

    // Any decryption failure propagates out of main as an exception.
    System.out.println(new StringBuilder(strings[11]).append(decrypt(cipherText, key, iv)).toString());
  }

  private static char[] xorToChars(String value)
  {
    char[] chars = value.toCharArray();
    // Only a one-character input is flipped first with 0x21, and longer or empty arrays pass to
    // xorDecode unchanged.
    if (chars.length == 1)
      chars[0] = ((char)(chars[0] ^ 0x21));
    return chars;
  }

  // Undoes the XOR with a key that cycles every five characters.
  private static String xorDecode(char[] chars)
  {
    int i = 0; for (int j = chars.length; i < j; i++) {
      // Position i uses 39, 61, 76, 97 or 33 as i%5 is 0 to 4; for example, index 7 gives 7%5=2,
      // so that character is XORed with 76.
      chars[i] = ((char)(chars[i] ^ (i % 5 < 2 ?
        ((i % 5 != 0) ? 61 : 39) :
        ((i % 5 == 2) ? 76 : ((i % 5 == 3) ? 97 : 33)))));
    }
    // intern returns the pooled copy, so equal decoded constants share one String instance.
    return new String(chars).intern();
  }
}
