package com.elvafen.core.util;

public class Judge {
    /**
     * 判断url去掉http://后是否包含路径，不包含则认为是纯ip
     */
    public static boolean isPureIp(String url){

        String data = url.replace("http://","");
        return !data.contains("/");
    }
}
