/*
 * Holds the values attached to a playback report: entry, page, topic and recommendation-slot
 * identifiers, CP and program details, and play type, method and source. It also holds per-play
 * values such as playId, played length and progress-bar jump times. Every String field starts as
 * an empty string, the numbers at 0L and isCache at false, so a field that was never set reads as
 * a value rather than null. Values shared by every report sit in a nested CommonReportBean that
 * each instance creates. Every public field also has a getter and setter, and the five private
 * ones can be reached only through theirs.
 */
package tv.pelbevex.icntvplayersdk.report.bean;

/**
 *<p>
 * 描 述：神策播放上报公共信息·
 *</p>
 */

public class SensorsReportBean {

    /**
     * 入口ID
     */
    public String firstLevelPanelID = "";
    /**
     * 入口名称
     */
    public String firstLevelPanelName = "";
    /**
     * 页码
     */
    public String pageNumber = "";
    /**
     * 专题名称
     */
    public String topicName = "";
    /**
     * 专题ID
     */
    public String topicID = "";
    /**
     * 专题位置
     */
    public String topicPosition = "";
    /**
     * 推荐位代号
     */
    public String cellCode = "";
    /**
     * 推荐位位置
     */
    public String recommendPosition = "";
    /**
     * CP ID
     */
    public String cpID = "";
    /**
     * CP名称
     */
    public String cpName = "";

    /**
     * The program-set and program-group fields have no description. Like the rest, they are public
     * Strings that start empty and appear in toString. Their accessors come further down: the set
     * pair after cpName, the group pair after recommendPosition.
     */
    public String programSetID = "";

    public String programSetName = "";

    public String programGroupID = "";

    public String programGroupName = "";

    /**
     * 一级节目类型
     */
    public String firstLevelProgramType = "";
    /**
     * 二级节目类型
     */
    public String secondLevelProgramType = "";
    /**
     * 内容类型
     */
    public String contentType = "";
    /**
     * 播放类型
     */
    public String playType = "";
    /**
     * 播放方式
     */
    public String playMethod = "";
    /**
     * 节目时长
     */
    private long videoLengths = 0L;
    /**
     * 是否缓存播放
     */
    public boolean isCache = false;
    /**
     * 播放来源
     */
    public String playSource = "";

    /**
     * 专题ID
     */
    public String specialSubjectID = "";

    /**
     * 专题名称
     */
    public String specialSubjectName = "";

    /**
     * 首页列表标题ID
     */
    public String firstListTitleID = "";

    /**
     * 首页列表标题名称
     */
    public String firstListTitleNm = "";

    /**
     * 首页二级列表标题ID
     */
    public String secondListTitleID = "";

    /**
     * 首页二级列表标题名称
     */
    public String secondListTitleNm = "";

    /**
     * extend takes any text; nothing here parses or limits it, and toString prints it as stored.
     */
    public String extend = "";

    /**
     * 播放id
     */
    private String playId = "";

    /**
     * 实际播放时长
     */
    private long playLengths = 0L;

    /**
     * 跳转开始时间
     */
    private String fromProgressBarTime = "";

    /**
     * 跳转结束时间
     */
    private String toProgressBarTime = "";

    /**
     * videoLengths is private, so this getter and setVideoLengths are the only way in. It starts
     * at 0L, and nothing checks its sign or unit.
     */
    public long getVideoLengths() {
        return videoLengths;
    }

    public void setVideoLengths(long videoLengths) {
        this.videoLengths = videoLengths;
    }

    /**
     * Created eagerly with each SensorsReportBean, so getCommonReportBean returns a usable holder
     * with empty fields without any setup. Because CommonReportBean is an inner, non-static class,
     * this object keeps a hidden reference to the bean that created it.
     */
    public CommonReportBean commonReportBean = new CommonReportBean();

    public CommonReportBean getCommonReportBean() {
        return commonReportBean;
    }

    /**
     * Swaps in another holder by reference rather than copying its fields. Null is accepted here,
     * but toString calls commonReportBean.toString() unconditionally, so the field must be
     * non-null whenever the bean is printed.
     */
    public void setCommonReportBean(CommonReportBean commonReportBean) {
        this.commonReportBean = commonReportBean;
    }

    /**
     * The accessors from here down read or write the matching field directly, with no copying,
     * trimming or null checks. A null given to a setter is stored and later returned as null,
     * replacing the empty-string default.
     */
    public String getFirstLevelPanelID() {
        return firstLevelPanelID;
    }

    public void setFirstLevelPanelID(String firstLevelPanelID) {
        this.firstLevelPanelID = firstLevelPanelID;
    }

    public String getFirstLevelPanelName() {
        return firstLevelPanelName;
    }

    public void setFirstLevelPanelName(String firstLevelPanelName) {
        this.firstLevelPanelName = firstLevelPanelName;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicID() {
        return topicID;
    }

    public void setTopicID(String topicID) {
        this.topicID = topicID;
    }

    public String getTopicPosition() {
        return topicPosition;
    }

    public void setTopicPosition(String topicPosition) {
        this.topicPosition = topicPosition;
    }

    public String getCellCode() {
        return cellCode;
    }

    public void setCellCode(String cellCode) {
        this.cellCode = cellCode;
    }

    public String getRecommendPosition() {
        return recommendPosition;
    }

    public void setRecommendPosition(String recommendPosition) {
        this.recommendPosition = recommendPosition;
    }

    public String getProgramGroupID() {
        return programGroupID;
    }

    public void setProgramGroupID(String programGroupID) {
        this.programGroupID = programGroupID;
    }

    public String getProgramGroupName() {
        return programGroupName;
    }

    public void setProgramGroupName(String programGroupName) {
        this.programGroupName = programGroupName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getPlayMethod() {
        return playMethod;
    }

    public void setPlayMethod(String playMethod) {
        this.playMethod = playMethod;
    }

    /**
     * For the boolean field isCache, the getter is itself named isCache() and the setter is
     * setCache, following the JavaBeans boolean pattern. Both act on the same public field, so
     * setCache(true) is also seen by direct reads of the field.
     */
    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    public String getPlaySource() {
        return playSource;
    }

    public void setPlaySource(String playSource) {
        this.playSource = playSource;
    }

    public String getSpecialSubjectID() {
        return specialSubjectID;
    }

    public void setSpecialSubjectID(String specialSubjectID) {
        this.specialSubjectID = specialSubjectID;
    }

    public String getSpecialSubjectName() {
        return specialSubjectName;
    }

    public void setSpecialSubjectName(String specialSubjectName) {
        this.specialSubjectName = specialSubjectName;
    }

    public String getFirstListTitleID() {
        return firstListTitleID;
    }

    public void setFirstListTitleID(String firstListTitleID) {
        this.firstListTitleID = firstListTitleID;
    }

    public String getFirstListTitleNm() {
        return firstListTitleNm;
    }

    public void setFirstListTitleNm(String firstListTitleNm) {
        this.firstListTitleNm = firstListTitleNm;
    }

    public String getSecondListTitleID() {
        return secondListTitleID;
    }

    public void setSecondListTitleID(String secondListTitleID) {
        this.secondListTitleID = secondListTitleID;
    }

    public String getSecondListTitleNm() {
        return secondListTitleNm;
    }

    public void setSecondListTitleNm(String secondListTitleNm) {
        this.secondListTitleNm = secondListTitleNm;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getCpID() {
        return cpID;
    }

    public void setCpID(String cpID) {
        this.cpID = cpID;
    }

    public String getCpName() {
        return cpName;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public String getProgramSetID() {
        return programSetID;
    }

    public void setProgramSetID(String programSetID) {
        this.programSetID = programSetID;
    }

    public String getProgramSetName() {
        return programSetName;
    }

    public void setProgramSetName(String programSetName) {
        this.programSetName = programSetName;
    }

    public String getFirstLevelProgramType() {
        return firstLevelProgramType;
    }

    public void setFirstLevelProgramType(String firstLevelProgramType) {
        this.firstLevelProgramType = firstLevelProgramType;
    }

    public String getSecondLevelProgramType() {
        return secondLevelProgramType;
    }

    public void setSecondLevelProgramType(String secondLevelProgramType) {
        this.secondLevelProgramType = secondLevelProgramType;
    }

    public String getPlayType() {
        return playType;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    /**
     * playId is private and has no generated default: it stays "" until set, so a bean reused
     * across plays keeps the old id unless the caller replaces it.
     */
    public String getPlayId() {
        return playId;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    /**
     * playLengths is stored exactly as given; the bean neither adds to it nor converts it, so each
     * call overwrites the previous value.
     */
    public long getPlayLengths() {
        return playLengths;
    }

    public void setPlayLengths(long playLengths) {
        this.playLengths = playLengths;
    }

    /**
     * The progress-bar jump times are held as Strings rather than numbers, so the caller chooses
     * their format. SensorsReportUtils.timeFormat is one source of such text; for example, 90000
     * ms becomes "00:01:30".
     */
    public String getFromProgressBarTime() {
        return fromProgressBarTime;
    }

    public void setFromProgressBarTime(String fromProgressBarTime) {
        this.fromProgressBarTime = fromProgressBarTime;
    }

    public String getToProgressBarTime() {
        return toProgressBarTime;
    }

    public void setToProgressBarTime(String toProgressBarTime) {
        this.toProgressBarTime = toProgressBarTime;
    }

    /**
     * Concatenates the public fields in declaration order, prints isCache as true or false, and
     * ends with commonReportBean's own text. videoLengths, playId, playLengths and the two
     * progress-bar times are left out, so a logged dump cannot be used to check them.
     */
    @Override
    public String toString() {
        return "SensorsReportBean{"
                + "firstLevelPanelID='" + firstLevelPanelID + '\''
                + ", firstLevelPanelName='" + firstLevelPanelName + '\''
                + ", pageNumber='" + pageNumber + '\''
                + ", topicName='" + topicName + '\''
                + ", topicID='" + topicID + '\''
                + ", topicPosition='" + topicPosition + '\''
                + ", cellCode='" + cellCode + '\''
                + ", recommendPosition='" + recommendPosition + '\''
                + ", cpID='" + cpID + '\''
                + ", cpName='" + cpName + '\''
                + ", programSetID='" + programSetID + '\''
                + ", programSetName='" + programSetName + '\''
                + ", programGroupID='" + programGroupID + '\''
                + ", programGroupName='" + programGroupName + '\''
                + ", firstLevelProgramType='" + firstLevelProgramType + '\''
                + ", secondLevelProgramType='" + secondLevelProgramType + '\''
                + ", contentType='" + contentType + '\''
                + ", playType='" + playType + '\''
                + ", playMethod='" + playMethod + '\''
                + ", isCache='" + isCache + '\''
                + ", playSource='" + playSource + '\''
                + ", specialSubjectID='" + specialSubjectID + '\''
                + ", specialSubjectName='" + specialSubjectName + '\''
                + ", firstListTitleID='" + firstListTitleID + '\''
                + ", firstListTitleNm='" + firstListTitleNm + '\''
                + ", secondListTitleID='" + secondListTitleID + '\''
                + ", secondListTitleNm=" + secondListTitleNm
                + "', extend=" + extend
                + "', commonReportBean=" + commonReportBean.toString()
                + '}';
    }

    /**
     * Groups the app and device values common to every report, each a String that starts empty. As
     * a non-static inner class, it can only be created through an enclosing SensorsReportBean,
     * written outer.new CommonReportBean(). The commonReportBean field already does this for each
     * outer instance.
     */
    public class CommonReportBean {
        public String appKey = "";
        public String appKeyNm = "";
        public String channelCode = "";
        public String uuid = "";
        public String appVersion = "";
        public String macAddress = "";
        /**
         * macAddress_wire is independent of macAddress; nothing here fills one from the other or
         * checks the format of either value.
         */
        public String macAddress_wire = "";
        public String packageName = "";

        /**
         * Adds nothing beyond the field initializers, so a fresh holder has all eight fields set
         * to the empty string.
         */
        public CommonReportBean() {
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public String getAppKeyNm() {
            return appKeyNm;
        }

        public void setAppKeyNm(String appKeyNm) {
            this.appKeyNm = appKeyNm;
        }

        public String getChannelCode() {
            return channelCode;
        }

        public void setChannelCode(String channelCode) {
            this.channelCode = channelCode;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public String getMacAddress_wire() {
            return macAddress_wire;
        }

        public void setMacAddress_wire(String macAddress_wire) {
            this.macAddress_wire = macAddress_wire;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        /**
         * Prints the eight fields in declaration order. The outer toString embeds this text as its
         * last part, after commonReportBean=.
         */
        @Override
        public String toString() {
            return "CommonReportBean{"
                    + " appKey='" + appKey + '\''
                    + ", appKeyNm='" + appKeyNm + '\''
                    + ", channelCode='" + channelCode + '\''
                    + ", uuid='" + uuid + '\''
                    + ", appVersion='" + appVersion + '\''
                    + ", macAddress='" + macAddress
                    + ", macAddress_wire='" + macAddress_wire + '\''
                    + ", packageName='" + packageName + '\''
                    + '}';
        }
    }
}
