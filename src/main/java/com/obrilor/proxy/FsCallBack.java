package com.obrilor.proxy;

/**
 * Receives the service's reply (or a status JSON from FsProxyCommon) to an asynchronous request.
 */
public interface FsCallBack {
	void asynCallBack(String response);
}
