/*
 * Singleton client for a local HTTP command server on 127.0.0.1. initialProxy must run first: it
 * waits up to 10 seconds for FsProxyUtil to report the server port, then creates an
 * FsAsynSendRequestThread for queued requests and runs it on its own thread only when its start
 * returns 0. syncSendRequest and syncSendQueryRequest POST a url-encoded data field plus
 * FsProxyUtil's token to /command. The first returns a decoded string or an FsProxyCommon error
 * string; the second fills FsProxyUtil's shared buffer and decodes it into FsTasksInfo.
 * releaseProxy stops the worker thread, and setPrintKernelLog sends a GET to /debug.
 */
package com.obrilor.proxy;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class FsTransferProxy {
    private Thread              thread;
    private FsAsynSendRequestThread asynSendRequestThread;
    private String              webserverIP;
    private short               webserverPort;

    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static FsTransferProxy mInstance = null;
    
    public static FsTransferProxy getInstance() {
        if (mInstance == null) {
            mInstance = new FsTransferProxy();
        }
        return mInstance;
    }
    
    /**
     * Private, so instances come only from getInstance.
     */
    private FsTransferProxy() {
        
    }

    /**
     * Returns -5 when getPort finds no port within its wait, otherwise the result of the worker's
     * start(version). The worker thread is launched only when that result is 0.
     */
    public int initialProxy(String webserverIP, String version) {
        int ret = 0;

        this.webserverIP = webserverIP;

        // Blocks the caller, polling every 20 ms until a port appears or the wait ends.
        webserverPort = getPort();
        if(0 == webserverPort){
            return -5;
        }
        asynSendRequestThread = new FsAsynSendRequestThread(this.webserverIP, webserverPort);
        ret = asynSendRequestThread.start(version);
        if (0 == ret) {
            thread = new Thread(asynSendRequestThread);
            thread.start();
        }

        return ret;
    }
    
    /**
     * Hands the request to the worker created in initialProxy; asynSendRequestThread stays null
     * until initialProxy has run.
     */
    public void asynSendRequest(FsCallBack fsCallback, String data) {
        asynSendRequestThread.asynSendRequest(fsCallback, data);
    }

    /**
     * Returns the url-decoded body on HTTP 200 when the bytes read equal Content-Length. It
     * returns FsProxyCommon.responseInvalid when the length is unknown or differs, requestInvalid
     * for any other status, and connectFail for any exception, such as a refused connection or a
     * timeout.
     */
    public String syncSendRequest(String data) {
        String str = "";
        InputStream in = null;
        try {
            HttpURLConnection url_connection = null;
            try {
                StringBuilder sb_url = new StringBuilder();
                sb_url.append("http://127.0.0.1:");
                // Locale.US keeps the port in ASCII digits whatever the default locale is.
                sb_url.append(String.format(Locale.US, "%d", webserverPort));
                sb_url.append("/command");

                URL url = new URL(sb_url.toString());
                // NO_PROXY sends the request straight to the loopback server, bypassing any
                // configured system proxy.
                url_connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);

                url_connection.setRequestMethod("POST");
                url_connection.setRequestProperty("Connection", "Close");
                url_connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // An 8 s connect timeout and a 10 s read timeout; exceeding either throws, which
                // ends in the catch returning connectFail.
                url_connection.setConnectTimeout(8000);
                url_connection.setReadTimeout(10000);
                url_connection.setUseCaches(false);
                url_connection.setDoOutput(true);
                url_connection.setDoInput(true);

                DataOutputStream outputStream = new DataOutputStream(url_connection.getOutputStream());
                String webServerToken = FsProxyUtil.getInstance().getWebServerToken();
                // Only data is url-encoded and the token is appended as it is; for example, data
                // "a b" becomes "data=a+b&token=" followed by the token.
                String postData = "data=" + URLEncoder.encode(data, "UTF-8") + "&" + "token=" + webServerToken;
                // writeBytes keeps only the low byte of each char, which loses nothing for the
                // encoded data part because URLEncoder emits only ASCII.
                outputStream.writeBytes(postData);
                outputStream.flush();
                outputStream.close();

                int responseCode = url_connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // -1 means the server sent no Content-Length, which is treated as invalid
                    // because the size check below depends on it.
                    int response_len = url_connection.getContentLength();
                    int size = 0;
                    if (response_len != -1) {
                        in = url_connection.getInputStream();
                        byte[] inBuffInner =  new byte[1024];
                        StringBuilder output = new StringBuilder(response_len);
                        int inSizeInner = in.read(inBuffInner);
                        while (inSizeInner != -1) {
                            // Each chunk of up to 1024 bytes is turned into chars with the
                            // platform default charset before the whole body is url-decoded.
                            String strInner = new String(inBuffInner, 0, inSizeInner);
                            output.append(strInner);
                            size = size + inSizeInner;
                            inSizeInner = in.read(inBuffInner);
                        }
                        in.close();
                        in = null;

                        // Compares the total bytes read with the declared length; for example,
                        // 2048 declared but 1500 received gives responseInvalid.
                        if(size != response_len) {
                            return FsProxyCommon.responseInvalid;
                        }

                        str = FsProxyCommon.urlDecode(output);
                    } else {
                        return FsProxyCommon.responseInvalid;
                    }
                } else {
                    return FsProxyCommon.requestInvalid;
                }
            } finally {
                // disconnect runs on every exit, including the early returns and exceptions,
                // before the outer catch handles them.
                if (url_connection != null)
                    url_connection.disconnect();
            }
        } catch (Exception e) {
            str = FsProxyCommon.connectFail;
            return str;
        }

        return str;
    }

    /**
     * Same request as syncSendRequest, but the body is fed into the shared FsProxyUtil buffer, so
     * queries run one at a time; every failure returns an FsTasksInfo with resp_cmd 102 and status
     * 1 (exception) or 3 (other errors).
     */
    public synchronized FsTasksInfo syncSendQueryRequest(String data) {
        FsTasksInfo query_resp_msg ;
        InputStream in = null;
        try {
            HttpURLConnection url_connection = null;
            try {
                StringBuilder sb_url = new StringBuilder();
                sb_url.append("http://127.0.0.1:");
                sb_url.append(String.format(Locale.US, "%d", webserverPort));
                sb_url.append("/command");

                URL url = new URL(sb_url.toString());
                url_connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);

                url_connection.setRequestMethod("POST");
                url_connection.setRequestProperty("Connection", "Close");
                url_connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                url_connection.setConnectTimeout(8000);
                url_connection.setReadTimeout(10000);
                url_connection.setUseCaches(false);
                url_connection.setDoOutput(true);
                url_connection.setDoInput(true);

                DataOutputStream outputStream = new DataOutputStream(url_connection.getOutputStream());
                String webServerToken = FsProxyUtil.getInstance().getWebServerToken();
                String postData = "data=" + URLEncoder.encode(data, "UTF-8") + "&" + "token=" + webServerToken;
                outputStream.writeBytes(postData);
                outputStream.flush();
                outputStream.close();

                // Stays 0 unless the status is 200, and is then replaced by the header value,
                // where -1 means no length was given.
                int response_len = 0;
                int resCode = url_connection.getResponseCode();
                if (resCode == HttpURLConnection.HTTP_OK) {
                    response_len = url_connection.getContentLength();
                    int size = 0;
                    if (response_len != -1) {
                        in = url_connection.getInputStream();
                        byte[] inBuffInner =  new byte[1024];

                        // The buffer belongs to the FsProxyUtil singleton; this method is
                        // synchronized so that concurrent queries do not interleave their data.
                        FsProxyUtil.getInstance().clear_data();

                        int inSize = in.read(inBuffInner);
                        while (inSize != -1) {
                            FsProxyUtil.getInstance().append_data(inBuffInner, inSize);
                            size = size + inSize;
                            inSize = in.read(inBuffInner);
                        }
                        in.close();
                        in = null;

                        // On a length mismatch the shared buffer is cleared so that no partial
                        // body is left behind for a later decode.
                        if(size != response_len) {
                            FsProxyUtil.getInstance().clear_data();

                            query_resp_msg = new FsTasksInfo();
                            query_resp_msg.setStatus(3);
                            query_resp_msg.setResp_cmd(102);
                            return query_resp_msg;
                        } else {
                            //decode query data
                            query_resp_msg = FsProxyUtil.getInstance().decode_query_data();
                            return query_resp_msg;
                        }
                    } else {
                        query_resp_msg = new FsTasksInfo();
                        query_resp_msg.setStatus(3);
                        query_resp_msg.setResp_cmd(102);
                        return query_resp_msg;
                    }
                } else {
                    query_resp_msg = new FsTasksInfo();
                    query_resp_msg.setStatus(3);
                    query_resp_msg.setResp_cmd(102);
                    return query_resp_msg;
                }
            } finally {
                if (url_connection != null)
                    url_connection.disconnect();
            }
        } catch (Exception e) {
            // Any exception, including a failed connect, timeout or encoding error, gives status 1
            // instead of the status 3 used for protocol errors.
            query_resp_msg = new FsTasksInfo();
            query_resp_msg.setStatus(1);
            query_resp_msg.setResp_cmd(102);

            return query_resp_msg;
        }
    }

    /**
     * Always returns 0. It interrupts the worker and waits for it to end; an interrupt during join
     * is swallowed, so the method can return while the thread is still alive.
     */
    public int releaseProxy() {
        int ret = 0;
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }

        return ret;
    }

    /**
     * Sends cmd=2 with oper_type 1 for true and 0 for false, for example /debug?cmd=2&oper_type=1.
     * Returns 0 on HTTP 200 and -1 for any other status or any exception.
     */
    public int setPrintKernelLog(boolean b) {
        HttpURLConnection url_connection = null;
        InputStream inputStream = null;
        try {
            StringBuilder sb_url = new StringBuilder();
            sb_url.append("http://127.0.0.1:");
            sb_url.append(String.format(Locale.US, "%d", webserverPort));
            sb_url.append("/debug?cmd=2&");
            sb_url.append("oper_type=");
            sb_url.append(String
                    .format(Locale.US, "%d", b == true ? 1 : 0));

            URL url = new URL(sb_url.toString());
            url_connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);

            url_connection.setRequestMethod("GET");
            url_connection.setRequestProperty("Connection", "Close");
            url_connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            url_connection.setConnectTimeout(8000);
            url_connection.setReadTimeout(10000);
            url_connection.setUseCaches(false);
            url_connection.setDoOutput(true);
            url_connection.setDoInput(true);

            //make get
            inputStream = url_connection.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder resultBuilder = new StringBuilder();
            String curLine = "";
            // The body is read fully but never used; only the status code decides the result.
            while ((curLine = in.readLine()) != null) {
                resultBuilder.append(curLine);
            }
            in.close();
            int responseCode = url_connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return -1;
            }

            return  0;
        } catch (Exception e) {
            return -1;
        } finally {
            if (url_connection != null)
                url_connection.disconnect();
        }

    }

    /**
     * Zero until initialProxy has obtained a port.
     */
    public short  getWebserverPort() {
        return webserverPort;
    }
    
    /**
     * Polls FsProxyUtil every 20 ms for up to 10 seconds until the port is nonzero. It returns 0
     * on timeout or interrupt, which initialProxy turns into -5.
     */
    private short getPort() {
        long now = System.currentTimeMillis();
        //for timeout
        short port = FsProxyUtil.getInstance().getWebServerPort();
        while (port == 0 && (System.currentTimeMillis() - now) < 10000L) {
            try {
                Thread.sleep(20);
            } catch(InterruptedException e) {
                return 0;
            }
            port = FsProxyUtil.getInstance().getWebServerPort();
        }
        return port;
    }
}
