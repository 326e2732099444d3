package com.obrilor.proxy;

/**
 * Decoded reply to a query request (see FsTransferProxy.syncSendQueryRequest).
 */
public class FsTasksInfo {
	private int status;
	private int resp_cmd;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setResp_cmd(int resp_cmd) {
		this.resp_cmd = resp_cmd;
	}
}
