package tv.pelbevex.vds;

/**
 * Out-parameter that the native VDS calls fill with their text result.
 */
public class TransferData {
    /**
     * Null until a native call sets it. Read it only after that call has returned.
     */
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
