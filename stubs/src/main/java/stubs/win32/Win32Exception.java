// Stand-in for JNA's com.sun.jna.platform.win32.Win32Exception (see WinNT): a Windows error code raised by the
// stand-in calls of Advapi32Util and Netapi32Util.
package stubs.win32;

public class Win32Exception extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public Win32Exception(int errorCode) {
        this(errorCode, "Windows error " + errorCode);
    }

    public Win32Exception(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The error as an HRESULT (0x8007xxxx for a Win32 error, 0 for none). */
    public WinNT.HRESULT getHR() {
        return new WinNT.HRESULT(errorCode == 0 ? 0 : (0x80070000 | (errorCode & 0xFFFF)));
    }
}
