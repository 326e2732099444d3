/*
 * Posts an authorization request as JSON over HTTP and parses the reply with Gson. The target is
 * NewtvSdk's server address for ACCOUNT_CENTER with the check path appended, or a default URL when
 * that address is null or empty. The access token is sent as given in the Authorization header.
 * Any failure is printed and rethrown, and an opened connection is disconnected in the finally
 * block.
 */
package tv.pelbevex.icntvplayersdk.authentication;

import com.google.android.exoplayer2.util.Log;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.newtv.ottsdk.NewtvSdk;

public class AuthHttpRequest {
    private static final String TAG = "NewTVAuthentication";
    private static final String DEFAULT_AUTH_SERVER_URL = "http://auth-server.example/goldenpheasant/api/orders/check";
    private static final String AUTH_SERVER_SUFFIX = "/goldenpheasant/api/orders/check";
    private static final String AUTH_KEY = "ACCOUNT_CENTER";

    /**
     * HTTP 200 with a non-empty body returns the parsed bean, and HTTP 200 with an empty body
     * returns null. Any other status throws an IOException carrying the code, and network or JSON
     * errors propagate to the caller.
     */
    public static AuthResponseBean authPostRequest(String accessToken, AuthRequestBean authRequestBean) throws Exception {
        HttpURLConnection conn = null;
        try {
            Gson gson = new Gson();
            String postData = gson.toJson(authRequestBean);
            String authServerUrl = "";
            StringBuffer authServerUrlBuffer = NewtvSdk.getInstance().getServerAddress(AUTH_KEY);
            if ((authServerUrlBuffer != null) && (!("".equals(authServerUrlBuffer.toString())))){
                authServerUrl = authServerUrlBuffer.toString() + AUTH_SERVER_SUFFIX;
                Log.e(TAG, "auth server url:" + authServerUrl);
            }

            // authServerUrl stays "" unless a non-empty server address was found, and that empty
            // value is what selects the default.
            final URL url = new URL("".equals(authServerUrl) ? DEFAULT_AUTH_SERVER_URL : authServerUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json;charset=UTF-8");
            conn.setRequestProperty("Authorization", accessToken);
            conn.setRequestMethod("POST");
            //Allow Inputs & Outputs.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // A chunk length of 0 lets HttpURLConnection pick its default chunk size, so the body
            // is streamed without a Content-Length header.
            conn.setChunkedStreamingMode(0);
            Log.d(TAG, "auth request post data:" + postData);
            BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(postData);
            // flush pushes the JSON through both buffered layers before getResponseCode completes
            // the request and waits for the reply.
            writer.flush();

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                if (!"".equals(sb.toString())) {
                    return gson.fromJson(sb.toString(), AuthResponseBean.class);
                } else {
                    return null;
                }
            } else {
                throw new IOException("Invalid response from server: " + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
