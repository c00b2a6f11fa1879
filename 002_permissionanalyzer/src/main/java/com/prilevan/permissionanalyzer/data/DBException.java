/*
 * Checked exception for database failures that wraps an underlying cause. The
 * statement-and-parameters constructor builds its own message from the cause's text, a fixed
 * separator and the SQL statement. When parameters are present, it then adds a second separator
 * and each parameter in order. getMessage prefers that built text over the superclass message.
 * Constructors that take a cause copy its stack trace, so the trace points at the original
 * failure.
 */
package com.prilevan.permissionanalyzer.data;

public class DBException extends Exception {

    private static final long serialVersionUID = 1L;

    public static boolean debugFlag = false;

    /**
     * Built once at class load: index 1 goes between the cause text and the statement, and index 0
     * goes before the parameter list.
     */
    private static final String[] xorParts = { xorString(xorChars("")), xorString(xorChars("")) };

    public DBException(Throwable t){
        super(t);
        // Copying the cause's trace makes this exception report the frame where the wrapped
        // failure was raised, not where it was wrapped.
        this.setStackTrace(t.getStackTrace());
    }

    public DBException(String msg){
        super(msg);
    }

    public DBException(String msg, Throwable e){
        super(msg, e);
        this.setStackTrace(e.getStackTrace());
    }

    /** Builds the message from the failed statement and its parameters. */
    public DBException(
            String statement,
            Object[] parametersArray,
            Throwable exception
    ){
        super();
        StringBuilder sb = new StringBuilder()
                .append(exception.toString())
                .append(xorParts[1])
                .append(statement);

        message = sb.toString();

        // Parameters are added only for a non-null, non-empty array, so the second separator never
        // appears alone.
        if ( parametersArray != null && parametersArray.length > 0){
            sb = new StringBuilder(message)
                    .append(xorParts[0]);

            message = sb.toString();

            // Each parameter is appended with StringBuilder.append(Object), so a null element
            // shows as "null".
            for (int i = 0; i < parametersArray.length; i++) {
                sb = new StringBuilder( message )
                        .append(parametersArray[i]);

                if ( i < parametersArray.length-1 ){
                    sb.append("");
                }
                message = sb.toString();
            }
        }
        this.setStackTrace( exception.getStackTrace() );
        // super() left the cause unset, so this single initCause call is allowed; a second call
        // would throw IllegalStateException.
        this.initCause( exception );
    }

    private String message;

    @Override
    public String getMessage(){
        // message stays null for objects made by the other constructors, which therefore fall back
        // to the superclass text.
        if(message == null)
            return super.getMessage();
        return message;

    }

    public DBException(){

    }

    private static char[] xorChars(
            final String value
    ) {
        char[] data = value.toCharArray();

        // A one-character input is first XORed with 96 before the per-position pass in xorString.
        if ( data.length == 1 )
            data[0] ^= 96;

        return data;
    }

    private static String xorString(final char[] data) {

        // The key cycles by index mod 5 through 95, 61, 24, 29, then 96 at position 4; for
        // example, index 7 gives 7 % 5 = 2 and key 24.
        for (int i = 0, j = data.length; i < j; i++) {
            int key = 96;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    break;
            }
            data[i] ^= key;
        }

        return new String(data).intern();
    }

}
