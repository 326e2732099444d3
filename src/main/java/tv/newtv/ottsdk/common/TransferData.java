package tv.newtv.ottsdk.common;

/**
 * Carries a native call's string result back to Java.
 */
public class TransferData {

    /**
     * Null until the native side sets it; callers check the return code first.
     */
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
