package tv.pelbevex.icntvplayersdk.proxy;

/**
 * Process-wide settings that CDNScheduler, HotlinkProtector and TimeUpdater read on each request.
 * The fields are not volatile, so a value set on one thread may not be seen at once by another.
 */
public class Configuration {
    private String mDynamicKeyUrl;
    private String mHotlinkKey;
    private static Configuration mInstance = null;
    private String mCdnDispatchUrl;
    private String mAppKey;
    private String mChannelId;
    private String mTimeUrl;

    public static Configuration getInstance() {
        if (mInstance == null) {
            synchronized (Configuration.class) {
                if (mInstance == null) {
                    mInstance = new Configuration();
                }
            }
        }
        return mInstance;
    }

    private Configuration(){}

    public String getDynamicKeyUrl() {
        return mDynamicKeyUrl;
    }

    public void setDynamicKeyUrl(final String dynamicKeyUrl) {
        mDynamicKeyUrl = dynamicKeyUrl;
    }

    public String getHotlinkKey() {
        return mHotlinkKey;
    }

    public void setHotlinkKey(final String hotlinkKey) {
        mHotlinkKey = hotlinkKey;
    }

    /**
     * If this is null or empty, CDNScheduler uses its default dispatch URL.
     */
    public String getCdnDispatchUrl() {
        return mCdnDispatchUrl;
    }

    public void setCdnDispatchUrl(final String cdnDispatchUrl) {
        mCdnDispatchUrl = cdnDispatchUrl;
    }

    /**
     * Put into request URLs as it stands, with no URL encoding. A null value appears as the text
     * "null".
     */
    public String getAppKey() {
        return mAppKey;
    }

    public void setAppKey(final String appKey) {
        mAppKey = appKey;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(final String channelId) {
        mChannelId = channelId;
    }

    /**
     * The clock server TimeUpdater asks. If this is null or empty, TimeUpdater uses its default.
     */
    public String getTimeUrl() {
        return mTimeUrl;
    }

    public void setTimeUrl(final String timeUrl) {
        mTimeUrl = timeUrl;
    }
}
