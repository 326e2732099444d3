/*
 * Tracks play sessions from incoming action strings and sends each action through SensorsSDKApi,
 * with properties taken from the player info's SensorsReportBean. "play" opens a session with a
 * new play id and zeroed timing, and the session's first "playTure" stamps the start time. Pause
 * and resume pairs add to the paused total, "seekTo" is renamed "rewind" or "fastForward", and
 * "stop" stores the play length. Sending happens only while a play id is set and "stop" clears it,
 * so actions before "play" or after "stop" change state but are not sent.
 */
package tv.pelbevex.icntvplayersdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.json.JSONObject;

import tv.pelbevex.icntvplayersdk.NewTVPlayerInfo;
import tv.pelbevex.icntvplayersdk.report.bean.SensorsReportBean;
import tv.pelbevex.icntvplayersdk.report.utils.SensorsReportUtils;
import tv.pelbevex.icntvplayersdk.report.utils.SensorsSDKApi;

public class SensorsReportTarget implements IReportTarget {

    private static final String TAG = "SensorsReportTarget";

    private Context mContext;
    private NewTVPlayerInfo mNewTVPlayerInfo;
    /**
     * Wall-clock time of the session's first prepare; zero until then, which stop reads as never
     * prepared.
     */
    private long preparedTimeStampMs;
    /**
     * Latest pause and resume times; a resume earlier than the pause marks a pause still open.
     */
    private long pauseTimeStampMs;
    private long resumeTimeStampMs;
    private long stopTimeStampMs;
    /**
     * True between an accepted pause and the next resume or prepare.
     */
    private boolean isPause = false;
    private boolean isPrepared = false;
    private long totalPausedDurationMs;
    /**
     * Play id of the current session; null before the first play and after stop, and sending is
     * gated on it.
     */
    private volatile String uniqueReportPlayID;

    public SensorsReportTarget(Context context, NewTVPlayerInfo newTVPlayerInfo){
        this.mContext = context;
        this.mNewTVPlayerInfo = newTVPlayerInfo;
    }

    @Override
    public void report(String playAction, ReportArgv reportArgv) {
        // playAction must not be null, since every branch calls equals on it.
        if (playAction.equals("play")) {

            uniqueReportPlayID = SensorsReportUtils.generatePlayId();
            Log.i(TAG, uniqueReportPlayID);
            // The player info and its report bean must be non-null here and at stop, as neither
            // branch checks them.
            mNewTVPlayerInfo.getSensorsReportBean().setPlayId(uniqueReportPlayID);
            // A new session starts from no prepare and no pause.
            isPrepared = false;
            isPause = false;
            preparedTimeStampMs = pauseTimeStampMs = resumeTimeStampMs = 0;
            totalPausedDurationMs = 0;
        } else if (playAction.equals("playTure")){
            // Only the first prepare of a session sets the start time and video length; later
            // prepares end a pause as a resume does.
            if (!isPrepared){
                //记录播放开始时间
                preparedTimeStampMs = System.currentTimeMillis();
                // The player info's duration is divided by 1000 before being stored as the video
                // length.
                mNewTVPlayerInfo.getSensorsReportBean().setVideoLengths(mNewTVPlayerInfo.getDuration()/1000);
                isPrepared = true;
            }
            if (isPause){
                // A pause before the first prepare is outside the play length.
                resumeTimeStampMs = System.currentTimeMillis();
                // Example: a pause at 1000 then the first prepare at 3000 adds 3000 - max(1000,
                // 3000) = 0; a pause at 8000 then a later prepare at 11000 adds 3000.
                totalPausedDurationMs += resumeTimeStampMs - Math.max(pauseTimeStampMs, preparedTimeStampMs);
            }
            isPause = false;
        } else if (playAction.equals("pause")) {
            // A repeated pause returns before the send step, so only the first pause is reported
            // and its timestamp kept.
            if (isPause){
                //上一次是暂停状态
                return;
            }
            pauseTimeStampMs = System.currentTimeMillis();
            isPause = true;
        } else if (playAction.equals("playContinue")) {
            // A resume with no open pause returns early and is not reported.
            if (!isPause){
                //上一次不是暂停状态
                return;
            }
            resumeTimeStampMs = System.currentTimeMillis();
            // Example: paused at 10000 and resumed at 14000 adds 4000 ms.
            totalPausedDurationMs += (resumeTimeStampMs - pauseTimeStampMs);
            isPause = false;
        } else if (playAction.equals("seekTo")) {
            if (reportArgv != null){
                // Any non-null argument must be a SeekReportArgv, or the cast throws
                // ClassCastException.
                long fromPositionMs = ((SeekReportArgv) reportArgv).getFromPositionMs();
                long toPositionMs = ((SeekReportArgv) reportArgv).getToPositionMs();
                // Equal positions count as fastForward, and a seek from 60000 to 30000 gives
                // rewind; the renamed action is the one sent.
                if (fromPositionMs > toPositionMs){
                    playAction = "rewind";
                } else {
                    playAction = "fastForward";
                }
                if (mNewTVPlayerInfo != null){
                    if (mNewTVPlayerInfo.getSensorsReportBean() != null){
                        mNewTVPlayerInfo.getSensorsReportBean().setFromProgressBarTime(SensorsReportUtils.timeFormat((int)fromPositionMs));
                        mNewTVPlayerInfo.getSensorsReportBean().setToProgressBarTime(SensorsReportUtils.timeFormat((int)toPositionMs));
                    }
                }
            }
        } else if (playAction.equals("stop")) {
            stopTimeStampMs = System.currentTimeMillis();
            // A pause still open at stop leaves resumeTimeStampMs below pauseTimeStampMs, so its
            // time up to stop counts as paused; a pause at 20000 with stop at 26000 adds 6000.
            if (resumeTimeStampMs < pauseTimeStampMs){
                totalPausedDurationMs += (stopTimeStampMs - pauseTimeStampMs);
            }

            long actualDurationMs = 0;
            // Without a prepare the play length stays 0; prepared at 100000 and stopped at 190000
            // with 30000 paused gives 60000 ms, stored as 60.
            if (preparedTimeStampMs > 0){
                actualDurationMs = (stopTimeStampMs - preparedTimeStampMs) - totalPausedDurationMs;
            }
            mNewTVPlayerInfo.getSensorsReportBean().setPlayLengths(actualDurationMs/1000);
        }
        if (!TextUtils.isEmpty(uniqueReportPlayID)){
            JSONObject jsonObject = getPlayActionProperties(playAction, mNewTVPlayerInfo.getSensorsReportBean());
            if (jsonObject != null){
                SensorsSDKApi.getInstance().report(playAction, jsonObject);
            }

            // Clearing the id after stop is sent drops later actions until the next play.
            if (playAction.equals("stop")){
                uniqueReportPlayID = null;
            }
        }
    }

    /**
     * Builds the event properties, or returns null on any exception so the caller sends nothing.
     * Keys go in order: common fields (only when commonReportBean is set), content fields, empty
     * defaults, extend entries, then action-specific values, so a later put replaces an earlier
     * one with the same key.
     */
    private JSONObject getPlayActionProperties(String playAction, SensorsReportBean reportBean) {
        try {
            JSONObject properties = new JSONObject();

            if (reportBean.commonReportBean != null) {
                properties.put("appKey", reportBean.commonReportBean.appKey);
                properties.put("appKeyNm", reportBean.commonReportBean.appKeyNm);
                properties.put("channelCode", reportBean.commonReportBean.channelCode);
                properties.put("uuid", reportBean.commonReportBean.uuid);
                properties.put("appVersion", reportBean.commonReportBean.appVersion);
                properties.put("macAddress", reportBean.commonReportBean.macAddress);
                properties.put("macAddress_wire", reportBean.commonReportBean.macAddress_wire);
                properties.put("packageName", reportBean.commonReportBean.packageName);
            }
            properties.put("firstLevelPanelID", reportBean.firstLevelPanelID);
            properties.put("firstLevelPanelName", reportBean.firstLevelPanelName);
            properties.put("pageNumber", reportBean.pageNumber);
            properties.put("topicName", reportBean.topicName);
            properties.put("topicID", reportBean.topicID);
            properties.put("topicPosition", reportBean.topicPosition);
            properties.put("cellCode", reportBean.cellCode);
            properties.put("recommendPosition", reportBean.recommendPosition);
            properties.put("cpID", reportBean.cpID);
            properties.put("cpName", reportBean.cpName);
            properties.put("programSetID", reportBean.programSetID);
            properties.put("programSetName", reportBean.programSetName);
            properties.put("programGroupID", reportBean.programGroupID);
            properties.put("programGroupName", reportBean.programGroupName);
            properties.put("firstLevelProgramType", reportBean.firstLevelProgramType);
            properties.put("secondLevelProgramType", reportBean.secondLevelProgramType);
            properties.put("contentType", reportBean.contentType);
            properties.put("playType", reportBean.playType);
            properties.put("playMethod", reportBean.playMethod);
            properties.put("videoLengths", reportBean.getVideoLengths());
            properties.put("playid", reportBean.getPlayId());

            // Empty defaults keep these keys present on every action; stop and seek actions fill
            // their own below.
            properties.put("playLengths", "");
            properties.put("fromProgressBarTime", "");
            properties.put("toProgressBarTime", "");

            if (!TextUtils.isEmpty(reportBean.extend)){
                try {
                    // extend is parsed as a JSON object into a string map; a parse failure is
                    // logged and skipped without dropping the event.
                    Map<String, String> data= new Gson().fromJson(reportBean.extend, new TypeToken<Map<String,String>>(){}.getType());
                    if (data.size() > 0){
                        for (String key : data.keySet()) {
                            // Extend entries can replace any key set above, but not the
                            // action-specific values put after them.
                            properties.put(key, data.get(key));
                            Log.i(TAG, key + "   " +data.get(key));
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "sensorreportbean extend format error. you should input string like this:{'test1':'1','test2':'2'}");

                }
            }

            // Only stop carries the play length, and only rewind or fastForward carry the progress
            // bar times; a seekTo whose argument was null keeps the empty defaults.
            if (playAction.equals("stop")) {
                properties.put("playLengths", reportBean.getPlayLengths());
            } else if (playAction.equals("fastForward")||(playAction.equals("rewind"))) {
                properties.put("fromProgressBarTime", reportBean.getFromProgressBarTime());
                properties.put("toProgressBarTime", reportBean.getToProgressBarTime());
            }


            return properties;
        } catch (Exception ex) {
            Log.e(TAG, "Get json object exception.");
            ex.printStackTrace();
        }
        return null;
    }

}
