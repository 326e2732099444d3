/*
 * Turns a player info into a play URL in three steps: log in (or reuse a stored login), post the
 * authorization request, then pick a URL from the reply. A lazily created singleton exposes
 * maybePlayAuth, which runs one attempt and repeats it once when the server answers 992013. Each
 * outcome is wrapped in an AuthResult whose URL is encrypted with AesCodec on construction. Local
 * failures use the negative codes defined in AuthResult.
 */
package tv.pelbevex.icntvplayersdk.authentication;

import android.text.TextUtils;

import com.google.android.exoplayer2.util.Log;

import tv.pelbevex.icntvplayersdk.NewTVPlayerInfo;
import tv.pelbevex.icntvplayersdk.utils.AesCodec;
import tv.newtv.ottsdk.NewtvSdk;
import tv.newtv.ottsdk.common.NTException;
import tv.newtv.ottsdk.module.uc.AppCodeFlow;

public class NewTVAuthentication {
    private static final String TAG = "NewTVAuthentication";
    private static NewTVAuthentication mInstance;

    public class AuthResult {
        public static final int AUTH_REQUEST_SUCCESS_CODE = 0;
        public static final int AUTH_REQUEST_NETWORK_ERROR_CODE = -1000;
        public static final int AUTH_UNKNOWN_ERROR_CODE = -1001;

        private boolean isAuthSuccess;
        private String encryptedUrl;
        private String errorCode;
        private String errorMessage;

        /**
         * A non-empty URL is encrypted. If encryption throws, or the URL is null or empty, the
         * stored URL is "", so getAuthorizedUrl never returns null. The success flag and codes are
         * stored as given, so a success result can still carry "" when encryption fails.
         */
        public AuthResult(boolean isSuccess, String authorizedUrl, String code, String message) {
            this.isAuthSuccess = isSuccess;
            if (!TextUtils.isEmpty(authorizedUrl)) {
                Log.e("AesCodec", "authorized url:"+authorizedUrl);
                try {
                    encryptedUrl = AesCodec.encrypt(authorizedUrl);
                } catch (Exception e) {
                    encryptedUrl = "";
                    Log.e(TAG, "AesCodec encrypt url exception...");
                    e.printStackTrace();
                }
                Log.e("AesCodec", "AesCodec encrypt url:"+encryptedUrl);
            } else {
                encryptedUrl = "";
            }
            this.errorCode = code;
            this.errorMessage = message;
        }

        /**
         * Returns the encrypted form, not the plain URL that was passed in.
         */
        public String getAuthorizedUrl() {
            return encryptedUrl;
        }

        public boolean isAuthSuccess() {
            return isAuthSuccess;
        }

        public void setAuthSuccess(boolean authSuccess) {
            isAuthSuccess = authSuccess;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

    public interface PlaybackAuthListener {
        void onAuthSuccess(String playUrl);

        void onAuthFailed(String code, String message);
    }

    private NewTVAuthentication() {
    }

    /**
     * The unlocked check skips the lock once the instance exists. The second check inside the lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static NewTVAuthentication getInstance() {
        if (mInstance == null) {
            synchronized (NewTVAuthentication.class) {
                if (mInstance == null) {
                    mInstance = new NewTVAuthentication();
                }
            }
        }
        return mInstance;
    }

    /**
     * Retries exactly once, and only for code 992013; the retry's result is returned whatever it
     * is. Any other failure code is returned after a single attempt.
     */
    public AuthResult maybePlayAuth(NewTVPlayerInfo newTVPlayerInfo) {
        AuthResult authResult = playAuth(newTVPlayerInfo);
        if (!authResult.isAuthSuccess) {
            String errorCode = authResult.getErrorCode();
            if (errorCode.equals("992013")) {
                Log.e(TAG, "access token lose effectiveness, retry...");
                authResult = playAuth(newTVPlayerInfo);
            }
        }
        return authResult;
    }

    /**
     * Credentials come from loginRequestBean first, then loginResultBean, otherwise the token and
     * user id stay "". The request is sent in every case, even with an empty token.
     */
    private AuthResult playAuth(NewTVPlayerInfo newTVPlayerInfo) {
        LoginRequestBean loginRequestBean = newTVPlayerInfo.getLoginRequestBean();
        LoginResultBean loginResultBean = newTVPlayerInfo.getLoginResultBean();
        AuthRequestBean authRequestBean = newTVPlayerInfo.getAuthRequestBean();

        String accessToken = "";
        String userId = "";

        if (loginRequestBean != null) {
            Log.d(TAG, "login request bean:" + newTVPlayerInfo.getLoginRequestBean().toString());
            String clientID = loginRequestBean.clientId;
            String clientSecret = loginRequestBean.clientSecret;
            AppCodeFlow appCodeFlow = NewtvSdk.getInstance().getUCObj().getAppCodeFlow(clientID,clientSecret);
            try {
                String openId = loginRequestBean.openId;
                String mobile = loginRequestBean.mobile;
                // If getAccessToken succeeds but getUserId throws, the token is kept and userId
                // stays "".
                accessToken = appCodeFlow.getAccessToken(openId, mobile);
                userId = appCodeFlow.getUserId(openId, mobile);
            } catch (Exception e) {
                Log.e(TAG, "getAccessToken errorCode:" + e.getMessage());
                if (e instanceof NTException) {
                    NTException ntException = (NTException) e;
                    Log.e(TAG, "login errorCode:" + ntException.getRetCode() + ",errorMessage:" + ntException.getMessage());
                }
            }
        } else if (loginResultBean != null) {
            Log.d(TAG, "login result bean:" + newTVPlayerInfo.getLoginResultBean().toString());
            accessToken = loginResultBean.getAccessToken();
            userId = loginResultBean.getUserId();
        } else {
            Log.e(TAG, "login request bean and result bean are empty, user not login");
        }
        // Only whether the token is empty is logged, never its value.
        Log.d(TAG, "login accessToken:" + (TextUtils.isEmpty(accessToken) ? "empty" : "***") + ",userId:" + userId);
        // authRequestBean must not be null: it is dereferenced here and later serialized as the
        // POST body.
        Log.e(TAG, "auth request bean:" + authRequestBean.toString());

        AuthResponseBean authResponseBean = null;
        try {
            // Every exception from the HTTP call, including a non-200 status, becomes code -1000
            // with success false.
            authResponseBean = AuthHttpRequest.authPostRequest(accessToken, authRequestBean);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Auth request error.");
            String errorCode = String.valueOf(AuthResult.AUTH_REQUEST_NETWORK_ERROR_CODE);
            return new AuthResult(false, "", errorCode, "auth request network error");
        }
        if (authResponseBean != null) {
            Log.e(TAG, "authResponseBean errorCode:" + authResponseBean.errorCode + " ,errorMessage:" + authResponseBean.errorMessage);
            // Only the exact string "0" counts as server success. Any other code, including
            // "60017" and "", reaches the failure at the end carrying the server's own code and
            // message.
            if (authResponseBean.errorCode.equals("0")) {
                // For playType 1 with a non-empty pid, the pid is stored as the play URL and
                // returned, and the CDN list is ignored. An empty pid falls through to the CDN
                // path.
                if (newTVPlayerInfo.getPlayType() == 1) {
                    if ((newTVPlayerInfo.getAuthRequestBean().pid != null) && (!"".equals(newTVPlayerInfo.getAuthRequestBean().pid))) {
                        newTVPlayerInfo.setPlayUrl(newTVPlayerInfo.getAuthRequestBean().pid);
                        Log.d(TAG, "live playback auth success, playUrl : " + newTVPlayerInfo.getPlayUrl());
                        return new AuthResult(true, newTVPlayerInfo.getAuthRequestBean().pid, "0", "live auth success");
                    } else {
                        Log.e(TAG, "live playback the pid is empty");
                    }
                }
                // Each level is checked for null and size before get(0), so a missing data block
                // or an empty cdnurl or media list skips to the -1001 failure instead of throwing.
                if (authResponseBean.data != null && authResponseBean.data.cdnurl != null && authResponseBean.data.cdnurl.size() > 0
                        && authResponseBean.data.cdnurl.get(0).media != null && authResponseBean.data.cdnurl.get(0).media.size() > 0) {
                    // Take the first media entry of the first CDN
                    String playUrl = authResponseBean.data.cdnurl.get(0).media.get(0).playUrl;
                    String mediaType = authResponseBean.data.cdnurl.get(0).media.get(0).mediaType;
                    // playUrl must be non-empty, but mediaType only has to differ from "". For
                    // example, playUrl "x" with a null mediaType succeeds.
                    if (!TextUtils.isEmpty(playUrl) && !"".equals(mediaType)) {
                        newTVPlayerInfo.setPlayUrl(playUrl);
                        Log.d(TAG, "vod playback auth success, playUrl : " + playUrl);
                        return new AuthResult(true, playUrl, "0", "vod auth success");
                    } else {
                        Log.e(TAG, "vod playback the pid is empty");
                    }
                }
                // A "0" answer without a play url to use fails with a code of its own, not "0",
                // which callers take for success.
                return new AuthResult(false, "", String.valueOf(AuthResult.AUTH_UNKNOWN_ERROR_CODE), "auth server response has no play url");
            } else if(authResponseBean.errorCode.equals("60017")) {
                // vip program, the user not log in necessary.
                Log.e(TAG, "The vip program need to login,  error code: " + authResponseBean.errorCode + ",errorMessage:" + authResponseBean.errorMessage);
            } else if(authResponseBean.errorCode.equals("")){
                // vip program, the user has login, but not buy the program.
                Log.e(TAG, "The vip program need to buy,errorCode:" + authResponseBean.errorCode + ",errorMessage:" + authResponseBean.errorMessage);
            }
            // Reached for every code other than "0"; the two branches above only log.
            return new AuthResult(false, "", authResponseBean.errorCode, authResponseBean.errorMessage);
        } else {
            // Reached when the server answered 200 with an empty body, which authPostRequest
            // returns as null.
            return new AuthResult(false, "", String.valueOf(AuthResult.AUTH_UNKNOWN_ERROR_CODE), "auth server response is empty");
        }
    }
}
