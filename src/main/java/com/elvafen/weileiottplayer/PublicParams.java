/*
 * Holds the credentials that OttLoginUtil.init passes to NewtvSdk, kept as mutable static fields.
 */
package com.elvafen.weileiottplayer;

public class PublicParams {

    public static String APPKEY = "YOUR_APP_KEY";
    public static String CHANNELID = "YOUR_CHANNEL_ID";
    public static String APPSecret = "YOUR_APP_SECRET";
    public static String DEVICEID = "";
}
