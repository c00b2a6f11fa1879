package com.prilevan.permissionanalyzer.application.util;

import java.security.SecureRandom;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TokenCodec {

	private static Logger log = LoggerFactory
			.getLogger(TokenCodec.class.getName());

	public static String toBase64Url(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes).replace('+', '-')
				.replace('/', '_');
	}

	public static byte[] fromBase64Url(String base64UrlStr) {
		base64UrlStr = base64UrlStr.replace('-', '+');
		base64UrlStr = base64UrlStr.replace('_', '/');
		return Base64.getDecoder().decode(base64UrlStr);
	}

	protected static final SecureRandom random = new SecureRandom();

	public static String randomToken(int length) {
		return randomEncodedBytes(length);
	}

	public static String randomEncodedBytes(int length) {
		byte[] pad = new byte[length];
		random.nextBytes(pad);
		return toBase64Url(pad);
	}

	private static final String[] formats = {
			TokenCodec.xorDecode(toXorChars("")),
			TokenCodec.xorDecode(toXorChars("")) };

	protected static final String prefix = TokenCodec.xorDecode(toXorChars(""));

	public static String toDecimalList(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			builder.append(b & 0xFF).append(formats[0]);
		}
		return builder.toString();
	}

	public static String toFormattedBytes(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			builder.append(String.format(formats[1], b));
		}
		return builder.toString();
	}

	private static char[] toXorChars(String input)
	{
		char[] inputCharArray = input.toCharArray();
        
        // Strings shorter than two characters get an extra XOR on their first character.
    	if (inputCharArray.length == 1) {
    		inputCharArray[0] = (char) (inputCharArray[0] ^ 84);
    	}
    	
        return inputCharArray;
    }

    private static String xorDecode(char[] input) {
        for (int i = 0; i < input.length; i++) {
            input[i] = (char) (input[i] ^ "\u0003\u0007t`T"
            		.charAt(i % 5));
        }
        return new String(input).intern();
    }
}
