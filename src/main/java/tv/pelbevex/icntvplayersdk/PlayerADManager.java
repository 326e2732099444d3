/*
 * Builds the ad schedule for one playback and hands it to a player. requestADInfo picks a
 * comma-joined list of ad slot names from the play type and ad mode, fetches a response string
 * from AdPlugin, and passes the parsed entries to parseADResponseData, which fills a map of
 * per-slot lists. Each video material gets its path swapped for a URL from dealUrlByVDS, which
 * goes through VideoDataService and uses a locally cached copy from the plugin when there is one.
 * buildMediaSource then gives a player its pre-roll, live pre-roll, mid-roll and post-roll
 * entries, then its main URL. The singleton's player info, map and duration totals are shared by
 * all calls, so each request replaces what the one before it left.
 */
package tv.pelbevex.icntvplayersdk;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.pelbevex.icntvplayersdk.been.FlipADInfo;
import tv.pelbevex.icntvplayersdk.been.FloatADInfo;
import tv.pelbevex.icntvplayersdk.been.MaterialInfo;
import tv.pelbevex.icntvplayersdk.been.PlayerAdInfo;
import tv.pelbevex.icntvplayersdk.been.PlayerAdInfos;
import tv.pelbevex.icntvplayersdk.playerutils.JsonParseUtils;
import tv.pelbevex.icntvplayersdk.plugin.AdPlugin;
import tv.pelbevex.vds.VideoDataService;

class PlayerADManager {

    private static final String TAG = PlayerADManager.class.getSimpleName();

    /**
     * 前广告
     */
    public static final String AD_Type_before = "before";
    /**
     * 暂停广告
     */
    public static final String AD_Type_pause = "pause";
    /**
     * 中广告
     */
    public static final String AD_Type_middle = "middle";
    /**
     * 后广告
     */
    public static final String AD_Type_after = "after";
    /**
     * 浮层广告
     */
    public static final String AD_Type_float = "float";
    /**
     * 缓冲广告
     */
    public static final String AD_Type_buffer = "buffer";

    /**
     * 直播前广告
     */
    public static final String AD_Type_before_live = "before_live";

    /**
     * 轮播前广告
     */
    public static final String AD_Type_before_carousel = "carousel_before";

    /**
     * 小翻转广告
     */
    public static final String AD_Type_flip = "flip";

    /**
     * Material type values. Duration totals and the video/image split in buildMediaSource need an
     * exact, case-sensitive match. URL rewriting and the pause, float and flip filters match
     * without regard to case.
     */
    private final String AD_FLAG_VIDEO = "video";
    private final String AD_FLAG_IMAGE = "image";

    /**
     * 插件SDK
     */
    private AdPlugin mADSdk;

    /**
     * 播放信息
     */
    private NewTVPlayerInfo mNewTVPlayerInfo;

    /**
     * 存放所有广告
     */
    private Map<String, Object> mAdInfoDatasMap;

    /**
     * 前贴片广告总时长
     */
    private int beforeAdDurationTotal = 0;

    /**
     * 中插广告总时长
     */
    private int middleAdDurationTotal = 0;

    /**
     * 后贴片广告总时长
     */
    private int postAdDurationTotal = 0;

    /**
     * 前广告类型
     */
    private String mBeforeADType;


    /**
     * Used only by reportToADSystem. With two threads, at most two report calls run at the same
     * time, and later ones wait in the pool's queue.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(2);

    /**
     * volatile makes the instance written inside the lock in getInstance visible, fully built, to
     * threads that read it outside the lock.
     */
    private static volatile PlayerADManager mInstance;

    /**
     * Every plugin call below goes through this one reference and is skipped when it is null.
     */
    private PlayerADManager() {
        mADSdk = AdPlugin.getInstance();
    }

    /**
     * This is lazy double-checked initialization on a volatile field, and there is a single
     * instance per process.
     */
    public static PlayerADManager getInstance() {
        if(mInstance == null) {
            synchronized (PlayerADManager.class) {
                // The second check inside the lock means two threads that both saw null at the
                // first check still build only one instance.
                if(mInstance == null) {
                    mInstance = new PlayerADManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 请求广告信息
     */
    public Map<String, Object> requestADInfo(NewTVPlayerInfo newTVPlayerInfo) {
        // Returns null, not an empty map, when there is no player info or ads are off. In both
        // cases the player info and map stored by the previous request stay as they were.
        Log.i(TAG, "requestADInfo: newTVPlayerInfo");
        String data = null;
        if(newTVPlayerInfo == null) {
            Log.i(TAG, "requestADInfo: newTVPlayerInfo==null");
            return null;
        }

        if(!newTVPlayerInfo.isRequestAd()) {
            Log.i(TAG, "requestADInfo: newTVPlayerInfo.isRequestAd is false");
            return null;
        }
        // Must be stored before parsing, because parseADResponseData reads the play type from it
        // and dealUrlByVDS reads getDhDecryption from it.
        this.mNewTVPlayerInfo = newTVPlayerInfo;
        // A map of its own for each request, so no earlier content's ads are left in it.
        mAdInfoDatasMap = new HashMap<>();
        // 根据广告模式和视频播放类型（点播/直播）拼接不同的广告类型

        String adType = AD_Type_float;
        // For play type 0: mode 0 asks for "before,after,buffer,float,middle,pause", mode 1 drops
        // before, mode 3 also drops after, mode 2 asks only "float,pause" and mode 4 asks
        // "carousel_before,float". Any other mode passes a null adType to getAD.
        int adModel = newTVPlayerInfo.getAdModel();
        int playType = newTVPlayerInfo.getPlayType();
        if(playType == 0) {// 点播
            if(adModel == 0) {
                // Only modes 0 and 4 assign mBeforeADType. Every other mode leaves it as it was.
                mBeforeADType = AD_Type_before;
                adType = mBeforeADType + "," + AD_Type_after + "," + AD_Type_buffer + "," +
                        AD_Type_float + "," + AD_Type_middle + "," + AD_Type_pause;
            } else if(adModel == 1) {
                adType = AD_Type_after + "," + AD_Type_buffer + "," + AD_Type_float +
                        "," + AD_Type_middle + "," + AD_Type_pause;
            } else if(adModel == 3) {
                adType = AD_Type_buffer + "," + AD_Type_float +
                        "," + AD_Type_middle + "," + AD_Type_pause;
            } else if(adModel == 4) {
                mBeforeADType = AD_Type_before_carousel;
                adType = mBeforeADType + "," + AD_Type_float;
            } else if(adModel == 2) {
                adType = AD_Type_float + "," + AD_Type_pause;
            } else {
                adType = null;
            }
            Log.i(TAG, "vod adType = " + adType);
        } else if(newTVPlayerInfo.getPlayType() == 1) {// 直播
            if(adModel == 0) {
                adType = AD_Type_before_live + "," + AD_Type_float;
            } else if(adModel == 4) {
                mBeforeADType = AD_Type_before_carousel;
                adType = mBeforeADType + "," + AD_Type_float;
            }
        } else {
            // A play type other than 0 or 1 returns the empty map without requesting anything.
            return mAdInfoDatasMap;
        }
        Log.i(TAG, "Request adType=" + adType);
        // getAD returns the response string directly, so this method runs on whatever thread calls
        // requestADInfo. The duration is divided by 1000 with integer division, so 125500 becomes
        // "125".
        if(mADSdk != null) {
            data = mADSdk.getAD(adType, newTVPlayerInfo.getColumnId(), newTVPlayerInfo.getSeriesContentID(), ""
                    , "" + newTVPlayerInfo.getDuration() / 1000, newTVPlayerInfo.getExtend());
        }
        // An empty or null response leaves the map empty.
        if(data == null || TextUtils.isEmpty(data)) {
            Log.i(TAG, "requestADInfoAsync result is null");
        } else {
            Log.i(TAG, "requestADInfoAsync data=" + data);
            // 解析广告
            List<PlayerAdInfos> dataAd = JsonParseUtils.parseAdInfo(data);
            // If parsing gives null or an empty list, parseADResponseData returns at once and the
            // fresh empty map is returned.
            parseADResponseData(dataAd);
        }

        // Returns the same map object stored in mAdInfoDatasMap. buildMediaSource later compares
        // it by identity with the player's mPlayerInfoMap.
        return mAdInfoDatasMap;
    }

    /**
     * Queues one report with the plugin. location is sent as its decimal string and extend is
     * passed on unchanged.
     */
    public void reportToADSystem(final String mid, final String aid, final String mtid, final int location, final String extend) {
        Log.i(TAG, "reportToADSystem: mid=" + mid + " aid=" + aid + " mtid=" + mtid);
        // Reports run on a two-thread pool, so their order is not guaranteed. The content IDs are
        // those of the player info current when the task is queued, not of a later request.
        final NewTVPlayerInfo playerInfo = mNewTVPlayerInfo;
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if(mADSdk != null) {
                    // The series and program content IDs come from the player info captured when
                    // the task was queued.
                    mADSdk.report(mid, aid, mtid, playerInfo.getSeriesContentID(), playerInfo.getProgramContentID(),
                            String.valueOf(location), extend);
                }
            }
        });
    }

    /**
     * 将广告和正片添加到播放器
     */
    public MediaSource buildMediaSource(NewTVBasePlayer newTVBasePlayer) {
        // This needs requestADInfo to have stored player info first. The player is fed pre-roll,
        // live pre-roll, mid-roll and post-roll ads, and only then the main source. The method
        // always returns null; its work is the calls on newTVBasePlayer.
        // Only the ads of this player's own request: none when its ads are off or it plays in local
        // mode, where it requested nothing.
        if(mNewTVPlayerInfo == null || mAdInfoDatasMap != newTVBasePlayer.mPlayerInfoMap) return null;
        // A null map gets this far only when the player's map is null too. Then nothing is added,
        // not even the main source.
        if(mAdInfoDatasMap != null) {
            Log.i(TAG, "buildMediaSource: mAdInfoDatasMap != null");
            // These unchecked casts rely on parseADResponseData storing List<BeforeInfo> under
            // before and before_live, List<MiddleInfo> under middle and List<AfterInfo> under
            // after. Any other element type throws ClassCastException when an element is read.
            List<BeforeInfo> beforeInfos = (List<BeforeInfo>)mAdInfoDatasMap.get(AD_Type_before);
            if(beforeInfos != null && beforeInfos.size() > 0) {
                for(int i = 0; i < beforeInfos.size(); i++) {
                    BeforeInfo beforeInfo = beforeInfos.get(i);
                    // Only an exact "video" goes to addPreAd. Every other type, such as "image" or
                    // "VIDEO", goes to addPreImageAd.
                    if(beforeInfo.materialInfo.m_type.equals(AD_FLAG_VIDEO)) { //视频广告
                        //往播放器中添加前贴片 视频广告
                        newTVBasePlayer.addPreAd(beforeInfo);
                    } else {
                        //往播放器中添加前贴片 图文广告
                        newTVBasePlayer.addPreImageAd(beforeInfo);
                    }
                }
            }

            // Live pre-roll uses the same two calls after the on-demand pre-roll, so if both keys
            // held lists they would be queued one after the other. Carousel ads land under one of
            // these two keys, chosen by play type.
            List<BeforeInfo> beforeLiveInfos = (List<BeforeInfo>)mAdInfoDatasMap.get(AD_Type_before_live);
            if(beforeLiveInfos != null && beforeLiveInfos.size() > 0) {
                for(int i = 0; i < beforeLiveInfos.size(); i++) {
                    BeforeInfo beforeInfo = beforeLiveInfos.get(i);
                    if(beforeInfo.materialInfo.m_type.equals(AD_FLAG_VIDEO)) { //视频广告
                        newTVBasePlayer.addPreAd(beforeInfo);
                    } else {
                        newTVBasePlayer.addPreImageAd(beforeInfo);
                    }
                }
            }


            // Mid-roll entries are added in list order whatever their material type. Each carries
            // the m_pos that setM_pos parsed, for the player to use.
            List<MiddleInfo> middleAdInfos = (List<MiddleInfo>)mAdInfoDatasMap.get(AD_Type_middle);
            if(middleAdInfos != null && middleAdInfos.size() > 0) {
                for(int i = 0; i < middleAdInfos.size(); i++) {
                    MiddleInfo midInfo = middleAdInfos.get(i);
                    newTVBasePlayer.addMidAd(midInfo);
                }
            }

            // Post-roll uses the same exact-"video" split as pre-roll, through addPostAd and
            // addPostImageAd.
            List<AfterInfo> afterInfos = (List<AfterInfo>)mAdInfoDatasMap.get(AD_Type_after);
            if(afterInfos != null && afterInfos.size() > 0) {
                for(int i = 0; i < afterInfos.size(); i++) {
                    AfterInfo afterInfo = afterInfos.get(i);
                    if(afterInfo.materialInfo.m_type.equals(AD_FLAG_VIDEO)) { //视频广告
                        //往播放器中添加后贴片 视频广告
                        newTVBasePlayer.addPostAd(afterInfo);
                    } else {
                        newTVBasePlayer.addPostImageAd(afterInfo);
                    }
                }
            }
            //设置正片的播放源
            newTVBasePlayer.setDataSource(mNewTVPlayerInfo.getPlayUrl());
        }

        // The result is always null. Callers must not expect a MediaSource from this method.
        return null;
    }

    /**
     * 解析接口返回的广告数据
     */
    private void parseADResponseData(List<PlayerAdInfos> infos) {
        // A null or empty list returns here, leaving the map and all three duration totals
        // unchanged.
        if(infos == null || infos.size() <= 0) {
            return;
        }
        // requestADInfo always sets a new map before calling, so this covers only a call with no
        // map set.
        if(mAdInfoDatasMap == null) {
            mAdInfoDatasMap = new HashMap<>();
        }
        beforeAdDurationTotal = 0;
        postAdDurationTotal = 0;
        // The duration totals are reset here, but middleAdDurationTotal is not, so it keeps
        // growing across requests.
        mAdInfoDatasMap.clear();
        // Entries are handled in response order, and put replaces the list under a key. Two
        // "before" entries leave only the second one's list, and a later carousel entry replaces
        // the before or before_live list too.
        for (PlayerAdInfos info : infos) {
            String m_type = info.m_type;
            // Slot names are compared case-sensitively. A slot with no branch below, such as
            // "buffer", is requested but its entries are dropped.
            if (m_type.equals(AD_Type_before)) { // 贴片
                List<BeforeInfo> beforeInfos = new ArrayList<>();
                beforeInfos.clear();
                List<PlayerAdInfo> beforeAds = info.m_info;
                for(PlayerAdInfo beforeAd : beforeAds) {
                    List<MaterialInfo> materialInfos = beforeAd.m_material;
                    for(MaterialInfo materialInfo : materialInfos) {
                        BeforeInfo beforeInfo = new BeforeInfo();
                        // A play time of zero or less becomes 15 and is written back into the
                        // MaterialInfo. A video with m_playTime 0 therefore adds 15 to
                        // beforeAdDurationTotal.
                        if(materialInfo.m_playTime <= 0) {
                            materialInfo.m_playTime = 15;
                        }
                        if(materialInfo.m_type.equals(AD_FLAG_VIDEO)) {
                            beforeAdDurationTotal += materialInfo.m_playTime;
                        }
                        // BeforeInfo holds a reference to this same MaterialInfo, so the path
                        // rewrite below is seen through it.
                        beforeInfo.setMaterialInfo(materialInfo);
                        beforeInfo.setM_aid(beforeAd.m_aid);
                        beforeInfo.setM_mid(beforeAd.m_mid);
                        beforeInfo.setMaterialInfo(materialInfo);
                        // getLocalAd is asked with the original path. A non-empty answer is
                        // rewritten and marked with m_localCached 1. Otherwise the original path
                        // is rewritten and marked 0.
                        if(materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {
                            Log.d(TAG, "VDS------ADInfo.m_filePath----------->AD URL:" + materialInfo.m_filePath);
                            String url = null;
                            if(mADSdk != null) {
                                url = mADSdk.getLocalAd(materialInfo.m_filePath);
                            }
                            if(!TextUtils.isEmpty(url)) {
                                Log.i(TAG, "VDS----------------->get local address success");
                                materialInfo.m_filePath = dealUrlByVDS(url);
                                materialInfo.m_localCached = 1;  //1 代表本地文件，0代表网络文件
                                Log.i(TAG, "------->before ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                            } else {
                                Log.i(TAG, "VDS----------------->get local address falled");
                                materialInfo.m_filePath = dealUrlByVDS(materialInfo.m_filePath);
                                materialInfo.m_localCached = 0;  //1 代表本地文件，0代表网络文件
                                Log.i(TAG, "------->before ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                            }
                        }
                        // dealUrlByVDS returns null when startPlay fails or gives no definitions,
                        // so such a video is not added. An image material keeps its original path
                        // and is left out only if that path is empty.
                        if (!TextUtils.isEmpty(materialInfo.m_filePath)) {
                            beforeInfos.add(beforeInfo);
                        }
                    }
                }
                mAdInfoDatasMap.put(AD_Type_before, beforeInfos);
            } else if (m_type.equals(AD_Type_middle)) { // 中插
                // Follows the same steps as pre-roll, and also carries the entry's position.
                List<MiddleInfo> middleInfos = new ArrayList<>();
                List<PlayerAdInfo> adInfos = info.m_info;
                for(PlayerAdInfo middleAd : adInfos) {
                    List<MaterialInfo> materialInfos = middleAd.m_material;
                    for(MaterialInfo materialInfo : materialInfos) {
                        MiddleInfo middleInfo = new MiddleInfo();
                        if(materialInfo.m_playTime <= 0) {
                            materialInfo.m_playTime = 15;
                        }
                        if(materialInfo.m_type.equals(AD_FLAG_VIDEO)) {
                            middleAdDurationTotal += materialInfo.m_playTime;
                        }
                        middleInfo.setMaterialInfo(materialInfo);
                        middleInfo.setM_aid(middleAd.m_aid);
                        middleInfo.setM_mid(middleAd.m_mid);
                        // setM_pos turns an empty or non-numeric position into -1.
                        middleInfo.setM_pos(middleAd.m_pos);
                        middleInfo.setMaterialInfo(materialInfo);
                        if(materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {
                            String url = null;
                            if(mADSdk != null) {
                                url = mADSdk.getLocalAd(materialInfo.m_filePath);
                            }
                            if(!TextUtils.isEmpty(url)) {
                                Log.i(TAG, "VDS----------------->get local address success");
                                materialInfo.m_filePath = dealUrlByVDS(url);
                                materialInfo.m_localCached = 1;  //1 代表本地文件，0代表网络文件
                                Log.i(TAG, "------->middle ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                            } else {
                                Log.i(TAG, "VDS----------------->get local address falled");
                                materialInfo.m_filePath = dealUrlByVDS(materialInfo.m_filePath);
                                materialInfo.m_localCached = 0;  //1 代表本地文件，0代表网络文件
                                Log.i(TAG, "------->middle ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                            }
                        }
                        if (!TextUtils.isEmpty(materialInfo.m_filePath)) {
                            middleInfos.add(middleInfo);
                        }
                    }   // end for material
                }
                mAdInfoDatasMap.put(AD_Type_middle, middleInfos);
            } else if (m_type.equals(AD_Type_before_live)) { // 直播贴片
                List<BeforeInfo> beforeInfos = new ArrayList<>();
                List<PlayerAdInfo> adInfos = info.m_info;
                for(PlayerAdInfo beforeLive : adInfos) {
                    List<MaterialInfo> materialInfos = beforeLive.m_material;
                    for(MaterialInfo materialInfo : materialInfos) {
                        // Only video materials are kept here. Image materials in a live pre-roll
                        // entry are skipped completely.
                        if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {
                            BeforeInfo beforeLiveInfo = new BeforeInfo();
                            if(materialInfo.m_playTime <= 0) {
                                materialInfo.m_playTime = 15;
                            }
                            // Because this check is exact, a material typed "VIDEO" passes the
                            // outer check and is kept, but it is not counted in
                            // beforeAdDurationTotal.
                            if(materialInfo.m_type.equals(AD_FLAG_VIDEO)) {
                                beforeAdDurationTotal += materialInfo.m_playTime;
                            }
                            beforeLiveInfo.setMaterialInfo(materialInfo);
                            beforeLiveInfo.setM_aid(beforeLive.m_aid);
                            beforeLiveInfo.setM_mid(beforeLive.m_mid);
                            String url = null;
                            if(mADSdk != null) {
                                url = mADSdk.getLocalAd(materialInfo.m_filePath);
                            }
                            if(!TextUtils.isEmpty(url)) {
                                Log.i(TAG, "VDS----------------->get local address success");
                                materialInfo.m_filePath = dealUrlByVDS(url);
                                materialInfo.m_localCached = 1;  //1 代表本地文件，0代表网络文件
                                Log.i(TAG, "------->before live ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                            } else {
                                Log.i(TAG, "VDS----------------->get local address falled");
                                materialInfo.m_filePath = dealUrlByVDS(materialInfo.m_filePath);
                                materialInfo.m_localCached = 0;  //1 代表本地文件，0代表网络文件
                                Log.i(TAG, "------->before live ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                            }
                            if(!TextUtils.isEmpty(materialInfo.m_filePath)) {
                                beforeInfos.add(beforeLiveInfo);
                            }
                        }
                    }
                }
                Log.i(TAG, "AD_Type_before_live beforeInfos size:" + beforeInfos.size());
                // A carousel entry on a live play type writes this same key later in the loop and
                // replaces this list.
                mAdInfoDatasMap.put(AD_Type_before_live, beforeInfos);
            } else if (m_type.equals(AD_Type_pause)) // 暂停
            {
                List<PauseInfo> pauseInfos = new ArrayList<>();
                List<PlayerAdInfo> pauses = info.m_info;

                for(PlayerAdInfo pause : pauses) {
                    List<MaterialInfo> materialInfos = pause.m_material;
                    for(MaterialInfo materialInfo : materialInfos) {
                        // Only image materials become pause entries. Their path is used as given,
                        // with no VideoDataService rewrite and no empty-path check.
                        if(materialInfo.m_type.equalsIgnoreCase(AD_FLAG_IMAGE)) { // 图片
                            Log.d(TAG, "------->pause ad url:" + materialInfo.m_filePath);
                            PauseInfo pauseInfo = new PauseInfo();
                            pauseInfo.setImageUrl(materialInfo.m_filePath);
                            pauseInfo.setM_aid(pause.m_aid);
                            pauseInfo.setM_mid(pause.m_mid);
                            pauseInfo.setM_id(materialInfo.m_id);
                            // Every pause entry starts with isShow false.
                            pauseInfo.setShow(false);
                            pauseInfos.add(pauseInfo);
                        }
                    }
                }

                mAdInfoDatasMap.put(AD_Type_pause, pauseInfos);
            } else if (m_type.equals(AD_Type_float)) {// 浮播、翻转
                // Start as null, so if no entry yields a float or flip ad, null is stored under
                // that key.
                FloatADInfo floatADInfo = null;
                FlipADInfo flipADInfo = null;
                List<PlayerAdInfo> floats = info.m_info;
                for(PlayerAdInfo floatAd : floats) {
                    String ext = floatAd.m_ext;
                    // Entries with a null or empty ext are skipped and do not change the current
                    // results.
                    if (ext == null || ext.equals("")) {
                        continue;
                    }
                    // Snapshots of the results so far, used by the catch block to undo a
                    // half-built object when an entry throws.
                    FloatADInfo parsedFloat = floatADInfo;
                    FlipADInfo parsedFlip = flipADInfo;
                    try {
                        // ext is split on "|" and then on ":", as in
                        // "type:clock|x:10|y:20|w:100|h:50". A piece that does not split into
                        // exactly two parts is dropped, so a value that itself holds a ":" is
                        // lost.
                        String[] params = ext.split("\\|");
                        Map<String, String> map = new HashMap<String, String>();
                        for (String param : params) {
                            String[] keyvalue = param.split(":");
                            if (keyvalue.length == 2) {
                                map.put(keyvalue[0], keyvalue[1]);
                            }
                        }
                        // A "clock" type makes a flip ad. Any other type, or none at all, is
                        // parsed as a float ad.
                        if ("clock".equals(map.get("type"))) {// flip ad
                            Log.i(TAG, "parseADResponseData: flipAD " + ext);
                            flipADInfo = new FlipADInfo();
                            List<String> picUrl = new ArrayList<String>();
                            flipADInfo.setAid(floatAd.m_aid);
                            flipADInfo.setMid(floatAd.m_mid);
                            // Integer.parseInt throws NumberFormatException for a missing key,
                            // which gives null, or for a non-numeric value. The catch below
                            // handles it.
                            flipADInfo.setX(Integer.parseInt(map.get("x")));
                            flipADInfo.setY(Integer.parseInt(map.get("y")));
                            flipADInfo.setW(Integer.parseInt(map.get("w")));
                            flipADInfo.setH(Integer.parseInt(map.get("h")));
                            flipADInfo.setDuration(Integer.parseInt(map.get("duration")));
                            flipADInfo.setBefore(Integer.parseInt(map.get("before")));
                            flipADInfo.setInterval(Integer.parseInt(map.get("interval")));
                            List<MaterialInfo> materialInfos = floatAd.m_material;
                            flipADInfo.setAxis(map.get("axis"));
                            for(MaterialInfo materialInfo : materialInfos) {
                                // Each image material adds its path to picUrl, and mtid ends up as
                                // the id of the last image material.
                                if(materialInfo.m_type.equalsIgnoreCase(AD_FLAG_IMAGE)) {
                                    flipADInfo.setMtid(materialInfo.m_id);
                                    picUrl.add(materialInfo.m_filePath);
                                }
                            }
                            flipADInfo.setmPicUrl(picUrl);
                        } else {//float ad
                            Log.i(TAG, "parseADResponseData: floatAD " + ext);
                            floatADInfo = new FloatADInfo();
                            floatADInfo.setAid(floatAd.m_aid);
                            floatADInfo.setMid(floatAd.m_mid);
                            floatADInfo.setStart(Integer.parseInt(map.get("start")));
                            floatADInfo.setInterval(Integer.parseInt(map.get("interval")));
                            floatADInfo.setDuration(Integer.parseInt(map.get("duration")));
                            floatADInfo.setX(Integer.parseInt(map.get("x")));
                            floatADInfo.setY(Integer.parseInt(map.get("y")));
                            floatADInfo.setW(Integer.parseInt(map.get("w")));
                            floatADInfo.setH(Integer.parseInt(map.get("h")));

                            List<MaterialInfo> materialInfos = floatAd.m_material;
                            for(MaterialInfo materialInfo : materialInfos) {
                                // A float ad keeps only the id and path of the last image material
                                // in the entry.
                                if(materialInfo.m_type.equalsIgnoreCase(AD_FLAG_IMAGE)) {
                                    floatADInfo.setMtid(materialInfo.m_id);
                                    floatADInfo.setPathurl(materialInfo.m_filePath);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Restores the results from before this entry, so a throw removes the
                        // object it had begun to build.
                        floatADInfo = parsedFloat;
                        flipADInfo = parsedFlip;
                    }
                }
                // Only the last float entry and the last flip entry survive the loop. Both keys
                // are always written, possibly with null, which overwrites any earlier value. An
                // entry whose ext parsing throws is left out; the entries parsed before it stay.
                mAdInfoDatasMap.put(AD_Type_float, floatADInfo);
                mAdInfoDatasMap.put(AD_Type_flip, flipADInfo);
            }
            else if(m_type.equals(AD_Type_after)) { // 后
                Log.i(TAG, "AD_Type_after ");
                List<AfterInfo> afterInfos = new ArrayList<>();
                List<PlayerAdInfo> afters = info.m_info;
                for(PlayerAdInfo afterAd : afters) {
                    List<MaterialInfo> materialInfos = afterAd.m_material;
                    for(MaterialInfo materialInfo : materialInfos) {
                        AfterInfo afterInfo = new AfterInfo();
                        if(materialInfo.m_playTime <= 0) {
                            materialInfo.m_playTime = 15;
                        }
                        if(materialInfo.m_type.equals(AD_FLAG_VIDEO)) {
                            postAdDurationTotal += materialInfo.m_playTime;
                        }
                        afterInfo.setMaterialInfo(materialInfo);
                        afterInfo.setM_aid(afterAd.m_aid);
                        afterInfo.setM_mid(afterAd.m_mid);
                        afterInfo.setMaterialInfo(materialInfo);
                        if(materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {
                            String url = null;
                            if(mADSdk != null) {
                                url = mADSdk.getLocalAd(materialInfo.m_filePath);
                            }
                            if(!TextUtils.isEmpty(url)) {
                                Log.i(TAG, "VDS----------------->get local address success");
                                materialInfo.m_filePath = dealUrlByVDS(url);
                                materialInfo.m_localCached = 1;  //1 代表本地文件，0代表网络文件
                                Log.i(TAG, "------->after ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                            } else {
                                Log.i(TAG, "VDS----------------->get local address falled");
                                materialInfo.m_filePath = dealUrlByVDS(materialInfo.m_filePath);
                                materialInfo.m_localCached = 0;  //1 代表本地文件，0代表网络文件
                                Log.i(TAG, "------->after ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                            }
                        }
                        if (!TextUtils.isEmpty(materialInfo.m_filePath)) {
                            afterInfos.add(afterInfo);
                        }
                    }   // end for material
                }
                mAdInfoDatasMap.put(AD_Type_after, afterInfos);
            } else if (m_type.equals(AD_Type_before_carousel)) { // 轮播前贴片
                // Carousel pre-roll uses the same steps as on-demand pre-roll, including image
                // materials.
                Log.i(TAG, "AD_Type_before_carousel ");
                List<BeforeInfo> beforeInfos = new ArrayList<>();
                beforeInfos.clear();
                List<PlayerAdInfo> commonCarousels = info.m_info;
                for(PlayerAdInfo commonCarousel : commonCarousels) {
                    List<MaterialInfo> materialInfos = commonCarousel.m_material;
                    for(MaterialInfo materialInfo : materialInfos) {
                        BeforeInfo beforeInfo = new BeforeInfo();
                        if(materialInfo.m_playTime <= 0) {
                            materialInfo.m_playTime = 15;
                        }
                        if(materialInfo.m_type.equals(AD_FLAG_VIDEO)) {
                            beforeAdDurationTotal += materialInfo.m_playTime;
                        }
                        beforeInfo.setMaterialInfo(materialInfo);
                        beforeInfo.setM_aid(commonCarousel.m_aid);
                        beforeInfo.setM_mid(commonCarousel.m_mid);
                        beforeInfo.setMaterialInfo(materialInfo);
                        if(materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {
                            Log.d(TAG, "VDS------ADInfo.m_filePath----------->AD URL:" + materialInfo.m_filePath);
                            String url = null;
                            if(mADSdk != null) {
                                url = mADSdk.getLocalAd(materialInfo.m_filePath);
                            }
                            if(!TextUtils.isEmpty(url)) {
                                Log.i(TAG, "VDS----------------->get local address success");
                                materialInfo.m_filePath = dealUrlByVDS(url);
                                materialInfo.m_localCached = 1;  //1 代表本地文件，0代表网络文件
                                Log.i(TAG, "------->before ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                            } else {
                                Log.i(TAG, "VDS----------------->get local address falled");
                                materialInfo.m_filePath = dealUrlByVDS(materialInfo.m_filePath);
                                materialInfo.m_localCached = 0;  //1 代表本地文件，0代表网络文件
                                Log.i(TAG, "------->before ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                            }
                        }
                        if (!TextUtils.isEmpty(materialInfo.m_filePath)) {
                            beforeInfos.add(beforeInfo);
                        }
                    }
                }
                // Play type 0 stores the list under "before" and any other type under
                // "before_live". So on-demand mode 4 plays carousel ads through buildMediaSource's
                // first loop.
                if(mNewTVPlayerInfo.getPlayType() == 0) {
                    Log.i(TAG, "add AD_Type_before_carousel to AD_Type_before");
                    mAdInfoDatasMap.put(AD_Type_before, beforeInfos);
                } else {
                    Log.i(TAG, "add AD_Type_before_carousel to AD_Type_before_live");
                    mAdInfoDatasMap.put(AD_Type_before_live, beforeInfos);
                }
            }
        } //end for ad


    }

    /**
     * Pre-roll entry. It extends MaterialInfo, but the material data in use is the materialInfo
     * field. This class does not fill the inherited fields.
     */
    public static class BeforeInfo extends MaterialInfo {
        String m_aid;
        String m_mid;
        MaterialInfo materialInfo;

        public String getM_mid() {
            return m_mid;
        }

        public void setM_mid(String m_mid) {
            this.m_mid = m_mid;
        }

        public String getM_aid() {
            return m_aid;
        }

        public void setM_aid(String m_aid) {
            this.m_aid = m_aid;
        }

        public MaterialInfo getMaterialInfo() {
            return materialInfo;
        }

        public void setMaterialInfo(MaterialInfo materialInfo) {
            this.materialInfo = materialInfo;
        }
    }

    /**
     * Mid-roll entry. Like BeforeInfo it holds the material by reference and adds a parsed
     * position.
     */
    public static class MiddleInfo extends MaterialInfo {
        String m_aid;
        String m_mid;
        int m_pos;  // -1 when missing or not a number

        MaterialInfo materialInfo;

        public String getM_mid() {
            return m_mid;
        }

        public void setM_mid(String m_mid) {
            this.m_mid = m_mid;
        }

        /**
         * "30" stores 30. null, "" and "abc" all store -1, so bad input never throws.
         */
        public void setM_pos(String pos) {
            if(TextUtils.isEmpty(pos)) {
                m_pos = -1;
            } else {
                try {
                    this.m_pos = Integer.parseInt(pos);
                } catch (NumberFormatException e) {
                    m_pos = -1;
                }
            }
        }

        public String getM_aid() {
            return m_aid;
        }

        public void setM_aid(String m_aid) {
            this.m_aid = m_aid;
        }

        public MaterialInfo getMaterialInfo() {
            return materialInfo;
        }

        public void setMaterialInfo(MaterialInfo materialInfo) {
            this.materialInfo = materialInfo;
        }
    }

    /**
     * Post-roll entry, with the same shape as BeforeInfo.
     */
    public static class AfterInfo extends MaterialInfo {
        String m_aid;
        String m_mid;
        MaterialInfo materialInfo;

        public String getM_mid() {
            return m_mid;
        }

        public void setM_mid(String m_mid) {
            this.m_mid = m_mid;
        }

        public String getM_aid() {
            return m_aid;
        }

        public void setM_aid(String m_aid) {
            this.m_aid = m_aid;
        }

        public MaterialInfo getMaterialInfo() {
            return materialInfo;
        }

        public void setMaterialInfo(MaterialInfo materialInfo) {
            this.materialInfo = materialInfo;
        }
    }


    /**
     * Pause image entry. It does not extend MaterialInfo and keeps only the image path and ids,
     * with isShow false until set.
     */
    public static class PauseInfo {
        String imgUrl;
        String m_mid;
        String m_aid;
        String m_id;
        boolean isShow = false;

        public boolean isShow() {
            return isShow;
        }

        public void setShow(boolean show) {
            isShow = show;
        }

        String getImageUrl() {
            return imgUrl;
        }

        void setImageUrl(String url) {
            imgUrl = url;
        }


        public String getM_mid() {
            return m_mid;
        }

        public void setM_mid(String m_mid) {
            this.m_mid = m_mid;
        }

        public String getM_aid() {
            return m_aid;
        }

        public void setM_aid(String m_aid) {
            this.m_aid = m_aid;
        }

        public String getM_id() {
            return m_id;
        }

        public void setM_id(String m_id) {
            this.m_id = m_id;
        }
    }

    /**
     * Registers the URL with VideoDataService.addProgram, using the player info's getDhDecryption
     * and the fixed value 101, and gets back a program id in programId. startPlay then fills
     * definistionMap in insertion order. The value of the last key that contains "*" wins, or else
     * the last entry's value. For {"720":a, "1080*":b, "480":c} the result is b, and for {"720":a,
     * "480":c} it is c. A negative start code or an empty map returns null, and it needs
     * mNewTVPlayerInfo to be set first.
     */
    private String dealUrlByVDS(String url) {
        Log.i(TAG, "dealUrlByVDS: ");
        StringBuffer programId = new StringBuffer();
        Log.i(TAG, "dealUrlByVDS-------------->before addProgram URL：" + url);
        VideoDataService.getInstance().addProgram(mNewTVPlayerInfo.getDhDecryption(), url, 101, programId);
        Log.i(TAG, "dealUrlByVDS-------------->after addProgram Url：" + programId.toString());

        // 取清晰度列表，优先使用key中带"*"的地址，否则用最后一个
        LinkedHashMap<String, String> definistionMap = new LinkedHashMap<String, String>();
        int startcode = VideoDataService.getInstance().startPlay(programId.toString(), definistionMap);
        String definistionkey = "", definistionvalue = "", finalUrl = "";
        // Both conditions are needed. A non-negative code with no definitions still returns null.
        if(startcode >= 0 && definistionMap.size() != 0) {
            for(Map.Entry<String, String> entry : definistionMap.entrySet()) {
                definistionkey = entry.getKey().toString();
                definistionvalue = entry.getValue().toString();
                Log.d(TAG, "dealUrlByVDS----------->definistionMap  definistionkey:" + definistionkey + "   definistionvalue:" + definistionvalue);
                // Later "*" keys replace earlier ones, so when several keys have a star the last
                // one is used.
                if(definistionkey.indexOf("*") >= 0) {
                    finalUrl = definistionvalue;
                }

            }
            // With no starred key, definistionvalue still holds the last entry's value from the
            // loop.
            if(TextUtils.isEmpty(finalUrl)) {
                finalUrl = definistionvalue;
            }
            Log.i(TAG, "dealUrlByVDS: result=" + finalUrl);
            return finalUrl;
        } else {
            Log.i(TAG, "dealUrlByVDS---failed---startPlayReturnValue=" + startcode + "---mSharpnessMap==null");
            return null;
        }

    }
}
