package com.obrilor.proxy;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 异步发送请求
 */
public class FsAsynSendRequestThread implements Runnable {
	private short webserverPort;
	private String webserverIp;
	/**
	 * The hello probe and each POST share this field, so it always holds the most recent
	 * connection, and that is the one release disconnects.
	 */
	private HttpURLConnection connection;

	/**
	 * Sent as fun with each POST and incremented once per request, starting at 0. Only the run
	 * thread changes it.
	 */
	private long callbackID;
	/**
	 * Callers add to reqList under this object's lock. sendList belongs to the run thread, which
	 * moves a batch across under the same lock.
	 */
	private List<FsAsynMessage> reqList;
	private List<FsAsynMessage> sendList;
	private FsAsynProcessResponseThread processResp;
	private Thread processRespThread;

	public FsAsynSendRequestThread(String ip, short port) {
		webserverIp = ip;
		webserverPort = port;
		callbackID = 0l;
		reqList = new LinkedList<FsAsynMessage>();
		sendList = new LinkedList<FsAsynMessage>();
	}

	/**
	 * Probes the local service with GET /hello. Returns 0 on success, -6 if the Server header
	 * lacks the ObrilorService prefix, -7 for a non-200 reply, and -8 on any exception.
	 */
	private int initConnect(String version) {
		/*
		 * [FS-P2P-PROXY] 首先try访问webserver，确认是否有funshion-service
		 * http://127.0.0.1:port/hello?ver=xx 指定接口来验证服务 get提交
		 */
		String getUrl;
		URL getRequest;
		InputStream inputStream = null;
		BufferedReader bufferedReader;
		StringBuilder responseData;
		String line = null;
		int responseCode;

		try {
			getUrl = String.format(Locale.US, "http://127.0.0.1:%d/hello?ver=%s",
					webserverPort, URLEncoder.encode(version, "UTF-8"));
			getRequest = new URL(getUrl);
			connection = (HttpURLConnection) getRequest
					.openConnection(Proxy.NO_PROXY);
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(10000);
			connection.connect();

			// getInputStream throws on an error status, so the status is read first and such a
			// reply's body is left unread.
			responseCode = connection.getResponseCode();
			inputStream = responseCode == HttpURLConnection.HTTP_OK
					? connection.getInputStream() : new ByteArrayInputStream(new byte[0]);
			bufferedReader = new BufferedReader(new InputStreamReader(
					inputStream));
			responseData = new StringBuilder();

			// The body is read to the end but not used; only the status code and the Server header
			// decide the result.
			while ((line = bufferedReader.readLine()) != null) {
				responseData.append(line);
			}

			bufferedReader.close();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// A 200 reply with no Server header throws here, and the catch reports it as -8.
				if (!connection.getHeaderField("Server").startsWith(
						"ObrilorService")) {
					// 响应不是来自funshion-service
					return -6;
				}
			} else {
				// 非200响应
				return -7;
			}

		} catch (Exception e) {
			// exception, may be MalformedURLException and so on
			return -8;
		}

		return 0;
	}

	/**
	 * 启动异步请求和处理任务线程
	 * 
	 * @param version
	 *            - sent as ver to the hello probe.
	 * 
	 * @return if start operation is successful
	 */
	public int start(String version) {
		int ret = initConnect(version);

		if (ret == 0) {
			// The response thread is created only after a successful probe. On a nonzero return
			// processResp stays null and no thread starts.
			processResp = new FsAsynProcessResponseThread();
			processRespThread = new Thread(processResp);
			processRespThread.start();
		}

		return ret;
	}

	public int release() {
		// Disconnects the last connection, interrupts the response thread and waits up to one
		// second for it. An interrupt during that wait is ignored, and 0 is always returned.
		connection.disconnect();
		if (processRespThread != null && processRespThread.isAlive()) {
			processRespThread.interrupt();
			try {
				processRespThread.join(1000);
			} catch (InterruptedException e) {
			}
		}
		return 0;
	}

	/**
	 * 将网络请求插入异步链接队列
	 * 
	 * @param callBackFun
	 *            - 收到返回后，将网络返回的数据传入的回调
	 * @param data
	 *            - 网络请求的数据
	 */
	public void asynSendRequest(FsCallBack callBackFun, String data) {
		synchronized (this) {
			reqList.add(new FsAsynMessage(callBackFun, data));
		}
	}

	@Override
	public void run() {
		/**
		 * 处理异步请求
		 */
		try {
			while (!Thread.currentThread().isInterrupted()) {
				// 将主线添加到消息添加到当前线程的处理缓冲中
				synchronized (this) {
					// The lock is held only while the batch is copied, so callers of
					// asynSendRequest are not blocked while network calls run.
					if (!reqList.isEmpty()) {
						sendList.addAll(reqList);
						reqList.clear();
					}
				}

				/*
				 * 发送已经添加的请求列表，并将返回信息插入处理列表 post请求
				 */
				Iterator<FsAsynMessage> iter = sendList.iterator();
				while (iter.hasNext()) {
					FsAsynMessage currentSend = iter.next();
					DataOutputStream outputWriter;
					InputStream inputStream;
					BufferedReader reader;
					int responseCode, responseLength;
					Map<String, String> queryParamRes;
					String tmpString, line = null;
					StringBuilder postResponse;

					try {
						/*
						 * [FS-P2P-PROXY] 如果连接httpserver成功， 向funshion-service
						 * post要加密的请求 /command，post body中包含数据和回调函数id
						 */
						tmpString = String.format(Locale.US, "http://%s:%d/command",
								webserverIp, webserverPort);

						connection = (HttpURLConnection) new URL(tmpString)
								.openConnection();
						connection.setRequestMethod("POST");
						connection.setRequestProperty("Connection", "Keep-Alive");
						connection.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded");
						connection.setConnectTimeout(8000);
						connection.setReadTimeout(10000);
						connection.setUseCaches(false);
						connection.setDoOutput(true);
						connection.setDoInput(true);

						outputWriter = new DataOutputStream(connection.getOutputStream());
						
						String webServerToken = FsProxyUtil.getInstance().getWebServerToken();
						// Example: the first request on a new object sends fun=0 and the next
						// sends fun=1. The message is URL-encoded, but the token is appended
						// exactly as the native call returns it.
						tmpString = "data=" + URLEncoder.encode(
								currentSend.getMessage(), "UTF-8")
								+ "&fun=" + String.valueOf(callbackID++)
								+ "&token=" + webServerToken;
						outputWriter.writeBytes(tmpString);
						outputWriter.flush();
						outputWriter.close();

						// getInputStream throws on an error status, so the status is read first and
						// such a reply's body is left unread; it is reported as requestInvalid below.
						responseCode = connection.getResponseCode();
						inputStream = responseCode == HttpURLConnection.HTTP_OK
								? connection.getInputStream() : new ByteArrayInputStream(new byte[0]);
						reader = new BufferedReader(new InputStreamReader(inputStream));
						postResponse = new StringBuilder();
						while ((line = reader.readLine()) != null) {
							postResponse.append(line);
						}
						reader.close();

						if (responseCode == HttpURLConnection.HTTP_OK) {
							// 去掉key=...&resp=这样的非data的部分
							responseLength = connection.getContentLength();
							// Only a body whose joined char count equals the declared
							// Content-Length passes. readLine drops line breaks, so a body that
							// spans several lines never matches and is reported as
							// responseInvalid.
							if (responseLength == -1) {
								processResp.insertResponse(
										currentSend.getCallBack(),
										FsProxyCommon.responseInvalid);
							} else {
								if (postResponse.length() != responseLength) {
									processResp.insertResponse(
											currentSend.getCallBack(),
											FsProxyCommon.responseInvalid);
								} else {
									// Example: a body of fun=5&resp=a%20b passes the callback the
									// string "a b" after URL decoding.
									queryParamRes = FsProxyCommon
											.parseParam(postResponse.toString());
									// A missing fun or resp key counts as an invalid reply.
									if (!TextUtils.isEmpty(queryParamRes.get("fun"))
											&& !TextUtils.isEmpty(queryParamRes.get("resp"))) {
										processResp
												.insertResponse(
														currentSend
																.getCallBack(),
														URLDecoder.decode(
																queryParamRes
																		.get("resp"),
																"UTF-8"));
									} else {
										processResp
												.insertResponse(
														currentSend
																.getCallBack(),
														FsProxyCommon.responseInvalid);
									}
								}
							}
						} else {
							processResp.insertResponse(currentSend.getCallBack(),
									FsProxyCommon.requestInvalid);
						}

					} catch (IOException e) {
						// 代理没有打开，或者网络出现问题
						processResp.insertResponse(currentSend.getCallBack(),
								FsProxyCommon.connectFail);
					}

					// Each entry is removed after one attempt, whatever the outcome, so no request
					// is retried.
					iter.remove();
				}

				// An interrupt during the sleep ends the loop, and finally then runs release,
				// which also stops the response thread. Requests still queued get no callback. Any
				// exception other than IOException inside the loop also leaves run, after release
				// has run.
				Thread.sleep(20);
			}
		} catch (InterruptedException e) {
		} finally {
			release();
		}
	}
}
