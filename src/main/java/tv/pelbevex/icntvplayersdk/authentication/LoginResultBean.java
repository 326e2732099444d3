package tv.pelbevex.icntvplayersdk.authentication;

/**
 * A login the caller already has: its access token and user id.
 */
public class LoginResultBean {
    /**
     * Both fields start null until the caller sets them.
     */
    private String accessToken;
    private String userId;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
