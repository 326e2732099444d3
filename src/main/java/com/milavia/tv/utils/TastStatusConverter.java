package com.milavia.tv.utils;

import com.obrilor.video.mobile.api.FSNativeResponse;

public class TastStatusConverter {

    // 将底层任务查询结果转换为状态码: -1 出错, 3 完成, 1/2 对应底层状态 1281/1282, 其余为 0
    static public int convertTastStatus(FSNativeResponse.ResponseQuery curResponseQuery) {
        int desStatus = 0;
        if (curResponseQuery.getCdn_error_code() != 0 || curResponseQuery.getInner_error() != 0) {
            desStatus = -1;
        } else if (curResponseQuery.getDownload_progress() == 1000) {
            desStatus = 3;
        } else {
            switch (curResponseQuery.getTask_status()) {
                case 1281:
                    desStatus = 1;
                    break;
                case 1282:
                    desStatus = 2;
                    break;
            }
        }
        return desStatus;
    }
}
