package com.milavia.tv;

/**
 * Plain mutable ints rather than final constants, so any caller can reassign them. Error code 5 is
 * not defined here, and status and manage codes overlap in value, so they are told apart only by
 * context.
 */
public class P2PConstants {

	/** 表示任务发生和添加之前的相同错误 **/
	public static int ERR_TASK_EXIST = 1;
	/** 表示任务磁盘空间不足 **/
	public static int ERR_NOT_ENOUGH_DISK_SPACE = 2;
	/** 当前URL地址的解析获取失败 **/
	public static int ERR_URL_ERROR = 3;
	/** 当前URL地址的长度超出限制 **/
	public static int ERR_URL_BUFFER_OVERFLOW = 4;
	
	/** 添加任务时,参数无效 **/
	public static int ERR_PARAMETER_INVALID = 6;
	/** 添加任务时,创建文件夹失败 **/
	public static int ERR_CREATE_MEDIA_FILE_FAIL = 7;
	
	/**
	 * 表示等待状态
	 */
	public static int STATUS_WATING = 0;

	/**
	 * 表示下载中
	 */
	public static int STATUS_DOWNLOADING = 1;

	/**
	 * 表示暂停中
	 */
	public static int STATUS_PAUSED = 2;

	/**
	 * 表示已完成
	 */
	public static int STATUS_FINISHED = 3;

	/**
	 * 表示错误
	 */
	public static int STATUS_ERROR = -1;

	/**
	 * 开始任务0
	 */
	public static int MANAGE_START = 0;

	/**
	 * 暂停任务1
	 */
	public static int MANAGE_PAUSE = 1;

	/**
	 * 删除任务2
	 */
	public static int MANAGE_DEL = 2;

	/**
	 * 更新任务URL3
	 */
	public static int MAMAGE_UPDATE_URL = 3;
}
