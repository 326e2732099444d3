package com.elvafen.hciptvbasic;

/**
 * The operator's addresses and channel. They are settings: a run may point them elsewhere before
 * the activities read them.
 */
public class CommonConstant {

    /** The H5 portal that MainActivity loads after the OTT login. */
    public static String INDEX_URL = "http://iptv.example.invalid/index.html";

    /** Channel id handed to the OTT SDK's init. */
    public static String CHANNEL_ID = "YOUR_CHANNEL_ID";

    /** The three agreement pages of the start screen. */
    public static String SOFTWARE_LICENSE_PROTOCOL_URL = "http://iptv.example.invalid/agreement/software.html";
    public static String PERSION_INFORMATION_PROTOCOL_URL = "http://iptv.example.invalid/agreement/personal.html";
    public static String THREE_PARTY_SDK_PROTOCOL_URL = "http://iptv.example.invalid/agreement/sdk.html";
}
