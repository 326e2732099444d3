/*
 * Runs one live stream through a P2P SDK. The constructor hashes the player's play URL into a task
 * ID and builds a live-type UrlManager that is handed urlUpdater. Once initProxyService has
 * started the SDK, urlReWrite registers the signed URL from UrlManager as a live task and returns
 * the local URL the SDK gives back for the player. Each later signed URL is pushed into that same
 * task through urlUpdater, getStatistic polls the task's traffic counters by task ID, and
 * releaseProxyService shuts down UrlManager and the SDK. mTaskInfos is the state these paths
 * share.
 */
package tv.pelbevex.icntvplayersdk.proxy;

import android.content.Context;
import android.util.Log;

import com.milavia.tv.P2PCore;
import com.milavia.tv.TaskType;
import com.milavia.tv.constants.ManageCode;
import com.milavia.tv.entity.Task;
import com.milavia.tv.entity.TaskInfo;
import com.milavia.tv.entity.TaskManage;
import com.milavia.tv.interfaces.TaskUpdateCallback;
import com.obrilor.video.util.FSDigest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.pelbevex.icntvplayersdk.NewTVPlayerInfo;

public class FunP2PLiveProxyService {
    public static final String TAG = "GeekerYunP2PLiveProxy";
    private Context context;
    private TaskUpdateCallback mTaskUpdateCallback;
    private UrlManager dynamicManager;
    private P2PCore p2pCore;
    private String taskId;
    /**
     * Task list last returned by syncAddTask or queryTaskInfo, where index 0 is this service's
     * task; volatile so a replacement written on one thread is visible to readers on others.
     */
    private volatile List<TaskInfo> mTaskInfos;
    /**
     * Created lazily by getStatistic and dropped on release, so between polls it keeps the last
     * non-empty snapshot.
     */
    private StatisticData mStatisticData;
    private NewTVPlayerInfo info;

    public FunP2PLiveProxyService(Context context, NewTVPlayerInfo info) {
        this.info = info;
        this.context = context;
        mTaskUpdateCallback = null;
        p2pCore = new P2PCore();
        // Field initializers run before this constructor body, so urlUpdater is already set when
        // it is passed to UrlManager below.
        if (dynamicManager == null) {
            String originUrl = info.getPlayUrl();
            Log.d(TAG,"origin url = [" + info.getPlayUrl()+"]");
            // Hashing the unsigned play URL gives an ID that stays fixed while the signed URL
            // changes, so the same play URL always maps to the same SDK task and statistics query.
            taskId = FSDigest.md5(originUrl);
            Log.e(TAG,"taskId = [" + taskId + "]");
            String cdnUrl = info.getCdnDispatchURl();
            String keyUrl = info.getDynamicKeyUrl();
            // Missing or empty endpoints fall back to fixed defaults, so UrlManager always
            // receives non-empty dispatch and key URLs.
            if (cdnUrl == null || "".equals(cdnUrl)) {
                cdnUrl = "https://cdn-dispatch.example";
            }
            if (keyUrl == null || "".equals(keyUrl)) {
                keyUrl = "https://key-service.example";
            }
            // type 1: live
            dynamicManager = new UrlManager(originUrl,
                    info.getAppKey(), info.getChanneId(), cdnUrl, keyUrl,
                    UrlManager.PLAY_TYPE_LIVE,
                    urlUpdater);
        }
    }

    /**
     * Has to run before urlReWrite, which adds a task to the SDK; a failed or throwing init is
     * only logged and is not reported to the caller.
     */
    public void initProxyService(){
        try {
            Log.e(TAG,"Using Geeker Yun p2p live sdk");
            if(p2pCore.syncInit(context)){
                Log.e(TAG,"Init the Geeker yun live sdk successfully!");
            } else {
                Log.e(TAG,"Init the Geeker yun live sdk failed!");
            }
        } catch (Exception e){
            Log.e(TAG,"Init Geeker yun live p2p module error");
            e.printStackTrace();
        }
    }

    /**
     * UrlManager receives each newly signed URL through this; it retargets the task already in the
     * SDK rather than adding a second one.
     */
    private UrlUpdater urlUpdater = new UrlUpdater() {
        @Override
        public void updateProtectedUrl(String url) {
            Log.d(TAG,"Update the protect url = [" + url +"]");
            // Reads the volatile list once, so the size check and get(0) see the same list even if
            // urlReWrite or getStatistic replaces it in between.
            List<TaskInfo> taskInfos = mTaskInfos;
            // Until urlReWrite has registered a task there is no task ID to update, so the new URL
            // is dropped.
            if(taskInfos == null || taskInfos.size() == 0){
                Log.e(TAG,"update url error, there is no tasks in SDK");
                return ;
            }
            List<TaskManage> lists = new ArrayList<>();
            lists.add(new TaskManage(taskInfos.get(0).getTaskID(),ManageCode.MANAGE_UPDATE_URL,url));
            p2pCore.manageTask(lists);
            Log.d(TAG,"SDK update the protect url successfully");
        }
    };

    /**
     * Returns the local URL for the player, or an empty string when there is no UrlManager (after
     * release), the signed URL is empty, the SDK adds no task, or anything throws.
     */
    public String urlReWrite(){
        try {
            String proxyUrl = "";
            if (dynamicManager != null) {
                String dynamicUrl = dynamicManager.getRealUrl();
                if (dynamicUrl != null && !"".equals(dynamicUrl)){
                    Log.e(TAG,"Geeker live p2p sdk re-write the protected url = [" + dynamicUrl +"]");
                    Task task = new Task();
                    task.setTaskType(TaskType.TASK_TYPE_LIVE);
                    task.setUrl(dynamicUrl);
                    task.setTaskID(taskId);
                    List<Task> tasks = new ArrayList<>();
                    tasks.add(task);
                    // This result replaces mTaskInfos, and urlUpdater later reads the task ID to
                    // retarget from it.
                    mTaskInfos = p2pCore.syncAddTask(tasks);
                    if(mTaskInfos == null || mTaskInfos.size() == 0){
                        Log.e(TAG,"Geeker yun p2p sdk add task error!");
                        return "";
                    }
                    proxyUrl = mTaskInfos.get(0).getUrl();
                }
                Log.d(TAG,"dynamicUrl = ["+dynamicUrl+"],\n proxyUrl = ["+proxyUrl+"]");
                // When the signed URL was empty, proxyUrl is still the initial empty string here.
                return proxyUrl;
            }
            return "";
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * UrlManager is released and nulled first, so a later urlReWrite returns an empty string;
     * since one try wraps every step, an exception skips whatever steps remain.
     */
    public void releaseProxyService(){
        try {
            if (dynamicManager != null) {
                dynamicManager.release();
                dynamicManager = null;
            }
            if(mStatisticData != null){
                mStatisticData.clear();
                mStatisticData = null;
            }
            p2pCore.release();
            Log.e(TAG,"Release Geeker Yun p2p live sdk service successfully");
        } catch (Exception e){
            Log.e(TAG,"Release Geeker Yun p2p live sdk service exception");
            e.printStackTrace();
        }
    }

    /**
     * Replaces the cached task list with a fresh SDK query of this service's task. With no task it
     * returns the last values, or zeros on the first call.
     */
    public String getStatistic(){
        if(mStatisticData == null){
            mStatisticData = new StatisticData();
        }
        mTaskInfos = p2pCore.queryTaskInfo(Collections.singletonList(taskId));
        if(mTaskInfos == null || mTaskInfos.size() == 0){
            return mStatisticData.toString();
        }
        // Only the first TaskInfo is read and its values overwrite the old ones; an SDK report of
        // cdn 500, p2p down 300, p2p up 40 and speed 12 makes the next string show exactly those
        // four numbers.
        mStatisticData.update(mTaskInfos.get(0).getCdn_flux_dl(),
                mTaskInfos.get(0).getP2p_flux_dl(),
                mTaskInfos.get(0).getP2p_flux_up(),
                mTaskInfos.get(0).getDownloadSpeed());
        return mStatisticData.toString();
    }

    /**
     * Non-static inner class, so toString can read the outer taskId and context; the counters are
     * stored as the SDK reports them, not summed.
     */
    class StatisticData {
        public long cdn_flux_dl = 0;
        public long p2p_flux_dl = 0;
        public long p2p_flux_up = 0;
        public long downdloadSpeed = 0;

        @Override
        public String toString() {
            // Builds a multi-line report in which the IP and MAC are looked up afresh on each call
            // rather than stored.
            return "StatisticData{" +
                    "cdn_flux_dl=" + cdn_flux_dl +
                    "\n, p2p_flux_dl=" + p2p_flux_dl +
                    "\n, p2p_flux_up=" + p2p_flux_up +
                    "\n, downdloadSpeed=" + downdloadSpeed +
                    "\n, taskId="+taskId +
                    "\n, ip="+ DeviceInfoUtils.getLocalIpAddress(context)+
                    "\n, mac="+DeviceInfoUtils.getLocalMacAddress(context)+
                    '}';
        }

        public void update(long cdn_flux_dl, long p2p_flux_dl, long p2p_flux_up, long downdloadSpeed){
            this.cdn_flux_dl = cdn_flux_dl;
            this.p2p_flux_dl = p2p_flux_dl;
            this.p2p_flux_up = p2p_flux_up;
            this.downdloadSpeed = downdloadSpeed;
        }

        /**
         * Zeros the counters; releaseProxyService calls this just before dropping the object.
         */
        public void clear(){
            this.cdn_flux_dl = 0;
            this.p2p_flux_dl = 0;
            this.p2p_flux_up = 0;
            this.downdloadSpeed = 0;
        }
    }
}
