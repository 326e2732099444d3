/*
 * Models the request that syncSendRequest serializes with fastjson: a cmd number plus one param
 * object. Field names, underscores included, become the JSON keys through the getters, and nested
 * lists turn into JSON arrays. RequestParam is an empty base, so param can hold a task, query,
 * manage, config or message payload. RequestTask, RequestQuery, RequestParamSingleManage and
 * RequestConfig are the list elements those payloads carry.
 */
package com.obrilor.video.mobile.api;

import com.milavia.tv.entity.TaskManage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FSNativeRequest implements Serializable {

	/**
	 * Command numbers for the cmd field; NativeResponse has matching RESPCODE values that are 100
	 * higher, such as 101 for 1.
	 */
	public static final int REQCMD_ADDTASK = 1;
	public static final int REQCMD_QUERYTASK = 2;
	public static final int REQCMD_MANAGETASK = 3;
	public static final int REQCMD_SETGOBALPARAM = 4;
	public static final int REQCMD_REPORTSTH = 5;

	private static final long serialVersionUID = -6818703700150914909L;

	/**
	 * Command number sent to the proxy; the REQCMD constants list the known values.
	 */
	private int cmd;
	/**
	 * Declared as the base type, but fastjson writes the fields of the runtime subtype, so the
	 * JSON keys depend on which subclass is set.
	 */
	private RequestParam param;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public RequestParam getParam() {
		return param;
	}

	public void setParam(RequestParam param) {
		this.param = param;
	}

	/**
	 * Empty base class, so a single param field can hold any payload type.
	 */
	public static class RequestParam implements Serializable {

		private static final long serialVersionUID = -7041621269344790031L;

	}

	public static class RequestParamTask extends RequestParam {

		private static final long serialVersionUID = 3089282985887186964L;
		/**
		 * Tasks to add; each RequestTask becomes one element of the task_list array.
		 */
		private List<RequestTask> task_list;

		public RequestParamTask() {
			super();
		}

		public RequestParamTask(List<RequestTask> task_list) {
			super();
			this.setTask_list(task_list);
		}

		public List<RequestTask> getTask_list() {
			return task_list;
		}

		public void setTask_list(List<RequestTask> task_list) {
			this.task_list = task_list;
		}
	}

	public static class RequestParamQuery extends RequestParam {

		/**
		 * Mode is a bit mask of the fields to return. MODE_ALL sets every bit and goes out as
		 * 4294967295 after the -1 rewrite in syncSendRequest.
		 */
		public static final int MODE_ALL = -1;
		public static final int MODE_DOWNLOAD_PROGRESS = 1 << 0;
		public static final int MODE_DOWNLOAD_SPEED = 1 << 1;
		public static final int MODE_FILE_PATH = 1 << 2;
		public static final int MODE_FILE_NAME = 1 << 3;
		public static final int MODE_STATUS = 1 << 4;
		public static final int MODE_PLAY_ADDRESS = 1 << 5;
		public static final int MODE_LAST_ERROR = 1 << 6;
		public static final int MODE_PROGRESS_FOR_UI = 1 << 7;

		/**
		 * 255 is bits 0 to 7 together (1+2+4+...+128), so it covers every mode above. 223 is 255
		 * minus 32, which is every mode except MODE_PLAY_ADDRESS.
		 */
		public static final int MODE_ALL_WITHOUT_FSP = 255;
		public static final int MODE_ALL_WITHOUT_FSP_PLAY_URL = 223;

		private static final long serialVersionUID = 3089282985887186964L;

		private int mode;
		/**
		 * Tasks to query, each named by infohash and file name; the no-argument query sends an
		 * empty list.
		 */
		private List<RequestQuery> infohash_list;

		public RequestParamQuery() {
			super();
		}

		public RequestParamQuery(int mode, List<RequestQuery> infohash_list) {
			super();
			this.setMode(mode);
			this.setInfohash_list(infohash_list);
		}

		public int getMode() {
			return mode;
		}

		public void setMode(int mode) {
			this.mode = mode;
		}

		public List<RequestQuery> getInfohash_list() {
			return infohash_list;
		}

		public void setInfohash_list(List<RequestQuery> infohash_list) {
			this.infohash_list = infohash_list;
		}
	}

	public static class RequestParamManage extends RequestParam {

		private static final long serialVersionUID = 566362713574108669L;
		/**
		 * Starts empty and is filled by the constructor, so the setter is only needed to replace
		 * the whole list.
		 */
		List<RequestParamSingleManage> manage_param_list = new ArrayList<RequestParamSingleManage>();

		/**
		 * Builds one single-manage entry per TaskManage, in list order. A null list throws
		 * NullPointerException from the loop.
		 */
		public RequestParamManage(List<TaskManage> manages) {
			for (TaskManage task : manages) {
				manage_param_list.add(new RequestParamSingleManage(task));
			}
		}

		public List<RequestParamSingleManage> getManage_param_list() {
			return manage_param_list;
		}

		public void setManage_param_list(
				List<RequestParamSingleManage> manage_param_list) {
			this.manage_param_list = manage_param_list;
		}

	}

	public static class RequestParamSingleManage implements Serializable {

		private static final long serialVersionUID = -2746010167951283983L;
		private String infohash;
		private int keyid;
		private String value;

		/**
		 * Copies the task ID into infohash, the manage code into keyid and the extra info into
		 * value, so the entry identifies its task by the task ID.
		 */
		public RequestParamSingleManage(TaskManage task) {
			super();
			this.setInfohash(task.getTaskID());
			this.setKeyid(task.getManageCode());
			this.setValue(task.getExtraInfo());
		}

		public String getInfohash() {
			return infohash;
		}

		public void setInfohash(String infohash) {
			this.infohash = infohash;
		}

		public int getKeyid() {
			return keyid;
		}

		public void setKeyid(int keyid) {
			this.keyid = keyid;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}

	public static class RequestParamConfig extends RequestParam {

		private static final long serialVersionUID = -1408618280308444081L;
		/**
		 * Key/value settings sent as one list of global parameters.
		 */
		private List<RequestConfig> global_param_list;

		public RequestParamConfig() {
			super();
		}

		public RequestParamConfig(List<RequestConfig> global_param_list) {
			super();
			this.setGlobal_param_list(global_param_list);
		}

		public List<RequestConfig> getGlobal_param_list() {
			return global_param_list;
		}

		public void setGlobal_param_list(List<RequestConfig> global_param_list) {
			this.global_param_list = global_param_list;
		}
	}

	public static class RequestParamMessage extends RequestParam {

		private static final long serialVersionUID = -7911912139508985378L;
		private String message;

		public RequestParamMessage() {
			super();
		}

		public RequestParamMessage(String message) {
			this.setMessage(message);
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}

	public static class RequestQuery implements Serializable {

		private static final long serialVersionUID = 4834917758943140202L;
		/**
		 * Infohash and file name pair that names one task in a query.
		 */
		private String infohash;
		private String file_name;

		public RequestQuery() {
			super();
		}

		public RequestQuery(String infohash, String file_name) {
			super();
			this.setInfohash(infohash);
			this.setFile_name(file_name);
		}

		public String getInfohash() {
			return infohash;
		}

		public void setInfohash(String infohash) {
			this.infohash = infohash;
		}

		public String getFile_name() {
			return file_name;
		}

		public void setFile_name(String file_name) {
			this.file_name = file_name;
		}
	}

	public static class RequestTask implements Serializable {

		/**
		 * Values for media_store_type, 0 or 1.
		 */
		public static final int MEDIA_STORE_TO_FILE = 0;
		public static final int MEDIA_STORE_TO_CATCH = 1;

		/**
		 * Values for task_type, 1 to 3.
		 */
		public static final int TASK_TYPE_MEDIA = 0x01;
		public static final int TASK_TYPE_LIVE = 0x02;
		public static final int TASK_TYPE_VIDEO = 0x03;

		private static final long serialVersionUID = 8509713815384758895L;

		private String task_id;
		private int task_type;
		private String url;
		private String file_name;
		private String checksum;
		private int media_store_type;
		/**
		 * Kept as long so values beyond the int range fit; task_size below is an int.
		 */
		private long available_memory;
		private int task_size;
		private String media_save_path;

		public String getTask_id() {
			return task_id;
		}

		public void setTask_id(String task_id) {
			this.task_id = task_id;
		}

		public int getTask_type() {
			return task_type;
		}

		public void setTask_type(int task_type) {
			this.task_type = task_type;
		}

		public String getChecksum() {
			return checksum;
		}

		public void setChecksum(String checksum) {
			this.checksum = checksum;
		}

		public String getFile_name() {
			return file_name;
		}

		public void setFile_name(String file_name) {
			this.file_name = file_name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getMedia_store_type() {
			return media_store_type;
		}

		public void setMedia_store_type(int media_store_type) {
			this.media_store_type = media_store_type;
		}

		public long getAvailable_memory() {
			return available_memory;
		}

		public void setAvailable_memory(long available_memory) {
			this.available_memory = available_memory;
		}

		public int getTask_size() {
			return task_size;
		}

		public void setTask_size(int task_size) {
			this.task_size = task_size;
		}

		public String getMedia_save_path() {
			return media_save_path;
		}

		public void setMedia_save_path(String media_save_path) {
			this.media_save_path = media_save_path;
		}

	}

	public static class RequestConfig implements Serializable {

		private static final long serialVersionUID = 4668698119293356508L;
		/**
		 * One global setting: keyid picks the setting and value carries it as text. A keyid of -1
		 * would go out as 4294967295 because of the rewrite in syncSendRequest.
		 */
		private int keyid;
		private String value;

		public RequestConfig() {
			super();
		}

		public RequestConfig(int keyid, String value) {
			super();
			this.setKeyid(keyid);
			this.setValue(value);
		}

		public int getKeyid() {
			return keyid;
		}

		public void setKeyid(int keyid) {
			this.keyid = keyid;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}
}
