/*
 * Checked exception for data-layer failures. Its richest constructor builds a message from the
 * cause's text, the caller's message and an optional parameter list. Constructors that take a
 * cause copy the cause's stack trace, so the exception reports where the underlying failure
 * happened. getMessage prefers that built text when present.
 */
package com.prilevan.permissionanalyzer.data;

public class DBException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Two text fragments: one is placed between the cause text and the message, the other before
	 * the parameter list.
	 */
	private static final String[] TEXTS = { xorString(xorChars("")), xorString(xorChars("")) };

	public DBException(String message) {
		super(message);
	}

	public DBException() {
	}

	public DBException(String message, Throwable cause) {
		super(message, cause);
		// Calls getStackTrace on the cause, so a null cause throws here.
		setStackTrace(cause.getStackTrace());
	}

	/**
	 * For example, with params {5, 9} the text is cause text, TEXTS[0], message, TEXTS[1], then 5,
	 * a separator, and 9. No separator follows the last parameter, and with null or empty params
	 * the list part is left off.
	 */
	public DBException(String message, Object[] params, Throwable cause) {
		super();
		detailMessage = new StringBuilder(String.valueOf(cause
				.toString())).append(TEXTS[0]).append(message).toString();
		if (params != null && params.length > 0) {
			detailMessage = new StringBuilder(String.valueOf(detailMessage))
					.append(TEXTS[1]).toString();
			for (int i = 0; i < params.length; i++) {
				Object p = params[i];
				detailMessage = new StringBuilder(String.valueOf(detailMessage))
						.append(p).toString();
				if (i < params.length - 1)
					detailMessage = new StringBuilder(String.valueOf(detailMessage))
							.append("").toString();
			}
		}
		setStackTrace(cause.getStackTrace());
		// initCause is allowed here because super() left the cause unset; the other constructors
		// set it through super.
		initCause(cause);
	}

	public DBException(Throwable cause) {
		super(cause);
		setStackTrace(cause.getStackTrace());
	}

	@Override
	public String getMessage() {
		// Falls back to the standard message when the parameter-list constructor was not used.
		return detailMessage == null ? super.getMessage() : detailMessage;
	}

	private String detailMessage;

	public static int debugLevel = 0;

	private static char[] xorChars(String in) {
		char[] ret = in.toCharArray();
		// A one-character input is pre-XORed with 0x25, which equals the index-4 key 37.
		if (ret.length == 1)
			ret[0] ^= 0x25;
		return ret;
	}

	// decodes a string constant with a repeating five-character XOR key
	private static String xorString(char[] ret) {
		int j = ret.length;
		for (int i = 0; i < j; i++) {
			switch (i % 5) {
			case 0:
				ret[i] ^= 118;

				break;
			case 1:
				ret[i] ^= 36;

				break;
			case 2:
				ret[i] ^= 111;

				break;
			case 3:
				ret[i] ^= 103;

				break;
			default:
				ret[i] ^= 37;
				break;
			}
		}
		return new String(ret).intern();
	}

}
