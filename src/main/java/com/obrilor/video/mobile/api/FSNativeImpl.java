/*
 * Implements FSNative by delegating to FsProxyUtil: init starts the proxy and service, exit
 * releases it, and addTask, query and manage build requests with Util and pass them through
 * syncSendRequest. init stores the context and version that reconnect later reuses, so it must
 * come first. The task and query calls filter replies down to a usable result and give null
 * otherwise, while manage passes back the raw status.
 */
package com.obrilor.video.mobile.api;

import android.content.Context;

import com.milavia.tv.entity.Task;
import com.milavia.tv.entity.TaskManage;
import com.obrilor.proxy.FsProxyUtil;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.api.FSNativeRequest.RequestQuery;
import com.obrilor.video.mobile.api.FSNativeResponse.NativeResponse;
import com.obrilor.video.mobile.api.FSNativeResponse.NativeResponseQuery;
import com.obrilor.video.mobile.api.FSNativeResponse.NativeResponseTask;
import com.obrilor.video.mobile.api.FSNativeResponse.ResponseQuery;
import com.obrilor.video.mobile.manage.TransferConstants;
import com.obrilor.video.mobile.manage.TransferImpl;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FSNativeImpl extends FSNative {

	@Override
	public int init(Context context, String appSercetKey, String deviceId,
			String channel, String version, int customer_id, String proxy_path,
			String obrilor_path, boolean proxy_verbose, String proxy_log_fold,
			String extra)
			throws NativeException {
		// Both saved values are read again by reconnect whenever syncSendRequest sees a connection
		// failure.
		mContext = context;
		this.version = version;

		return FsProxyUtil.getInstance().initialProxyAndService(
				Util.toHexString(deviceId), appSercetKey,
				FSDevice.Network.getIPAddress(context), channel, version,
				customer_id, proxy_path, obrilor_path,
				true, "", extra);

	}

	@Override
	public void exit() {
		// Cleared before the release so that getInstance hands out a new instance from here on.
		mInstance = null;
		try {
			// The lock guards the release. Any exception from it is swallowed, and the finally
			// block unlocks the lock and then drops it.
			mLock.lock();
			FsProxyUtil.getInstance().releaseProxyAndService();
			mContext = null;
		} catch (Exception e) {
		} finally {
			mLock.unlock();
			mLock = null;
		}
	}

	@Override
	public NativeResponseTask addTask(final List<Task> params)
			throws NativeException {
			NativeResponseTask nativeResponse = syncSendRequest(
						Util.createAddRequest(params),
						NativeResponseTask.class);
			FSLogcat.d(TransferImpl.LOG_TAG, " FSNativeImpl addTask response" + nativeResponse);
			// Only a status-0 reply with a non-empty task_list is returned; anything else gives
			// null. A NativeException from a failed resend still propagates to the caller.
			if (nativeResponse != null && nativeResponse.getStatus() == 0
					&& nativeResponse.getData() != null
					&& !Utils.isEmptyArray(nativeResponse.getData().getTask_list())) {
				return nativeResponse;
			}
		return null;
	}

	@Override
	public List<ResponseQuery> query() throws NativeException {
		// -1 is RequestParamQuery.MODE_ALL, sent with an empty infohash list; syncSendRequest
		// rewrites it to 4294967295 in the outgoing JSON.
		return query(-1, new ArrayList<RequestQuery>());
	}

	@Override
	public List<ResponseQuery> query(int mode,
			List<RequestQuery> infoHashes) {
			NativeResponseQuery nativeResponse;
			FSNativeRequest request = Util.createQueryRequest(mode, infoHashes);
			// Unlike addTask, a failed resend is caught here, so callers see null rather than an
			// exception.
			try {
				nativeResponse = syncSendRequest(
						request,
						NativeResponseQuery.class);
			} catch (NativeException e) {
				nativeResponse = null;
				e.printStackTrace();
			}
			// Returns the task info list only for a status-0 reply whose list is non-empty;
			// otherwise returns null.
			if (nativeResponse != null && nativeResponse.getStatus() == 0
					&& nativeResponse.getData() != null
					&& !Utils.isEmptyArray(nativeResponse.getData().getTaskinfo_list())) {
				return nativeResponse.getData().getTaskinfo_list();
			}
		return null;
	}

	@Override
	public int manage(List<TaskManage> manageParams) throws NativeException {

			NativeResponse nativeResponse = syncSendRequest(
					Util.createManageRequest(manageParams),
					NativeResponse.class);
			TransferConstants.debug_log(" FSNativeImpl manage response" + nativeResponse);
			// A missing reply returns 0, which matches STATUS_SUCCESS.
			if (nativeResponse != null) {
				return nativeResponse.getStatus();
			} else {
				return 0;
			}


	}

	 @Override
	 public int reconnect() throws NativeException {
		  // Uses the context and version saved by init. syncSendRequest checks this int result
		  // against 0 before it resends.
		  return FsProxyUtil.getInstance().reconnectObrilorService(FSDevice.Network.getIPAddress(mContext), version);
	 }

}
