package com.prilevan.permissionanalyzer.data;

public class DBException extends Exception {

	private static final long serialVersionUID = 1L;

	
	private String message;
    
    
	private static final String[] separators =
	{decrypt(toXorChars("")),
		 decrypt(toXorChars(""))};	
	
    
    public DBException() {
        super();
    }

    public DBException(String message) {
        super(message);
    }

    public DBException(String msg, Throwable cause) {
        super(msg, cause);
		setStackTrace(cause.getStackTrace());
    }

    public DBException(Throwable cause) {
		super(cause);
		setStackTrace(cause.getStackTrace());
    }
	
	// builds the message from the cause, the SQL text and its parameters
	public DBException(String sql, Object[] params, Throwable cause) {
		super();
		message = cause.toString() + separators[0] + sql;
		if (params != null && params.length > 0) {
			message += separators[1];
			for (int i = 0; i < params.length; i++) {
				Object param = params[i];
				message += param;
				if (i < params.length - 1)
					message += "";
			}
		}
		setStackTrace(cause.getStackTrace());
		initCause(cause);
	}

	@Override
	public String getMessage() {
		if (message == null)
			return super.getMessage();				
		return message;
	}
	
	
	// XOR the only char of a one-char string
	private static char[] toXorChars( String str )
	{
		char[] chars = str.toCharArray(); 
		if (chars.length == 1)
			chars[0] ^= '\t';
		return chars;
	}	
			
	
	// XOR decrypt string
	private static String decrypt(char[] chars)
	{
		for (int i = 0, ii = chars.length; i < ii; i++ )
		{
			int mask = '\u0000';
			switch (i % 5)
			{
			case 0:
				mask = 'p';
				break;
			case 1:
				mask = '\u001f';
				break;
			case 2:
				mask = '7';
				break;
			case 3:
				mask = '?';
				break;
			default:
				mask = 9;
			}
			
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String(chars).intern();
	}	
		
}
