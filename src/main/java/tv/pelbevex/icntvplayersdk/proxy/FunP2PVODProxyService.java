/*
 * Runs one video-on-demand stream through a P2P SDK. The constructor derives a task ID from the
 * play URL and creates a VOD-type UrlManager wired to urlUpdater. After initProxyService starts
 * the SDK, urlReWrite adds the signed URL from UrlManager as a VOD task and returns the SDK's
 * local URL for playback. Later signed URLs retarget that task through urlUpdater, getStatistic
 * reads the task's counters by ID, and releaseProxyService stops UrlManager and the SDK.
 * mTaskInfos is the state the SDK calls and the updater share.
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

public class FunP2PVODProxyService {
    public static final String TAG = "GeekerYunP2PVODProxy";
    private Context context;
    private TaskUpdateCallback mTaskUpdateCallback;
    private UrlManager dynamicManager;
    private P2PCore p2pCore;
    private String taskId;
    /**
     * Holds the SDK's latest task list for this stream, first element being its task; volatile
     * because it is replaced by urlReWrite and getStatistic and read by urlUpdater.
     */
    private volatile List<TaskInfo> mTaskInfos;
    /**
     * Built on the first getStatistic call and discarded by releaseProxyService.
     */
    private StatisticData mStatisticData;

    public FunP2PVODProxyService(Context context, NewTVPlayerInfo info) {
        this.context = context;
        mTaskUpdateCallback = null;
        p2pCore = new P2PCore();
        // urlUpdater is a field initializer, so it is assigned before this body runs and is
        // non-null when passed to UrlManager.
        if (dynamicManager == null) {
            String originUrl = info.getPlayUrl();
            Log.d(TAG,"origin url = [" + info.getPlayUrl()+"]");
            // The MD5 of the unsigned URL is the task ID, so re-signing does not change it and
            // statistics can always be queried by it.
            taskId = FSDigest.md5(originUrl);
            Log.e(TAG,"taskId = [" + taskId + "]");
            String cdnUrl = info.getCdnDispatchURl();
            String keyUrl = info.getDynamicKeyUrl();
            // Both endpoints are replaced by fixed defaults when missing or empty.
            if (cdnUrl == null || "".equals(cdnUrl)) {
                cdnUrl = "https://cdn-dispatch.example";
            }
            if (keyUrl == null || "".equals(keyUrl)) {
                keyUrl = "https://key-service.example";
            }
            // type 0: vod
            dynamicManager = new UrlManager(originUrl,
                    info.getAppKey(), info.getChanneId(), cdnUrl, keyUrl,
                    UrlManager.PLAY_TYPE_VOD,
                    urlUpdater);
        }
    }

    /**
     * Call before urlReWrite; failure or an exception during init is logged only, and nothing is
     * returned to signal it.
     */
    public void initProxyService(){
        try {
            Log.e(TAG,"Using Geeker Yun p2p vod sdk");
            if(p2pCore.syncInit(context)){
                Log.e(TAG,"Init the Geeker yun vod sdk successfully!");
            } else {
                Log.e(TAG,"Init the Geeker yun vod sdk failed!");
            }
        } catch (Exception e){
            Log.e(TAG,"Init Geeker yun vod p2p module error");
            e.printStackTrace();
        }
    }

    /**
     * Receives each re-signed URL and asks the SDK to update the URL of the existing task instead
     * of adding a new one.
     */
    private UrlUpdater urlUpdater = new UrlUpdater() {
        @Override
        public void updateProtectedUrl(String url) {
            Log.d(TAG,"Update the protect url = [" + url +"]");
            // A single read of the volatile field keeps the check and get(0) on one list if
            // another call swaps it meanwhile.
            List<TaskInfo> taskInfos = mTaskInfos;
            if(taskInfos == null || taskInfos.size() == 0){
                Log.e(TAG,"update url error, there is no tasks in SDK");
                return ;
            }
            List<TaskManage> lists = new ArrayList<>();
            lists.add(new TaskManage(taskInfos.get(0).getTaskID(),ManageCode.MANAGE_UPDATE_URL,url));
            p2pCore.manageTask(lists);
        }
    };

    /**
     * Returns the SDK's local playback URL, or an empty string after release, on an empty signed
     * URL, when the SDK adds no task, or on any exception.
     */
    public String urlReWrite(){
        try {
            String proxyUrl = "";
            if(dynamicManager != null) {
                String dynamicUrl = dynamicManager.getRealUrl();
                if (dynamicUrl != null && !"".equals(dynamicUrl)) {
                    Log.e(TAG,"Geeker vod p2p sdk re-write the protected url = [" + dynamicUrl +"]");
                    Task task = new Task();
                    task.setTaskType(TaskType.TASK_TYPE_VOD);
                    task.setUrl(dynamicUrl);
                    task.setTaskID(taskId);
                    List<Task> tasks = new ArrayList<>();
                    tasks.add(task);
                    // Stored so urlUpdater can later find the task ID to update.
                    mTaskInfos = p2pCore.syncAddTask(tasks);
                    if(mTaskInfos == null || mTaskInfos.size() == 0){
                        Log.e(TAG,"Geeker yun p2p sdk add task error!");
                        return "";
                    }
                    proxyUrl = mTaskInfos.get(0).getUrl();
                }
                Log.d(TAG,"dynamicUrl = ["+dynamicUrl+"],\n proxyUrl = ["+proxyUrl+"]");
                // proxyUrl remains empty when no signed URL was available.
                return proxyUrl;
            }
            return "";
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Nulling dynamicManager makes later urlReWrite calls return an empty string; an exception
     * partway through skips the remaining steps.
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
            Log.e(TAG,"Release Geeker Yun p2p vod sdk service successfully");
        } catch (Exception e){
            Log.e(TAG,"Release Geeker Yun p2p vod sdk service exception");
            e.printStackTrace();
        }
    }

    /**
     * Re-queries this service's task every call and falls back to the previous snapshot when it
     * has none.
     */
    public String getStatistic(){
        if(mStatisticData == null){
            mStatisticData = new StatisticData();
        }
        mTaskInfos = p2pCore.queryTaskInfo(Collections.singletonList(taskId));
        if(mTaskInfos == null || mTaskInfos.size() == 0){
            return mStatisticData.toString();
        }
        // Counters come from the first TaskInfo only and replace the previous values; a report of
        // 800, 200, 30 and 15 shows those numbers unchanged.
        mStatisticData.update(mTaskInfos.get(0).getCdn_flux_dl(),
                mTaskInfos.get(0).getP2p_flux_dl(),
                mTaskInfos.get(0).getP2p_flux_up(),
                mTaskInfos.get(0).getDownloadSpeed());
        return mStatisticData.toString();
    }

    /**
     * Inner class so the report can include the outer taskId and use context for the IP and MAC
     * lookups.
     */
    class StatisticData {
        public long cdn_flux_dl = 0;
        public long p2p_flux_dl = 0;
        public long p2p_flux_up = 0;
        public long downdloadSpeed = 0;

        @Override
        public String toString() {
            // IP and MAC are fetched on every call, not cached.
            return "StatisticData{" +
                    "cdn_flux_dl=" + cdn_flux_dl +
                    "\n, p2p_flux_dl=" + p2p_flux_dl +
                    "\n, p2p_flux_up=" + p2p_flux_up +
                    "\n, downdloadSpeed=" + downdloadSpeed +
                    "\n, taskId="+taskId +
                    "\n, ip="+DeviceInfoUtils.getLocalIpAddress(context)+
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
         * Resets the counters to zero; used by releaseProxyService.
         */
        public void clear(){
            this.cdn_flux_dl = 0;
            this.p2p_flux_dl = 0;
            this.p2p_flux_up = 0;
            this.downdloadSpeed = 0;
        }
    }
}
