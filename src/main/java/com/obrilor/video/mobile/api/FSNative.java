/*
 * Defines the single entry point to the native transfer proxy: a lazily created FSNativeImpl
 * behind abstract init, task, query, manage and reconnect operations. Every request goes through
 * syncSendRequest, which turns an FSNativeRequest into JSON, sends it with FsProxyUtil and parses
 * the reply twice: first as a bare NativeResponse to read the status, then as the caller's
 * response type. A STATUS_FAIL_CONNECT reply makes it call reconnect and resend once, and
 * STATUS_FAIL_UNINITIALIZED makes it re-run TransferImpl init. Subclasses share mContext and
 * version, which reconnect needs, so init must run before any request.
 */
package com.obrilor.video.mobile.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.milavia.tv.entity.Task;
import com.milavia.tv.entity.TaskManage;
import com.obrilor.fastjson.JSON;
import com.obrilor.http.FSHttpParams;
import com.obrilor.proxy.FsProxyUtil;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.api.FSNativeResponse.NativeResponse;
import com.obrilor.video.mobile.manage.TransferImpl;
import com.obrilor.video.report.FSReporter;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class FSNative {
	/**
	 * Cleared by exit, so the next getInstance call builds a fresh FSNativeImpl.
	 */
	protected static volatile FSNative mInstance;
	/**
	 * Proxy version saved by init and passed again on every reconnect.
	 */
	protected String version;
	protected final String TAG = getClass().getSimpleName();

	/**
	 * Set by init and read by reconnect for the device IP lookup; null before init and after exit.
	 */
	protected Context mContext = null;
	protected Lock mLock = new ReentrantLock();

	/**
	 * Double-checked lazy creation of the shared FSNativeImpl; mInstance is volatile, so a thread
	 * that sees it set also sees it fully constructed.
	 */
	public static FSNative getInstance() {
		if (mInstance == null) {
			synchronized (FSNative.class) {
				if (mInstance == null) {
					mInstance = new FSNativeImpl();
				}
			}
		}
		return mInstance;
	}

	public abstract int init(Context context, final String appVersion,
			final String devId, final String channel, String proxy_version,
			int customer_id, String proxy_path, String obrilor_path,
			boolean proxy_verbose, String proxy_log_fold, String extra)
			throws NativeException;

	public abstract void exit();

	public abstract FSNativeResponse.NativeResponseTask addTask(
			final List<Task> param) throws NativeException;

	public abstract List<FSNativeResponse.ResponseQuery> query()
			throws NativeException;

	public abstract List<FSNativeResponse.ResponseQuery> query(int mode,
			List<FSNativeRequest.RequestQuery> infoHashes)
			throws NativeException;

	public abstract int manage(List<TaskManage> manage) throws NativeException;

	public abstract int reconnect() throws NativeException;

	public <T extends NativeResponse> T syncSendRequest(
			FSNativeRequest nativeRequest, Class<T> clazz)
			throws NativeException {
		// A null request yields null without touching the proxy.
		if (nativeRequest == null)
			return null;
		// -1 values are sent in their unsigned 32-bit form; only a field whose whole value is -1
		// (after a key's unescaped closing quote) is rewritten, not -10 or text inside a string
		String request = JSON.toJSONString(nativeRequest).replaceAll(
				"(?<!\\\\)\":-1(?=[,}])", "\":4294967295");
		Log.d(TransferImpl.LOG_TAG, " syncSendRequest requeset: " + request);
		String response = FsProxyUtil.getInstance().syncSendRequest(request);
		Log.d(TransferImpl.LOG_TAG, " syncSendRequest response"
				+ response);
		// An empty or null reply skips parsing and returns null.
		if (!TextUtils.isEmpty(response)) {
			NativeResponse nativeResponse = JSON.parseObject(response,
					NativeResponse.class);
			Log.d(TransferImpl.LOG_TAG, " syncSendRequest " + nativeResponse);
			// On a connection failure the proxy is reconnected and the outcome is reported as
			// P2PINIT with value 1|2|result|0. Only a result of 0 leads to a resend; any other
			// result falls through and returns the first reply, which still carries status 1.
			if (nativeResponse.getStatus() == NativeResponse.STATUS_FAIL_CONNECT) {
				int result = reconnect();
                FSHttpParams httpParams = new FSHttpParams();
                httpParams.put("value", "1|2|" + result + "|0");
                httpParams.put("rprotocol", "1");
                FSReporter.getInstance().report(FSReporter.Type.P2PINIT, httpParams);
				if (result == 0) {
					// The resend carries the same text, -1 rewrite included, as the first send.
					response = FsProxyUtil.getInstance().syncSendRequest(request);
					if (TextUtils.isEmpty(response))
						return null;
					nativeResponse = JSON.parseObject(response,
							NativeResponse.class);
					// A resent reply that is not STATUS_SUCCESS is thrown as NativeException
					// carrying that status; for example, status 2 gives the message "error code is
					// 2".
					if (nativeResponse.getStatus() != NativeResponse.STATUS_SUCCESS)
						throw new NativeException(nativeResponse.getStatus());
				}
			} else if(nativeResponse.getStatus() == NativeResponse.STATUS_FAIL_UNINITIALIZED){
                FSLogcat.d(TransferImpl.LOG_TAG, " P2p init faile re init() ");
			    TransferImpl.getInstance().init();
			}

			// Parses whichever reply is current, which is the resent one after a successful
			// reconnect, into the caller's class.
			return JSON.parseObject(response, clazz);

		}
		return null;
	}

	/**
	 * Sends one key/value pair built by Util.createConfigRequest and returns the reply status.
	 * With no reply it returns 0, the same value as STATUS_SUCCESS.
	 */
	public int setConfig(int key, String value) throws NativeException {
		FSLogcat.e(TransferImpl.LOG_TAG, "SetConfig keyid" + key + "value"
				+ value);
		NativeResponse nativeResponse = syncSendRequest(
				Util.createConfigRequest(key, value), NativeResponse.class);
		return nativeResponse == null ? 0 : nativeResponse.getStatus();
	}

	/**
	 * Thrown by syncSendRequest when a resend after reconnect still fails; its message is built
	 * from the status code or taken from the given text.
	 */
	public static class NativeException extends Throwable {

		private static final long serialVersionUID = 8035033618962386519L;
		public String msg;
		public int code;

		public NativeException(int statusCode) {
			super("error code is " + statusCode);
		}

		public NativeException(int statusCode, String error) {
			super(error);
		}

	}

}
