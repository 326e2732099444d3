/*
 * Wraps the NewtvSdk singleton. init() sets relink, network timeout and retry options before the
 * SDK's own init with the keys from PublicParams, and ottLogin() returns the device login result.
 * uploadEnter() and uploadExit() send event 88 and block until the upload is done.
 */
package com.elvafen.weileiottplayer;

import android.content.Context;

import tv.newtv.ottsdk.NewtvSdk;

public class OttLoginUtil {

    public static int init(Context context) {
        NewtvSdk.getInstance().initRelink(context);
        //        ott-登录-设置超时时间
        NewtvSdk.getInstance().setData("NET_TIME_OUT", "10");
        NewtvSdk.getInstance().setData("NET_RETRY_TIMES", "5");
        NewtvSdk.getInstance().setData("LOGIN_RETRY_TIMES", "2");
        // Returns the SDK's status code, which OttLoginInitThread treats as a failure when it is
        // nonzero.
        return NewtvSdk.getInstance().init(context, PublicParams.APPKEY, PublicParams.CHANNELID, PublicParams.APPSecret, "");
    }

    public static String ottLogin() {
        return NewtvSdk.getInstance().getLoginObj().deviceLogin(0);
    }

    //上报
    public static void uploadEnter(){
        //应用启动
        NewtvSdk.getInstance().getLogObj().logUpload(88, String.format("0,%s", "1.3.1"));

        NewtvSdk.getInstance().getLogObj().logWait();//主进程通过logWait()保证日志上报完成后，才继续往下执行。
    }

    public static void uploadExit(){
        //退出
        NewtvSdk.getInstance().getLogObj().logUpload(88, "1");
        NewtvSdk.getInstance().getLogObj().logWait();//主进程通过logWait()保证日志上报完成后，才继续往下执行。
    }
}
