package tv.pelbevex.icntvplayersdk.authentication;

/**
 * What the user centre needs to log a user in before play authorization: the app's client
 * credentials and the user's open id and mobile number.
 */
public class LoginRequestBean {
    /**
     * Public fields with no checks; any of them may be null.
     */
    public String clientId;
    public String clientSecret;
    public String openId;
    public String mobile;
}
