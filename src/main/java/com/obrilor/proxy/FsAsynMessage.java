package com.obrilor.proxy;

/**
 * A queued request or reply: the text and the callback it belongs to.
 */
public class FsAsynMessage {
	private final FsCallBack callBack;
	private final String message;

	public FsAsynMessage(FsCallBack callBack, String message) {
		this.callBack = callBack;
		this.message = message;
	}

	public FsCallBack getCallBack() {
		return callBack;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Hands the message, as the reply, to the callback.
	 */
	public void processCallback() {
		callBack.asynCallBack(message);
	}
}
