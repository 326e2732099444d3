package tv.newtv.ottsdk.common;

/**
 * A failed SDK call, with the native return code.
 */
public class NTException extends Exception {

    /**
     * The native call's nonzero return code, as AppCodeFlow.check passes it.
     */
    private final int retCode;

    public NTException(int retCode, String message) {
        super(message);
        this.retCode = retCode;
    }

    public int getRetCode() {
        return retCode;
    }
}
