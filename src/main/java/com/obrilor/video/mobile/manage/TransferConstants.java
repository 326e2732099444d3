/*
 * Holds the integer codes and enums exchanged with the download layer: command ids, device types,
 * config keys and values, network types, task-management actions, command levels and task states.
 * The enums carry an explicit code that can differ from their ordinal, so the code field, not
 * ordinal(), is the value that carries meaning.
 */
package com.obrilor.video.mobile.manage;

public class TransferConstants {

    public static final long UPDATE_INTERVAL = 1500L;

    /**
     * 请求类型
     */
    public static final int CMDID_INITIALIZE = 101;// 下载sdk初始化
    public static final int CMDID_DOWNLOADLIVE = 102;// 直播
    public static final int CMDID_PLAYLIVE = 103;
    public static final int CMDID_DOWNLOADVIRTUAL = 104;// 点播
    public static final int CMDID_PLAYVIRTUAL = 105;
    public static final int CMDID_DOWNLOADHTTP = 106;// 普通http
    public static final int CMDID_PLAYHTTP = 107;
    public static final int CMDID_SETNETTYPE = 108;// 网络类型
    public static final int CMDID_SENDMESSAGE = 109;// 其他信令
    public static final int CMDID_QUERY = 110;// 信息查询

    public static final int CMDID_PROGRESS = 111;// 定时更新进度

    public static final int CMDID_MANAGE = 112;// 暂停、恢复、删除任务等
    public static final int CMDID_GLOBAL = 113;// 全局设置，包括全局下载速度限制，全局上传速度限制，全局最大下载任务数，网络类型等
    public static final int CMDID_COMPLETE = 114;// 任务完整性检测

    /**
     * 设备类型
     */
    public static final int APAD_APP = 200; // apad设备
    public static final int APHONE_APP = 199; // 手机设备

    /*
     * 配置项目key
     */
    public static enum ConfigKey {
        /**
         * Codes 5 to 8 are not used here, so APP_STATE has ordinal 5 but code 9.
         */
        DOWNLOADSPEED_MAX(0, "全局最大下载速度(B/s)，0表示不限速"),
        UPLOADSPEED_MAX(1, "全局最大上传速度(B/s)，0表示不限速"),
        DOWNLOADCOUNT_MAX(2, "最大下载任务个数"),
        NETWORK(3, "设置网络类型（0：未知类型；1：联网wifi；2：联网3G；3：断网，网络不可达；-1：断网，未知原因）"),
        IP(4, "设置网络IP"),
        APP_STATE(9, "设置APP状态");
        ConfigKey(int c, String d) {
            code = c;
            desc = d;
        }

        public int code;
        public String desc;
    }

    /**
     * 网络类型
     */
    public static enum NetWorkType {
        UNKNOWN(0, "未知类型"),
        WIFI(1, "联网wifi"),
        MOBILE(2, "联网3G"),
        UNREACHABLE(3, "断网,网络不可达"),
        /**
         * OFF_UNKNOWN is last, with ordinal 4, yet its code is -1, so finding a constant by code
         * means scanning the values rather than indexing the array.
         */
        OFF_UNKNOWN(-1, "断网,未知原因");
        NetWorkType(int c, String d) {
            code = c;
            desc = d;
        }

        public int code;
        public String desc;
    }

    /*
     * 配置值
     */
    public static class ConfigValues {
        /**
         * UPLOADSPEED_MAX and APP_EXIT share the value 0, so a value alone does not tell which key
         * it belongs to.
         */
        public static final int UPLOADSPEED_MAX = 0; // 全局最大上传速度
        public static final int APP_STARTED = 1; //APP打开状态
        public static final int APP_EXIT = 0; //APP退出状态
    }

    // 下载
    public static enum TaskManageKey {
        /**
         * Codes run from 1 to 7, each one above its ordinal.
         */
        STARTDOWNLOAD(1, "开始下载"),
        STOPDOWNLOAD(2, "停止下载"),
        INTEGRITY(3, "检查任务完整度"),
        DELTASK(4, "删除任务保留文件"),
        DELTASKANDFILE(5, "删除任务和文件"),
        STARTPLAY(6, "开始播放"),
        STOPPLAY(7, "停止播放");
        TaskManageKey(int c, String d) {
            code = c;
            desc = d;
        }

        public int code;
        public String desc;
    }

    public static void debug_log(String log) {
    }

    /*
	 * FSSDK cmd level
	 */
    public static final int CMDLEVEL_BASE = 1; // 普通级别
    /**
     * Numeric order does not match rank: HIGH 2, MIDDLE 3 and LOW 4 rise as priority falls, but
     * BASE, the ordinary level, is 1.
     */
    public static final int CMDLEVEL_HIGH = 2; // 高级别（查询/暂停）
    public static final int CMDLEVEL_MIDDLE = 3; // 中级别 （开始）
    public static final int CMDLEVEL_LOW = 4; // 低级别 （进度）

    public static enum TaskState {
        /**
         * TaskState has no explicit codes, so only its name and ordinal identify a state, and
         * inserting a constant shifts the ordinals of every constant after it.
         */
        NO_USER_PAUSE, // 未人为控制暂停
        COMPLETE, // 完成
        DOWNLOADING, // 下载中
        PAUSE, // 人为暂停
        WAITING, // 等待下载
        INIT, // 任务初始化
        DELETE, // 任务删除
        PAUSEONSPEED
        // 下载失效提示
    }
}
