/*
 * Builds the ad schedule for one playback. requestADInfo picks which ad slots to ask for from the
 * play type and play model, fetches a text response from the AdPlugin instance, and hands the
 * parsed PlayerAdInfos list to parseADResponseData. That parser fills one shared map keyed by slot
 * name, holding lists of BeforeInfo, AfterInfo and PauseInfo or single float and flip descriptors,
 * and sums the before and after play times that the duration getters expose. Video materials are
 * registered with VideoDataService, which rewrites each material's file path in place. The request
 * also stores the series and program ids that reportBeforADLog sends later, so a request must come
 * before reporting for those ids to be filled.
 */
package tv.pelbevex.icntvplayersdk.mediaplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.pelbevex.icntvplayersdk.Constants;
import tv.pelbevex.icntvplayersdk.PlayerConstants;
import tv.pelbevex.icntvplayersdk.been.FlipADInfo;
import tv.pelbevex.icntvplayersdk.been.FloatADInfo;
import tv.pelbevex.icntvplayersdk.been.MaterialInfo;
import tv.pelbevex.icntvplayersdk.been.PlayerAdInfo;
import tv.pelbevex.icntvplayersdk.been.PlayerAdInfos;
import tv.pelbevex.icntvplayersdk.playerutils.DisplayUtil;
import tv.pelbevex.icntvplayersdk.playerutils.JsonParseUtils;
import tv.pelbevex.icntvplayersdk.plugin.AdPlugin;
import tv.pelbevex.vds.VideoDataService;

public class PelbevexAdManager {

    private String TAG = PelbevexAdManager.class.getSimpleName();
    /**
     * Slot names serve two roles. Joined with commas they form the type list sent to the ad
     * plugin, and they are also the keys of the result map. The plugin's m_type values are
     * compared against them with exact, case-sensitive equals.
     */
    public static final String AD_Type_before = "before";
    public static final String AD_Type_pause = "pause";
    public static final String AD_Type_float = "float";
    public static final String AD_Type_after = "after";
    public static final String AD_Type_middle = "middle";
    public static final String AD_Type_buffer = "buffer";

    /**
     * The carousel slot is requested but never stored under its own name. Its parsed list goes
     * under "before" for VOD and under "before_live" otherwise.
     */
    public static final String AD_Type_before_carousel = "carousel_before";
    public static final String AD_Type_before_live = "before_live";
    /**
     * Material type flags are matched ignoring case, so "VIDEO" and "video" both count.
     */
    private final String AD_FLAG_VIDEO = "video";
    private final String AD_FLAG_IMAGE = "image";

    /**
     * These getters only reflect the latest requestADInfo whose response parsed to a non-empty
     * list; the totals are reset at the start of each such parse, not on every request.
     */
    public int getBeforeAdDurationTotal() {
        return beforeAdDurationTotal;
    }

    public int getMiddleAdDurationTotal() {
        return middleAdDurationTotal;
    }

    public int getAfterAdDurationTotal() {
        return afterAdDurationTotal;
    }

    /**
     * Running sums filled by parseADResponseData, in the units of MaterialInfo.m_playTime; a
     * material with a non-positive play time counts as 15.
     */
    private int beforeAdDurationTotal = 0;
    private int middleAdDurationTotal = 0;
    private int afterAdDurationTotal = 0;

    /**
     * One map instance is reused across requests and returned to callers, so a later requestADInfo
     * clears the map an earlier caller still holds. Depending on the key, values are
     * List<BeforeInfo>, List<AfterInfo>, List<PauseInfo>, FloatADInfo or FlipADInfo, and the float
     * and flip values may be null.
     */
    private Map<String, Object> adInfoDatasMap;

    /**
     * Kept from the latest request because the float and flip parsing scales coordinates and sizes
     * against this context's display.
     */
    private Context mContext;

    private AdPlugin mAdSDK;

    private String mDeviceId = "";

    private String mPlatformId = "";

    /**
     * Set only by the VOD branch with playModel 0 and never cleared, so it keeps "before" across
     * later calls. While it is still null, a "before" entry in the response matches no branch of
     * the parser and is skipped.
     */
    private String mBeforeADType;

    private Map<String, String> mExtendMap;

    /**
     * The plugin is a single shared instance. requestADInfo and reportBeforADLog both check it for
     * null and do no plugin work without it.
     */
    public PelbevexAdManager() {
        mAdSDK = AdPlugin.getInstance();
    }

    private boolean isInitAdSDK = false;
    private final String floatADImageViewTAG = "floatImageView";

    /**
     * Request parameters saved from the latest requestADInfo; the series and program ids are
     * reused when reporting.
     */
    private String mPosition = "";
    private String mSeriesID = "";
    private String mColumnId = "";
    private String mProgramID = "";
    private String mDuration = "";
    private String mExtend = "";

    /*
    * 请求广告数据，按广告类型返回解析结果
     */
    public Map<String, Object> requestADInfo(Context context, String playFlag, String position, String typeId, String seriesId, String contentId, String duration, String extend, int playModel) {
        // Returns the shared adInfoDatasMap after emptying it. The map stays empty when the plugin
        // is missing, when playFlag is neither the VOD nor the live type, or when the plugin
        // returns empty text. playFlag must be non-null because equalsIgnoreCase is called on it.
        Log.i(TAG, "requestADInfo: adModel=" + playModel);
        mContext = context;
        if (adInfoDatasMap == null) {
            adInfoDatasMap = new HashMap<String, Object>();
        }
        // Clearing happens before any early return, so a previous request's ads never appear in
        // this result.
        adInfoDatasMap.clear();
        if (mAdSDK == null) {
            Log.d(TAG, "requestADInfo----------> mAdSDK is null!     isInitAdSDK:" + isInitAdSDK);
            return adInfoDatasMap;
        }

        mColumnId = typeId;
        mSeriesID = seriesId;
        mProgramID = contentId;
        mPosition = position;
        mDuration = duration;
        mExtend = extend;
        mExtendMap = DisplayUtil.getExtendMap(extend);

        // Default slot list, kept for playModel 4 in both the VOD and the live branches.
        String adType = "carousel_before,float";
        // For VOD, each model drops slots from the full list. Model 0 asks for before, after,
        // buffer, float, middle and pause; 1 drops before; 3 also drops after; 2 keeps only float
        // and pause; any other value except 4 sends an empty list. For example, playModel 3 sends
        // "buffer,float,middle,pause".
        if (playFlag.equalsIgnoreCase(String.valueOf(PlayerConstants.PLAY_TYPE_VOD))) { //vod
            if (playModel == 0) {
                // Only this model enables the "before" branch of the parser.
                mBeforeADType = AD_Type_before;
                adType = mBeforeADType + "," + AD_Type_after + "," + AD_Type_buffer + "," + AD_Type_float + "," + AD_Type_middle + "," + AD_Type_pause;
            } else if (playModel == 1) {
                adType = AD_Type_after + "," + AD_Type_buffer + "," + AD_Type_float + "," + AD_Type_middle + "," + AD_Type_pause;
            } else if (playModel == 3) {
                adType = AD_Type_buffer + "," + AD_Type_float + "," + AD_Type_middle + "," + AD_Type_pause;
            } else if (playModel == 4) {
                // 保持默认的广告类型
            } else if (playModel == 2) {
                adType = AD_Type_float + "," + AD_Type_pause;
            } else {
                adType = "";
            }
            Log.i(TAG, "vod adType = " + adType);

        } else if (playFlag.equalsIgnoreCase(String.valueOf(PlayerConstants.PLAY_TYPE_LIVE))) {//live
            // For live, model 0 adds the live pre-roll slot to float, model 4 keeps the default,
            // and every other model asks for float alone.
            if (playModel == 0) {
                adType = AD_Type_before_live + "," + AD_Type_float;
            } else if (playModel != 4) {
                adType = AD_Type_float;
            }
        } else {
            // Unknown play types skip the plugin call entirely.
            return adInfoDatasMap;
        }

        String vResult = null;

        if (mAdSDK != null) {
            // The plugin receives the comma-joined slot list together with the column, series,
            // position, duration and extend values. contentId is not part of this call and is only
            // kept for reporting.
            vResult = mAdSDK.getAD(adType, mColumnId, mSeriesID, mPosition, mDuration, mExtend);
        }

        if (null != vResult && !TextUtils.isEmpty(vResult)) {
            Log.d(TAG, "requestADInfo----------------->" + vResult);
            // JsonParseUtils turns the text into PlayerAdInfos entries, each tagged with a slot
            // type in m_type and holding ads with their materials. Parsing then mutates those
            // MaterialInfo objects and refills adInfoDatasMap before it is returned.
            List<PlayerAdInfos> adInfos = JsonParseUtils.parseAdInfo(vResult);
            parseADResponseData(adInfos, playFlag);
        } else {
            Log.d(TAG, "requestADInfo----------------->result is null");
        }
        return adInfoDatasMap;
    }

    /*
    * 解析广告SDK返回的数据
     */
    private void parseADResponseData(List<PlayerAdInfos> adInfos, String playFlag) {
        // A null or empty list leaves the map as requestADInfo cleared it and does not reset the
        // duration totals.
        if (adInfos != null && adInfos.size() > 0) {
            if (adInfoDatasMap == null) {
                adInfoDatasMap = new HashMap<String, Object>();
            }
            adInfoDatasMap.clear();
            // Totals restart here so they cover only this response. All three pre-roll branches
            // (before, before_live and carousel_before) add into beforeAdDurationTotal.
            beforeAdDurationTotal = 0;
            middleAdDurationTotal = 0;
            afterAdDurationTotal = 0;
            // Entries are handled in response order, and a later entry that writes the same key
            // replaces an earlier one. For example, on VOD a carousel_before entry that follows a
            // before entry overwrites the "before" list.
            for (PlayerAdInfos adTypeInfos : adInfos) {
                String m_type = adTypeInfos.m_type;
                if (m_type.equals(mBeforeADType)) {
                    Log.i(TAG, "mBeforeADType=" + mBeforeADType);
                    List<BeforeInfo> beforeInfos = new ArrayList<BeforeInfo>();
                    beforeInfos.clear();
                    // Every material of every ad becomes a BeforeInfo, including non-video ones,
                    // which keep their original path.
                    for (PlayerAdInfo adInfo : adTypeInfos.m_info) {
                        for (MaterialInfo materialInfo : adInfo.m_material) {
                            BeforeInfo beforeInfo = new BeforeInfo();
                            // Non-positive play times default to 15, and the default is written
                            // back into the material. Example: play times 0, 10 and 30 add 15 + 10
                            // + 30 = 55 to the total.
                            if (materialInfo.m_playTime <= 0) {
                                materialInfo.m_playTime = 15;
                            }
                            beforeAdDurationTotal += materialInfo.m_playTime;
                            beforeInfo.setMaterialInfo(materialInfo);
                            beforeInfo.setM_aid(adInfo.m_aid);
                            beforeInfo.setM_mid(adInfo.m_mid);
                            beforeInfo.setMaterialInfo(materialInfo);

                            if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {
                                Log.d(TAG, "VDS------ADInfo.m_filePath----------->AD URL:" + materialInfo.m_filePath);
                                String localUrl = null;
                                if (mAdSDK != null) {
                                    // The plugin maps the remote file path to a locally cached
                                    // copy when it has one; an empty result means nothing is
                                    // cached.
                                    localUrl = mAdSDK.getLocalAd(materialInfo.m_filePath);
                                }

                                if (!TextUtils.isEmpty(localUrl)) {
                                    Log.d(TAG, "VDS----------------->get local address success");
                                    StringBuffer sb = new StringBuffer();

                                    Log.d(TAG, "VDS------LocalUrl----------->LocalUrl:" + localUrl);

                                    // VideoDataService registers the local file as a direct
                                    // program and writes the playback address into sb. That
                                    // address replaces m_filePath, and m_localCached set to 1
                                    // marks the material as cached.
                                    VideoDataService.getInstance().addProgram(Constants.key, localUrl, VideoDataService.PROGRAM_TYPE_DIRECT, sb);

                                    Log.d(TAG, "VDS------addProgram----------->VDSURL" + sb.toString());

                                    materialInfo.m_filePath = sb.toString();
                                    materialInfo.m_localCached = 1;
                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);

                                } else {
                                    Log.d(TAG, "VDS----------------->get local address falled");
                                    StringBuffer sb = new StringBuffer();

                                    // Without a cache, the remote path is registered as a VOD
                                    // program instead, and m_localCached is set to 0.
                                    VideoDataService.getInstance().addProgram(Constants.key, materialInfo.m_filePath, VideoDataService.PROGRAM_TYPE_VOD, sb);

                                    Log.d(TAG, "VDS------addProgram----------->VDSURL:" + sb.toString());

                                    materialInfo.m_filePath = sb.toString();
                                    materialInfo.m_localCached = 0;

                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);

                                }
                            }

                            beforeInfos.add(beforeInfo);
                        }

                    }
                    // The list is stored even when empty, so a requested before slot with no
                    // materials yields an empty list rather than a missing key.
                    adInfoDatasMap.put(AD_Type_before, beforeInfos);

                } else if (m_type.equals(AD_Type_before_live)) {
                    List<BeforeInfo> beforeInfos = new ArrayList<BeforeInfo>();
                    for (PlayerAdInfo adInfo : adTypeInfos.m_info) {
                        for (MaterialInfo materialInfo : adInfo.m_material) {
                            // Unlike the VOD before slot, only video materials are kept here, and
                            // only they add to beforeAdDurationTotal.
                            if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {
                                BeforeInfo beforeInfo = new BeforeInfo();
                                if (materialInfo.m_playTime <= 0) {
                                    materialInfo.m_playTime = 15;
                                }
                                beforeAdDurationTotal += materialInfo.m_playTime;
                                beforeInfo.setMaterialInfo(materialInfo);
                                beforeInfo.setM_aid(adInfo.m_aid);
                                beforeInfo.setM_mid(adInfo.m_mid);

                                Log.d(TAG, "VDS------ADInfo.m_filePath----------->AD URL:" + materialInfo.m_filePath);
                                String localUrl = null;
                                if (mAdSDK != null) {
                                    localUrl = mAdSDK.getLocalAd(materialInfo.m_filePath);
                                }

                                if (!TextUtils.isEmpty(localUrl)) {
                                    Log.d(TAG, "VDS----------------->get local address success");
                                    StringBuffer sb = new StringBuffer();

                                    Log.d(TAG, "VDS------LocalUrl----------->LocalUrl:" + localUrl);

                                    VideoDataService.getInstance().addProgram(Constants.key, localUrl, VideoDataService.PROGRAM_TYPE_DIRECT, sb);

                                    Log.d(TAG, "VDS------addProgram----------->VDSURL" + sb.toString());

                                    materialInfo.m_filePath = sb.toString();
                                    materialInfo.m_localCached = 1;
                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);

                                } else {
                                    Log.d(TAG, "VDS----------------->get local address failed");
                                    StringBuffer sb = new StringBuffer();

                                    VideoDataService.getInstance().addProgram(Constants.key, materialInfo.m_filePath, VideoDataService.PROGRAM_TYPE_VOD, sb);

                                    Log.d(TAG, "VDS------addProgram----------->VDSURL:" + sb.toString());

                                    materialInfo.m_filePath = sb.toString();
                                    materialInfo.m_localCached = 0;

                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);

                                }

                                beforeInfos.add(beforeInfo);
                            }
                        }

                    }
                    Log.i(TAG, "AD_Type_before_live" + " beforeInfos size:" + beforeInfos.size());
                    // A carousel_before entry later in a live response replaces this list under
                    // the same key.
                    adInfoDatasMap.put(AD_Type_before_live, beforeInfos);
                } else if (m_type.equals(AD_Type_pause)) {
                    List<PauseInfo> pauseInfos = new ArrayList<PauseInfo>();
                    for (PlayerAdInfo adInfo : adTypeInfos.m_info) {
                        for (MaterialInfo materialInfo : adInfo.m_material) {
                            // Pause ads keep only image materials. Their URL is used as given,
                            // without VideoDataService, and each one starts hidden.
                            if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_IMAGE)) {
                                Log.d(TAG, "------->pause ad url:" + materialInfo.m_filePath);

                                PauseInfo pauseInfo = new PauseInfo();
                                pauseInfo.setImageUrl(materialInfo.m_filePath);
                                pauseInfo.setM_aid(adInfo.m_aid);
                                pauseInfo.setM_mid(adInfo.m_mid);
                                pauseInfo.setM_id(materialInfo.m_id);
                                pauseInfo.setShow(false);
                                pauseInfos.add(pauseInfo);

                            }
                        }
                    }
                    adInfoDatasMap.put(AD_Type_pause, pauseInfos);
                } else if (m_type.equals(AD_Type_float)) {
                    // At most one float and one flip descriptor survive per response, because each
                    // successfully parsed ad entry replaces the previous one of its kind.
                    FloatADInfo floatADInfo = null;
                    FlipADInfo flipADInfo = null;
                    for (PlayerAdInfo adInfo : adTypeInfos.m_info) {
                        String m_ext = adInfo.m_ext;
                        // Entries without extension text carry no coordinates or timing, so they
                        // are skipped.
                        if (m_ext == null || m_ext.equals("")) {
                            continue;
                        }
                        // These hold the last good descriptors and are restored in the catch
                        // block, so a half-filled object from a failed entry is never kept.
                        FloatADInfo parsedFloat = floatADInfo;
                        FlipADInfo parsedFlip = flipADInfo;
                        try {
                            // m_ext is a list of key:value pairs separated by '|'. For
                            // "type:clock|x:100|w:300" the map becomes type=clock, x=100 and
                            // w=300. A pair with no colon or more than one, such as "a:b:c", is
                            // dropped, and for duplicate keys the last value wins.
                            String exts[] = m_ext.split("\\|");
                            Map<String, String> map = new HashMap<String, String>();
                            for (String ext : exts) {
                                String item[] = ext.split(":");
                                if (item.length == 2) {
                                    map.put(item[0], item[1]);
                                }
                            }
                            // The "clock" type selects a flip ad; any other or missing type is
                            // treated as a float ad.
                            if ("clock".equals(map.get("type"))) {
                                Log.i(TAG, "parseADResponseData: flipAD");
                                flipADInfo = new FlipADInfo();
                                List<String> urls = new ArrayList<String>();
                                flipADInfo.setAid(adInfo.m_aid);
                                flipADInfo.setMid(adInfo.m_mid);
                                // Coordinates and sizes arrive in 1080p units. The sizes are
                                // scaled to the current display using mContext, which is why
                                // requestADInfo stores the context before parsing. The position
                                // stays in 1080p units: FlipADUtil scales it to the player.
                                int x = Integer.parseInt(map.get("x"));
                                flipADInfo.setX(x);
                                int y = Integer.parseInt(map.get("y"));
                                flipADInfo.setY(y);
                                int w = DisplayUtil.p1080AdapterWidth(mContext, Integer.parseInt(map.get("w")));
                                flipADInfo.setW(w);
                                int h = DisplayUtil.p1080AdapterHeigth(mContext, Integer.parseInt(map.get("h")));
                                flipADInfo.setH(h);
                                Log.d(TAG, "-------------------------->x:" + x + "  y:" + y + " width:" + w + " height:" + h);
                                // A missing key makes parseInt fail. The catch below then drops
                                // that entry and keeps the ones parsed before it.
                                flipADInfo.setDuration(Integer.parseInt(map.get("duration")));
                                flipADInfo.setBefore(Integer.parseInt(map.get("before")));
                                flipADInfo.setInterval(Integer.parseInt(map.get("interval")));
                                // axis is copied as raw text and is null when the key is absent.
                                flipADInfo.setAxis(map.get("axis"));
                                // Every image material adds its URL in order, while the material
                                // id kept is that of the last image.
                                for (MaterialInfo materialInfo : adInfo.m_material) {
                                    if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_IMAGE)) {
                                        flipADInfo.setMtid(materialInfo.m_id);
                                        urls.add(materialInfo.m_filePath);
                                    }
                                }
                                flipADInfo.setmPicUrl(urls);
                            } else {
                                Log.i(TAG, "parseADResponseData: floatAD");
                                floatADInfo = new FloatADInfo();
                                floatADInfo.setAid(adInfo.m_aid);
                                floatADInfo.setMid(adInfo.m_mid);
                                // start, interval and duration are copied as plain integers
                                // without scaling; a missing key throws into the catch below.
                                floatADInfo.setStart(Integer.parseInt(map.get("start")));
                                floatADInfo.setInterval(Integer.parseInt(map.get("interval")));
                                floatADInfo.setDuration(Integer.parseInt(map.get("duration")));
                                // Unlike the flip ad, the float position is scaled from 1080p
                                // units to the display along with the size.
                                int x = DisplayUtil.p1080AdapterX(mContext, Integer.parseInt(map.get("x")));
                                floatADInfo.setX(x);
                                int y = DisplayUtil.p1080AdapterY(mContext, Integer.parseInt(map.get("y")));
                                floatADInfo.setY(y);
                                int w = DisplayUtil.p1080AdapterWidth(mContext, Integer.parseInt(map.get("w")));
                                floatADInfo.setW(w);
                                int h = DisplayUtil.p1080AdapterHeigth(mContext, Integer.parseInt(map.get("h")));
                                floatADInfo.setH(h);
                                Log.d(TAG, "-------------------------->x:" + x + "  y:" + y + " width:" + w + " height:" + h);

                                // When several image materials exist, the last one's id and path
                                // win; with none, the path stays unset.
                                for (MaterialInfo materialInfo : adInfo.m_material) {
                                    if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_IMAGE)) {
                                        floatADInfo.setMtid(materialInfo.m_id);
                                        floatADInfo.setPathurl(materialInfo.m_filePath);
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            floatADInfo = parsedFloat;
                            flipADInfo = parsedFlip;
                        }
                    }
                    // Both keys are written whenever a float slot appears, with null values when
                    // no entry parsed.
                    adInfoDatasMap.put(AD_Type_float, floatADInfo);
                    adInfoDatasMap.put("flip", flipADInfo);
                } else if (m_type.equals(AD_Type_after)) {
                    Log.i(TAG, "AD_Type_after ");
                    List<AfterInfo> afterInfos = new ArrayList<AfterInfo>();


                    // Every material becomes an AfterInfo, as in the VOD before slot, and its play
                    // time, defaulted to 15 when non-positive, adds to afterAdDurationTotal.
                    for (PlayerAdInfo adInfo : adTypeInfos.m_info) {
                        for (MaterialInfo materialInfo : adInfo.m_material) {
                            AfterInfo afterInfo = new AfterInfo();
                            if (materialInfo.m_playTime <= 0) {
                                materialInfo.m_playTime = 15;
                            }
                            afterAdDurationTotal += materialInfo.m_playTime;
                            afterInfo.setMaterialInfo(materialInfo);
                            afterInfo.setM_aid(adInfo.m_aid);
                            afterInfo.setM_mid(adInfo.m_mid);
                            afterInfo.setMaterialInfo(materialInfo);
                            // Video materials are registered with VideoDataService the same way as
                            // pre-roll ads, which rewrites the path to the returned address.
                            if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {
                                Log.d(TAG, "VDS------ADInfo.m_filePath----------->AD URL:" + materialInfo.m_filePath);
                                String localUrl = null;
                                if (mAdSDK != null) {
                                    localUrl = mAdSDK.getLocalAd(materialInfo.m_filePath);
                                }

                                if (!TextUtils.isEmpty(localUrl)) {
                                    Log.d(TAG, "VDS----------------->get local address success");
                                    StringBuffer sb = new StringBuffer();
                                    Log.d(TAG, "VDS------LocalUrl----------->LocalUrl:" + localUrl);
                                    VideoDataService.getInstance().addProgram(Constants.key, localUrl, VideoDataService.PROGRAM_TYPE_DIRECT, sb);
                                    Log.d(TAG, "VDS------addProgram----------->VDSURL" + sb.toString());
                                    materialInfo.m_filePath = sb.toString();
                                    materialInfo.m_localCached = 1;
                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                                } else {
                                    Log.d(TAG, "VDS----------------->get local address falled");
                                    StringBuffer sb = new StringBuffer();
                                    VideoDataService.getInstance().addProgram(Constants.key, materialInfo.m_filePath, VideoDataService.PROGRAM_TYPE_VOD, sb);
                                    Log.d(TAG, "VDS------addProgram----------->VDSURL:" + sb.toString());
                                    materialInfo.m_filePath = sb.toString();
                                    materialInfo.m_localCached = 0;
                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                                }
                            }
                            afterInfos.add(afterInfo);
                        }

                    }
                    adInfoDatasMap.put(AD_Type_after, afterInfos);

                } else if (m_type.equals(AD_Type_before_carousel)) {
                    Log.i(TAG, "AD_Type_before_carousel");
                    List<BeforeInfo> beforeInfos = new ArrayList<BeforeInfo>();
                    beforeInfos.clear();

                    // Materials are handled exactly as in the VOD before branch, including image
                    // materials and the default of 15.
                    for (PlayerAdInfo adInfo : adTypeInfos.m_info) {
                        for (MaterialInfo materialInfo : adInfo.m_material) {
                            BeforeInfo beforeInfo = new BeforeInfo();
                            if (materialInfo.m_playTime <= 0) {
                                materialInfo.m_playTime = 15;
                            }
                            beforeAdDurationTotal += materialInfo.m_playTime;
                            beforeInfo.setMaterialInfo(materialInfo);
                            beforeInfo.setM_aid(adInfo.m_aid);
                            beforeInfo.setM_mid(adInfo.m_mid);
                            beforeInfo.setMaterialInfo(materialInfo);
                            if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {
                                Log.d(TAG, "VDS------ADInfo.m_filePath----------->AD URL:" + materialInfo.m_filePath);
                                String localUrl = null;
                                if (mAdSDK != null) {
                                    localUrl = mAdSDK.getLocalAd(materialInfo.m_filePath);
                                }

                                if (!TextUtils.isEmpty(localUrl)) {
                                    Log.d(TAG, "VDS----------------->get local address success");
                                    StringBuffer sb = new StringBuffer();
                                    Log.d(TAG, "VDS------LocalUrl----------->LocalUrl:" + localUrl);
                                    VideoDataService.getInstance().addProgram(Constants.key, localUrl, VideoDataService.PROGRAM_TYPE_DIRECT, sb);
                                    Log.d(TAG, "VDS------addProgram----------->VDSURL" + sb.toString());
                                    materialInfo.m_filePath = sb.toString();
                                    materialInfo.m_localCached = 1;
                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                                } else {
                                    Log.d(TAG, "VDS----------------->get local address falled");
                                    StringBuffer sb = new StringBuffer();
                                    VideoDataService.getInstance().addProgram(Constants.key, materialInfo.m_filePath, VideoDataService.PROGRAM_TYPE_VOD, sb);
                                    Log.d(TAG, "VDS------addProgram----------->VDSURL:" + sb.toString());
                                    materialInfo.m_filePath = sb.toString();
                                    materialInfo.m_localCached = 0;
                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                                }
                            }
                            beforeInfos.add(beforeInfo);
                        }

                    }
                    // The same carousel list serves as the VOD pre-roll or the live pre-roll,
                    // depending on the play type passed through from requestADInfo.
                    if (playFlag.equalsIgnoreCase(String.valueOf(PlayerConstants.PLAY_TYPE_VOD))) {            //点播广告
                        Log.i(TAG, "add AD_Type_before_carousel as vod before");
                        adInfoDatasMap.put(AD_Type_before, beforeInfos);
                    } else {                                    //直播
                        Log.i(TAG, "add AD_Type_before_carousel as live before");
                        adInfoDatasMap.put(AD_Type_before_live, beforeInfos);
                    }
                }
            }

        }

    }

    /**
     * 上报广告日志
     */
    public void reportBeforADLog(String mid, String aid, String mtid, int duration) {
        // Sends one impression record through the plugin. The "" + prefix turns each value into a
        // String, so a null id becomes the text "null". Series and program ids come from the
        // latest requestADInfo and are empty strings before the first one; nothing is sent when
        // the plugin is missing.
        if (mAdSDK != null) {
            mAdSDK.report("" + mid, "" + aid, "" + mtid, mSeriesID, mProgramID, "" + duration, "");
        }
    }


    /**
     * Holder for one pause-image ad. parseADResponseData fills in the URL and ids and marks it
     * hidden. The ImageView is not set in this class and is left for the caller to attach and
     * toggle with setShow.
     */
    public static class PauseInfo {
        public boolean isShow() {
            return isShow;
        }

        public void setShow(boolean show) {
            isShow = show;
        }

        boolean isShow = false;

        ImageView imageView;
        String imageUrl;

        public ImageView getImageView() {
            return imageView;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        String m_mid;
        String m_aid;
        String m_id;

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
     * Pre-roll holder. Although it extends MaterialInfo, parseADResponseData fills only the ids
     * and the materialInfo reference, so the material's data, including the rewritten path and
     * play time, must be read through getMaterialInfo.
     */
    public static class BeforeInfo extends MaterialInfo {
        String m_mid;
        String m_aid;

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

        /**
         * Points at the same MaterialInfo object the parser mutated, not a copy.
         */
        MaterialInfo materialInfo;
    }

    /**
     * Same shape as BeforeInfo: ids plus a material reference, for a mid-roll ad.
     */
    public static class MiddleInfo extends MaterialInfo {
        String m_mid;
        String m_aid;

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

        MaterialInfo materialInfo;
    }

    /**
     * Post-roll holder filled like BeforeInfo: ids plus a reference to the parsed material, whose
     * fields the inherited MaterialInfo part does not mirror.
     */
    public static class AfterInfo extends MaterialInfo {
        String m_mid;
        String m_aid;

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

        MaterialInfo materialInfo;
    }
}
