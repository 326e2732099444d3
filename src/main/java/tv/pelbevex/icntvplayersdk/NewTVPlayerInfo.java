/*
 * Holds the parameters of one playback session (ids, content ids, URLs, price, start position, ad,
 * P2P and offline flags, plus attached login, auth and report beans) and carries them between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in exactly the same order and with the same types, because a Parcel is read back in
 * sequence with no field names. A new field therefore has to go in at the same position in both.
 * The login, auth and sensors report beans are not parcelled, so a copy made through CREATOR has
 * them null. The two content-id setters ignore null or empty input, so those fields keep their ""
 * default.
 */
package tv.pelbevex.icntvplayersdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import tv.pelbevex.icntvplayersdk.authentication.AuthRequestBean;
import tv.pelbevex.icntvplayersdk.authentication.LoginRequestBean;
import tv.pelbevex.icntvplayersdk.authentication.LoginResultBean;
import tv.pelbevex.icntvplayersdk.report.bean.SensorsReportBean;

/**
 * Class for player params manage.
 */
public class NewTVPlayerInfo implements Parcelable {

    //player type
    public int playType;
    //device id
    public String deviceId;
    //app key
    public String appKey;
    //channel id
    public String channeId;
    //the column id
    public String columnId;
    //the series content id
    String seriesContentID = "";
    //the program content id
    String programContentID = "";
    //the price for program
    float price;
    //resolution
    String resolution;
    //the media duration
    public int duration;
    //extend data
    String extend;
    //the play url
    public String playUrl;
    //start position
    public int startPosition;

    /**
     * Android finds this factory by name when unmarshalling; createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Creator<NewTVPlayerInfo> CREATOR = new Creator<NewTVPlayerInfo>() {
        @Override
        public NewTVPlayerInfo createFromParcel(Parcel in) {
            return new NewTVPlayerInfo(in);
        }

        @Override
        public NewTVPlayerInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new NewTVPlayerInfo[size];
        }
    };

    //the cdn dispatch url
    public String cdnDispathURl;
    //the dynamic key url
    public String dynamicKeyUrl;
    public String uuid;
    public String dhDecryption;

    //the flag for ad requesting
    private boolean requestAd = false;
    //the flag for p2p using
    private boolean usingP2P = true;

    //是否是离线下载播放模式
    private boolean isLocalPlayMode = false;


    /**
     * Leaves each field at its initializer: both content ids "", usingP2P true, requestAd and
     * offline mode false, and everything else null or 0.
     */
    public NewTVPlayerInfo() {

    }

    public boolean isLocalPlayMode() {
        return isLocalPlayMode;
    }

    public void setLocalPlayMode(boolean localPlayMode) {
        isLocalPlayMode = localPlayMode;
    }

    public LoginResultBean getLoginResultBean() {
        return mLoginResultBean;
    }

    public void setLoginResultBean(LoginResultBean loginResultBean) {
        mLoginResultBean = loginResultBean;
    }

    /**
     * Only the getter and setter touch this bean; it is neither parcelled nor printed by toString.
     */
    private LoginResultBean mLoginResultBean;

    public LoginRequestBean getLoginRequestBean() {
        return mLoginRequestBean;
    }

    public void setLoginRequestBean(LoginRequestBean loginRequestBean) {
        mLoginRequestBean = loginRequestBean;
    }

    private LoginRequestBean mLoginRequestBean;

    private AuthRequestBean mAuthRequestBean;

    public AuthRequestBean getAuthRequestBean() {
        return mAuthRequestBean;
    }

    public void setAuthRequestBean(AuthRequestBean authRequestBean) {
        mAuthRequestBean = authRequestBean;
    }

    public SensorsReportBean getSensorsReportBean() {
        return mSensorsReportBean;
    }

    public void setSensorsReportBean(SensorsReportBean sensorsReportBean) {
        mSensorsReportBean = sensorsReportBean;
        // String.valueOf makes a null argument log as "null" instead of throwing.
        Log.i("Params:", String.valueOf(sensorsReportBean));
    }

    private SensorsReportBean mSensorsReportBean;

    //the ad mode
    private int adModel ;


    /**
     * Reads back in writeToParcel's order; for example, price is the eighth value and the first
     * float, right after dynamicKeyUrl. If either side changes order alone, values land in the
     * wrong fields or reads run past the data. Each flag comes from one byte, and any nonzero byte
     * means true.
     */
    public NewTVPlayerInfo(Parcel in) {
        deviceId = in.readString();
        appKey = in.readString();
        channeId = in.readString();
        uuid = in.readString();
        columnId = in.readString();
        cdnDispathURl = in.readString();
        dynamicKeyUrl = in.readString();
        price = in.readFloat();
        resolution = in.readString();
        // Assigned directly, so the setter's empty check does not apply to parcelled values.
        seriesContentID = in.readString();
        programContentID = in.readString();
        extend = in.readString();
        duration = in.readInt();
        playUrl = in.readString();
        playType = in.readInt();
        startPosition = in.readInt();
        dhDecryption = in.readString();
        adModel = in.readInt();
        requestAd = (in.readByte() != 0);
        usingP2P = (in.readByte() != 0);
        isLocalPlayMode = (in.readByte() != 0);
    }

    /**
     * usingP2P starts true, so P2P stays on unless a caller turns it off.
     */
    public boolean isUsingP2P() {
        return usingP2P;
    }

    public void setUsingP2P(boolean usingP2P) {
        this.usingP2P = usingP2P;
    }

    public boolean isRequestAd() {
        return requestAd;
    }

    public void setRequestAd(boolean requestAd) {
        this.requestAd = requestAd;
    }

    public int getAdModel() {
        return adModel;
    }

    public void setAdModel(int adModel) {
        this.adModel = adModel;
    }

    public String getDhDecryption() {
        return dhDecryption;
    }

    public void setDhDecryption(String dhDecryption) {
        this.dhDecryption = dhDecryption;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * This getter/setter pair and getCdnDispathURl/setCdnDispathURl read and write the same field,
     * so either pair can be used.
     */
    public String getCdnDispatchURl() {
        return cdnDispathURl;
    }

    public void setCdnDispatchURl(String cdnDispatchURl) {
        this.cdnDispathURl = cdnDispatchURl;
    }

    public String getDynamicKeyUrl() {
        return dynamicKeyUrl;
    }

    public void setDynamicKeyUrl(String dynamicKeyUrl) {
        this.dynamicKeyUrl = dynamicKeyUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChanneId() {
        return channeId;
    }

    public void setChanneId(String channeId) {
        this.channeId = channeId;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getSeriesContentID() {
        return seriesContentID;
    }

    public void setSeriesContentID(String seriesContentID) {
        // TextUtils.isEmpty is true for both null and "". After setting "abc", a call with "" or
        // null still leaves "abc", so this setter cannot clear the value.
        if (!TextUtils.isEmpty(seriesContentID)) {
            this.seriesContentID = seriesContentID;
        }
    }

    public String getProgramContentID() {
        return programContentID;
    }

    public void setProgramContentID(String programContentID) {
        // Same rule as the series id: null or "" keeps the previous value.
        if (!TextUtils.isEmpty(programContentID)) {
            this.programContentID = programContentID;
        }
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getCdnDispathURl() {
        return cdnDispathURl;
    }

    public void setCdnDispathURl(String cdnDispathURl) {
        this.cdnDispathURl = cdnDispathURl;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    @Override
    public String toString() {
        // Prints the parcelled strings and numbers, but not adModel, the three flags or the
        // attached beans.
        return "NewTVPlayerInfo{" +
                "playType=" + playType +
                ", deviceId='" + deviceId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", channeId='" + channeId + '\'' +
                ", columnId='" + columnId + '\'' +
                ", seriesContentID='" + seriesContentID + '\'' +
                ", programContentID" + programContentID + '\'' +
                ", price=" + price +
                ", resolution=" + resolution +
                ", duration=" + duration +
                ", extend='" + extend + '\'' +
                ", playUrl='" + playUrl + '\'' +
                ", startPosition=" + startPosition +
                ", cdnDispathURl='" + cdnDispathURl + '\'' +
                ", dynamicKeyUrl='" + dynamicKeyUrl + '\'' +
                ", uuid='" + uuid + '\'' +
                ", dhDecryption='" + dhDecryption + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract with the Parcel constructor: seventeen string, float and
        // int values, then adModel, then the three flag bytes.
        dest.writeString(deviceId);
        dest.writeString(appKey);
        dest.writeString(channeId);
        dest.writeString(uuid);
        dest.writeString(columnId);
        dest.writeString(cdnDispathURl);
        dest.writeString(dynamicKeyUrl);
        dest.writeFloat(price);
        dest.writeString(resolution);
        dest.writeString(seriesContentID);
        dest.writeString(programContentID);
        dest.writeString(extend);
        dest.writeInt(duration);
        dest.writeString(playUrl);
        dest.writeInt(playType);
        dest.writeInt(startPosition);
        dest.writeString(dhDecryption);
        dest.writeInt(adModel);
        // Each boolean is written as a single byte, 1 or 0, which the constructor reads back with
        // a nonzero test.
        dest.writeByte((byte) (requestAd ? 1 : 0));
        dest.writeByte((byte) (usingP2P ? 1 : 0));
        dest.writeByte((byte) (isLocalPlayMode ? 1 : 0));
    }
}
