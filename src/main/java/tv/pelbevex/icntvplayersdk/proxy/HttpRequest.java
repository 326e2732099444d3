/*
 * Performs a blocking HTTP GET and returns the whole response body as one string, or null when the
 * URL is malformed or any I/O step fails.
 */
package tv.pelbevex.icntvplayersdk.proxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpRequest {

    private static final String TAG = "HttpRequest";

    public static String httpRequest(String typeUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(typeUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 5000 ms, so one call blocks the caller for a
            // bounded time per step.
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            // HttpURLConnection throws IOException here for error statuses such as 404, so those
            // also end in a null result.
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder getData = new StringBuilder();
            String inputLine;
            // readLine drops line terminators, so lines are joined with nothing between them: a
            // body "{\n}" comes back as "{}".
            while ((inputLine = in.readLine()) != null) {
                getData.append(inputLine);
            }

            return getData.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after the return above as well, so the connection is dropped on success and on
            // failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

}
