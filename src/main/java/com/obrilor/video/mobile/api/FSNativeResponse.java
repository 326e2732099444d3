/*
 * Holds the types that syncSendRequest parses proxy replies into with fastjson. NativeResponse
 * carries status and resp_cmd and is parsed first so the status can be read. The same reply text
 * is then parsed again into NativeResponseTask or NativeResponseQuery, each of which adds a data
 * object holding a task list or a task info list. ResponseTask reports one added task, and
 * ResponseQuery reports one task's progress, speed, status, paths, errors and traffic counters.
 * Values reach the fields through their setters.
 */
package com.obrilor.video.mobile.api;

import java.io.Serializable;
import java.util.List;

public class FSNativeResponse {

	public static class ResponseQueryData implements Serializable {

		private static final long serialVersionUID = -8482294816326842286L;
		/**
		 * A long rather than an int, so a mode of 4294967295, which is what MODE_ALL becomes after
		 * the -1 rewrite, fits if it comes back.
		 */
		private long mode;
		private boolean load_task_finished;
		/**
		 * FSNativeImpl.query returns this list directly when it is non-empty and the status is 0.
		 */
		private List<ResponseQuery> taskinfo_list;

		public long getMode() {
			return mode;
		}

		public void setMode(long mode) {
			this.mode = mode;
		}

		public boolean isLoad_task_finished() {
			return load_task_finished;
		}

		public void setLoad_task_finished(boolean load_task_finished) {
			this.load_task_finished = load_task_finished;
		}

		public List<ResponseQuery> getTaskinfo_list() {
			return taskinfo_list;
		}

		public void setTaskinfo_list(List<ResponseQuery> taskinfo_list) {
			this.taskinfo_list = taskinfo_list;
		}
	}

	public static class ResponseQuery implements Serializable {

		private static final long serialVersionUID = 8102668558761197943L;

		/**
		 * Values for task_status, consecutive from 0x0501.
		 */
		public static final int TASK_STATUS_DOWN = 0x0501;
		public static final int TASK_STATUS_STOP = 0x0502;
		public static final int TASK_STATUS_WAIT = 0x0503;

		public static final int LAST_ERROR_NEDS = 0x02;

		public static final int LAST_ERROR_CMFF = 0x07;

		private String infohash;
		/**
		 * filesize and the flux counters below are long; the other counters are int.
		 */
		private long filesize;
		private int download_speed;
		private int download_progress;
		private int task_status;
		private String play_url;
		private String file_path;
		private String file_name;
		private int cdn_error_code;
		private String cdn_error_msg;
		private int inner_error;
		/**
		 * Four traffic counters, kept as long like filesize, so totals above 2147483647 fit.
		 */
		private long cdn_flux_dl;
		private long p2p_flux_dl;
		private long p2p_flux_up;
		private long pcdn_flux_dl;

		public String getInfohash() {
			return infohash;
		}

		public void setInfohash(String infohash) {
			this.infohash = infohash;
		}

		public long getFilesize() {
			return filesize;
		}

		public void setFilesize(long filesize) {
			this.filesize = filesize;
		}

		public int getDownload_speed() {
			return download_speed;
		}

		public void setDownload_speed(int download_speed) {
			this.download_speed = download_speed;
		}

		public int getDownload_progress() {
			return download_progress;
		}

		public void setDownload_progress(int download_progress) {
			this.download_progress = download_progress;
		}

		public int getTask_status() {
			return task_status;
		}

		public void setTask_status(int task_status) {
			this.task_status = task_status;
		}

		public String getPlay_url() {
			return play_url;
		}

		public void setPlay_url(String play_url) {
			this.play_url = play_url;
		}

		public String getFile_path() {
			return file_path;
		}

		public void setFile_path(String file_path) {
			this.file_path = file_path;
		}

		public String getFile_name() {
			return file_name;
		}

		public void setFile_name(String file_name) {
			this.file_name = file_name;
		}

		public int getCdn_error_code() {
			return cdn_error_code;
		}

		public void setCdn_error_code(int cdn_error_code) {
			this.cdn_error_code = cdn_error_code;
		}

		public String getCdn_error_msg() {
			return cdn_error_msg;
		}

		public void setCdn_error_msg(String cdn_error_msg) {
			this.cdn_error_msg = cdn_error_msg;
		}

		public int getInner_error() {
			return inner_error;
		}

		public void setInner_error(int inner_error) {
			this.inner_error = inner_error;
		}

		public long getCdn_flux_dl() {
			return cdn_flux_dl;
		}

		public void setCdn_flux_dl(long cdn_flux_dl) {
			this.cdn_flux_dl = cdn_flux_dl;
		}

		public long getP2p_flux_dl() {
			return p2p_flux_dl;
		}

		public void setP2p_flux_dl(long p2p_flux_dl) {
			this.p2p_flux_dl = p2p_flux_dl;
		}

		public long getP2p_flux_up() {
			return p2p_flux_up;
		}

		public void setP2p_flux_up(long p2p_flux_up) {
			this.p2p_flux_up = p2p_flux_up;
		}

		public long getPcdn_flux_dl() {
			return pcdn_flux_dl;
		}

		public void setPcdn_flux_dl(long pcdn_flux_dl) {
			this.pcdn_flux_dl = pcdn_flux_dl;
		}

	}

	public static class ResponseTaskData implements Serializable {

		private static final long serialVersionUID = -5472722845217328879L;
		/**
		 * FSNativeImpl.addTask returns the reply only when this list is non-empty.
		 */
		private List<ResponseTask> task_list;

		public List<ResponseTask> getTask_list() {
			return task_list;
		}

		public void setTask_list(List<ResponseTask> task_list) {
			this.task_list = task_list;
		}

		/**
		 * Printed inside NativeResponseTask.toString, so the addTask log line shows each task.
		 */
		@Override
		public String toString() {
			return "ResponseTaskData{" +
					"task_list=" + task_list +
					'}';
		}
	}

	public static class ResponseTask implements Serializable {

		private static final long serialVersionUID = 1541686492299813639L;

		/**
		 * Per-task result codes in error_code, where 0 is success. addTask does not check them, so
		 * a reply it returns can still hold tasks with a nonzero error_code.
		 */
		public static final int ERR_CODE_SUCCESS = 0;
		public static final int ERR_CODE_TASK_EXIST = 1;
		public static final int ERR_CODE_NOT_ENOUGH_DISK_SPACE = 2;
		public static final int ERR_CODE_URLL = 3;
		public static final int ERR_CODE_URL_BUFFER_OVERFLOW = 4;
		public static final int ERR_CODE_MEMORY_ALLOC = 5;
		public static final int ERR_CODE_PARAMS = 6;

		private String infohash;
		private String task_id;
		private String play_url;
		private int error_code;

		public String getInfohash() {
			return infohash;
		}

		public void setInfohash(String infohash) {
			this.infohash = infohash;
		}

		public String getTask_id() {
			return task_id;
		}

		public void setTask_id(String task_id) {
			this.task_id = task_id;
		}

		public String getPlay_url() {
			return play_url;
		}

		public void setPlay_url(String play_url) {
			this.play_url = play_url;
		}

		public int getError_code() {
			return error_code;
		}

		public void setError_code(int error_code) {
			this.error_code = error_code;
		}

		/**
		 * Lists all four fields; the task_list printout in ResponseTaskData uses it.
		 */
		@Override
		public String toString() {
			return "ResponseTask [infohash=" + infohash + ", task_id="
					+ task_id + ", play_url=" + play_url + ", error_code="
					+ error_code + "]";
		}

	}

	public static class NativeResponseTask extends NativeResponse {

		private static final long serialVersionUID = 3937830709309257106L;
		private ResponseTaskData data;

		public ResponseTaskData getData() {
			return data;
		}

		public void setData(ResponseTaskData data) {
			this.data = data;
		}

		/**
		 * Prints only data, so status and resp_cmd from the base class do not appear in the
		 * addTask log line.
		 */
		@Override
		public String toString() {
			return "NativeResponseTask{" +
					"data=" + data +
					'}';
		}
	}

	public static class NativeResponseQuery extends NativeResponse {
		private static final long serialVersionUID = 5445867331062363113L;
		private ResponseQueryData data;

		public ResponseQueryData getData() {
			return data;
		}

		public void setData(ResponseQueryData data) {
			this.data = data;
		}
	}

	/**
	 * Base of every reply type; syncSendRequest first parses the reply text into this class so it
	 * can branch on status.
	 */
	public static class NativeResponse implements Serializable {

		/**
		 * resp_cmd values, each equal to a REQCMD number plus 100.
		 */
		public static final int RESPCODE_ADDTASK = 101;
		public static final int RESPCODE_QUERYTASK = 102;
		public static final int RESPCODE_MANAGETASK = 103;
		public static final int RESPCODE_SETGOBALPARAM = 104;
		public static final int RESPCODE_REPORTSTH = 105;

		/**
		 * STATUS_SUCCESS is 0, the value FSNativeImpl compares against. syncSendRequest reconnects
		 * on STATUS_FAIL_CONNECT and re-runs TransferImpl init on STATUS_FAIL_UNINITIALIZED. Any
		 * other failure value in a first reply reaches the caller unchanged.
		 */
		public static final int STATUS_SUCCESS = 0;
		public static final int STATUS_FAIL_CONNECT = 1;
		public static final int STATUS_FAIL_REQFORMAT = 2;
		public static final int STATUS_FAIL_RESPFORMAT = 3;
		public static final int STATUS_FAIL_UNINITIALIZED = 4;

		private static final long serialVersionUID = 6781383917698694939L;

		private int status;
		private int resp_cmd;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getResp_cmd() {
			return resp_cmd;
		}

		public void setResp_cmd(int resp_cmd) {
			this.resp_cmd = resp_cmd;
		}

		/**
		 * Logged by syncSendRequest after the first parse, so each request's status shows in the
		 * log.
		 */
		@Override
		public String toString() {
			return "NativeResponse{" +
					"status=" + status +
					", resp_cmd=" + resp_cmd +
					'}';
		}
	}

}
