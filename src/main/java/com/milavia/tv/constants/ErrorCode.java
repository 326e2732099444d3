/*
 * Integer error codes for download tasks, kept as plain int constants that callers compare with
 * ==.
 */
package com.milavia.tv.constants;

/**
 * The values are not contiguous: 5, 7 to 9 and 11 to 16 are skipped. Don't treat them as a dense
 * range or use them as array indexes.
 */
public class ErrorCode {

    /**
     * 该任务已添加
     */
    public static final int TASK_EXIST = 1;

    /**
     *  磁盘空间不足
     */
    public static final int NOT_ENOUGH_DISK_SPACE = 2;

    /**
     * url播放地址错误
     */
    public static final int URL_ERROR = 3;

    /**
     * url播放缓冲区太小
     */
    public static final int URL_BUFFER_OVERFLOW = 4;

    /**
     * 传入参数非法
     */
    public static final int PARAMETER_INVALID = 6;


    /**
     * 创建空文件失败
     */
    public static final int CREATE_MEDIA_FILE_FAIL = 10;


    /**
     * 媒体文件存在
     */
    public static final int MEDIA_FILE_EXIST = 17;

}
