/*
 * Maps a native task query response to the app's task status code, checking errors first, then
 * completion, then the native state.
 */
package com.milavia.tv.utils;

import com.milavia.tv.constants.TaskStatus;
import com.obrilor.video.mobile.api.FSNativeResponse;

public class TastStatusConverter {

    // 将底层任务查询结果转换为状态码: -1 出错, 3 完成, 1/2 对应底层状态 1281/1282, 其余为 0
    static public int convertTastStatus(FSNativeResponse.ResponseQuery curResponseQuery) {
        int desStatus = TaskStatus.STATUS_WATING;
        if (curResponseQuery.getCdn_error_code() != 0 || curResponseQuery.getInner_error() != 0) {
            desStatus = TaskStatus.STATUS_ERROR;
        } else if (curResponseQuery.getDownload_progress() == 1000) {
            desStatus = TaskStatus.STATUS_FINISHED;
        } else {
            // Any other native state keeps the waiting default.
            switch (curResponseQuery.getTask_status()) {
                case FSNativeResponse.ResponseQuery.TASK_STATUS_DOWN:
                    desStatus = TaskStatus.STATUS_DOWNLOADING;
                    break;
                case FSNativeResponse.ResponseQuery.TASK_STATUS_STOP:
                    desStatus = TaskStatus.STATUS_PAUSED;
                    break;
            }
        }
        return desStatus;
    }
}
