/*
 * Keeps an in-memory list of download task records and a list of task-id/infohash pairs, and wraps
 * the calls into the native transfer layer, all behind a shared instance from getInstance. The
 * init overload with parameters stores the settings and loads the saved pairs from FSLocalImpl;
 * with sync it starts the native layer, and on success a network observer is registered that
 * pushes reachability changes to native through setNetInfo. addTask sends new tasks to native,
 * records each one that succeeded, and writes its pair to the local store. queryAllTaskInfo pulls
 * status from native and updateInfo merges it into the records, rebuilding records for infohashes
 * known only from saved pairs. manageTaskInfo turns task ids into infohashes before sending manage
 * commands, and drops local records on delete.
 */
package com.obrilor.video.mobile.manage;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.tv.constants.ManageCode;
import com.milavia.tv.constants.TaskStatus;
import com.milavia.tv.entity.Task;
import com.milavia.tv.entity.TaskInfo;
import com.milavia.tv.entity.TaskInnerInfo;
import com.milavia.tv.entity.TaskManage;
import com.milavia.tv.utils.FSThreadPool;
import com.milavia.tv.utils.TastStatusConverter;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.db.HashMapEntity;
import com.obrilor.video.local.FSLocalImpl;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.api.FSNative;
import com.obrilor.video.mobile.api.FSNativeImpl;
import com.obrilor.video.mobile.api.FSNativeResponse;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransferImpl {
    /**
     * Holds the last network type sent to native, so the observer only sends on a change; it
     * starts as OFF_UNKNOWN, which differs from both WIFI and UNREACHABLE, so the first
     * notification always sends one of them.
     */
    public static TransferConstants.NetWorkType mNoticeP2PNetType = TransferConstants.NetWorkType.OFF_UNKNOWN;
    public static String LOG_TAG = "NEW_P2P_DEBUG";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static TransferImpl mInstance = new TransferImpl() ;
    public static TransferImpl  getInstance(){
        return mInstance ;
    }

    private Context mContext;
    /**
     * Task records read by query, getTaskInfo and the lookups; getNoLock matches them by task id
     * and getNoLockIF by infohash, both ignoring case.
     */
    private List<TaskInnerInfo> mTasks = Collections.synchronizedList(new ArrayList<TaskInnerInfo>());
    private String mMediaPath;
    private String mVersionName;
    private String mDevInfo;
    private String mDumpPath;
    private String mAppType;
    private int mClientType;
    private String rootPath;
    private String uuid;


    /**
     * In-memory copy of the task-id/infohash pairs from the local store; getTaskIDByIH and
     * getInfoHashByTaskId read only this list, so an id without a pair here can neither be managed
     * nor rebuilt by updateInfo.
     */
    private List<HashMapEntity> mHashMapEntities = Collections.synchronizedList(new ArrayList<HashMapEntity>());
    /**
     * Holds the same value as mAppType; this field, not mAppType, is the one passed to the native
     * init.
     */
    private String apptype ;
    private String userID;

    /**
     * Always copies the parameters and loads the saved task-id/infohash pairs, but starts the
     * native layer only when sync is true; otherwise it returns false. client_type is stored
     * nowhere; clienttype is the one used.
     */
    public boolean init(String path, String uuid, String destPath, String dumpPath, int client_type, String app_type, String devInfo, String userID, Context context, String versionName, int clienttype, boolean sync) {
        this.mContext = context;
        this.mMediaPath = destPath;
        this.mVersionName = versionName;
        this.mClientType = clienttype;
        this.mAppType = app_type;
        this.mDevInfo = devInfo;
        this.mDumpPath = dumpPath;
        this.rootPath = path;
        this.apptype = app_type;
        this.userID = userID;
        this.uuid = uuid;

        TransferConstants.debug_log("start transfer******************************************");
        // A null result from the store leaves the list as it was; otherwise the pairs are appended
        // to whatever the list already holds.
        List<HashMapEntity> entities = FSLocalImpl.getInstance().selectAllID();
        if (entities != null)
            mHashMapEntities.addAll(entities);
        if (sync) {
            boolean result = init();
            // The outcome is passed to ProgressTimer only on the sync path; with sync false the
            // native layer stays unstarted until init() is called.
            ProgressTimer.setInitSuccess(result);
            return result;
        }
        return false;
    }


    /**
     * FSNetObserver用于监听网络状态 变更回调
     */
    FSNetObserver fsNetObserver = new FSNetObserver() {
        @Override
        public void notify(NetAction action) {
            FSLogcat.e(LOG_TAG, action.toString());
            // Any available network is reported as WIFI, whatever its kind; a second notification
            // with the same availability matches mNoticeP2PNetType and sends nothing.
            if(!action.isAvailable() && mNoticeP2PNetType != TransferConstants.NetWorkType.UNREACHABLE)
            {
                setNetInfo(TransferConstants.NetWorkType.UNREACHABLE);
                mNoticeP2PNetType = TransferConstants.NetWorkType.UNREACHABLE;
            } else if(action.isAvailable() && mNoticeP2PNetType != TransferConstants.NetWorkType.WIFI)
            {
                setNetInfo(TransferConstants.NetWorkType.WIFI);
                mNoticeP2PNetType =  TransferConstants.NetWorkType.WIFI;
            }
        }
    };

    private FSNetMonitor mFSNetMonitor = new FSNetMonitor();


    /**
     * 初始化网络监听器
     * @param context
     */
    public void initNetObserver(Context context)
    {
        // The monitor is initialised before the observer is attached.
        mFSNetMonitor.init(context);
        mFSNetMonitor.addObserver(fsNetObserver);
    }


    /**
     * Starts the native layer with the values stored by the other init overload, so that one must
     * run first; a MAC address is read from the context at this point.
     */
    public boolean init() {
        try {
            long start = System.currentTimeMillis();
            int result = FSNativeImpl.getInstance().init(mContext, this.uuid, FSDevice.Wifi.getMacAddress(mContext), this.rootPath, mVersionName, mClientType, apptype , userID, true, mDevInfo, mDumpPath);
            long time = System.currentTimeMillis() - start;
            FSHttpParams params = new FSHttpParams();
            params.put("value", "2|1|" + result + "|" + time + "|" + apptype);
            params.put("rprotocol", "1");
            FSLogcat.d(LOG_TAG," InitializeCmd result " + result);
            // Only a native result of 0 counts as success, and only then is the network observer
            // registered; any other code, or a NativeException, returns false.
            if (result == 0) {
                TransferImpl.getInstance().initNetObserver(mContext);
                return true;
            }
        } catch (FSNative.NativeException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears only the in-memory lists; the local store keeps its pairs, so a later init loads them
     * again.
     */
    public void destroy() {
        FSLogcat.e(LOG_TAG, "TransferImpl destroy");
        mFSNetMonitor.destory();
        ProgressTimer.getInstance().destroy();
        mHashMapEntities.clear();
        mTasks.clear();
    }

    /**
     * Stops network monitoring but, unlike destroy, leaves the progress timer and both task lists
     * in place.
     */
    public void unregisterReceiver(){
        FSLogcat.e(LOG_TAG, "TransferImpl unregisterReceiver");
        mFSNetMonitor.destory();
    }

    /**
     * Returns the native response unchanged, failed entries included, and returns null if the
     * native call or reading its task list throws.
     */
    public FSNativeResponse.NativeResponseTask addTask(List<Task> data) {
        try {
            FSNativeResponse.NativeResponseTask task = FSNativeImpl.getInstance().addTask(data);
            List<FSNativeResponse.ResponseTask> tasks = task.getData().getTask_list();
            for (FSNativeResponse.ResponseTask t : tasks) {
                // Only entries with error code 0 are recorded locally and persisted; failed ones
                // appear only in the returned response.
                if (t.getError_code() == 0) {
                    TaskInfo taskInfo = new TaskInfo();
                    taskInfo.setTaskID(t.getTask_id());
                    taskInfo.setUrl(t.getPlay_url());
                    addTaskInnerInfo(new TaskInnerInfo(t, t.getInfohash()));
                }
            }
            return task;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (FSNative.NativeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With null or empty input the live mTasks list itself is returned, not a copy; otherwise a
     * new list of tasks whose infohash exactly equals a given string, in mTasks order.
     */
    public List<TaskInnerInfo> query(List<String> data) {
        List<TaskInnerInfo> result = null;
        if (data == null || data.size() == 0) {
            result = mTasks;
        } else {
            result = new ArrayList<>();
            for (TaskInnerInfo ti : mTasks) {
                for (String s : data) {
                    if (TextUtils.equals(s, ti.getInfoHash())) {
                        result.add(ti);
                        // The break keeps a task from being added twice when the input repeats its
                        // infohash.
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Deduplicates by TaskInnerInfo.equals; only a new entry is added to the list, written to the
     * local store and added to the in-memory map, keeping the three in step. Synchronized like
     * updateInfo, which also appends to the list.
     */
    private synchronized void addTaskInnerInfo(TaskInnerInfo ti) {
        boolean has = false;
        for (TaskInnerInfo info : mTasks) {
            if (info.equals(ti))
                has = true;
        }

        // Only a new record is added; the list entry, the stored pair and the in-memory pair are
        // written together.
        if (!has) {
            mTasks.add(ti);
            HashMapEntity hmEntity = new HashMapEntity(ti.getTaskID(), ti.getInfoHash());
            FSLocalImpl.getInstance().insert(hmEntity);
            mHashMapEntities.add(hmEntity);
        }
    }

    /**
     * Removes from memory the first record whose infohash equals the argument exactly; the pair
     * stays in the local store, so init loads it again later.
     */
    private void delTaskInnerInfo(String infoHash) {
        TaskInnerInfo tt = null;
        for (TaskInnerInfo info : mTasks) {
            if (infoHash.equals(info.getInfoHash())) {
                tt = info;
                break;
            }
        }
        if (tt != null)
            mTasks.remove(tt);
        HashMapEntity hmEntity = null;
        for (HashMapEntity hashMapEntity : mHashMapEntities) {
            if (infoHash.equals(hashMapEntity.infoHash)) {
                hmEntity = hashMapEntity;
                break;
            }
        }
        // The pair is dropped only when a task record was found; a pair with no record stays in
        // memory.
        if (tt != null)
            mHashMapEntities.remove(hmEntity);
    }


    /**
     * Fetches status for every native task and merges it in through updateInfo; an exception is
     * only printed and leaves the records unchanged.
     */
    public void queryAllTaskInfo(boolean getAll) {
        try {
            List<FSNativeResponse.ResponseQuery> responseQueries = FSNativeImpl.getInstance().query();
            updateInfo(responseQueries);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (FSNative.NativeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up each id with getNoLock; ids with no record are skipped, and null is returned rather
     * than an empty list when none match. data must not be null.
     */
    public synchronized List<TaskInnerInfo> getTaskInnerInfo(List<String> data) {

        List<TaskInnerInfo> result = null;
        for (int i = 0; i < data.size(); i++) {
            TaskInnerInfo ti = getNoLock(data.get(i));
            if (ti != null) {
                if (result == null) {
                    result = new ArrayList<TaskInnerInfo>();
                }
                result.add(ti);
            }
        }
        return result;
    }

    /**
     * Unlike getTaskInnerInfo, always returns a list: every record's TaskInfo for null or empty
     * input, otherwise one per id found, with unknown ids skipped.
     */
    public synchronized List<TaskInfo> getTaskInfo(List<String> data) {

        if (data == null || data.size() == 0) {
            List<TaskInfo> result = new ArrayList<>();
            for (TaskInnerInfo t : mTasks) {
                TaskInfo taskInfo = t.getTaskInfo();
                result.add(taskInfo);
                if (FSLogcat.DEBUG)
                    FSLogcat.d(LOG_TAG, "Query" + taskInfo);
            }
            return result;
        } else {
            List<TaskInfo> result = new ArrayList<>();
            List<TaskInnerInfo> innerQueryResult = null;
            for (int i = 0; i < data.size(); i++) {
                TaskInnerInfo ti = getNoLock(data.get(i));
                if (ti != null) {
                    if (innerQueryResult == null) {
                        innerQueryResult = new ArrayList<TaskInnerInfo>();
                    }
                    TaskInfo taskInfo = ti.getTaskInfo();
                    result.add(taskInfo);
                    if (FSLogcat.DEBUG)
                        FSLogcat.d(LOG_TAG, "Query" + taskInfo);
                }
            }
            return result;
        }

    }

    /**
     * Synchronized like the getters and addTaskInnerInfo, but mTasks is also changed by methods
     * that do not take this lock.
     */
    public synchronized void updateInfo(List<FSNativeResponse.ResponseQuery> data) {
        // Null or empty input returns at once, leaving all records as they are.
        if (Utils.isEmptyArray(data)) {
            return;
        }
        for (FSNativeResponse.ResponseQuery rq : data) {
            TaskInnerInfo ti = getNoLockIF(rq.getInfohash());
            if (ti == null) {
                // A native task with no record is adopted only when a saved pair gives its task
                // id; without a pair it is skipped and never appears in queries.
                String taskId = getTaskIDByIH(rq.getInfohash());
                if (taskId == null) {
                    continue;
                }
                ti = new TaskInnerInfo();
                ti.setTaskID(taskId);
                ti.setInfoHash(rq.getInfohash());
                ti.setFileSize(rq.getFilesize());
                ti.setDownloadSpeed(rq.getDownload_speed());
                ti.setProgress(rq.getDownload_progress());
                ti.setTastStatus(TastStatusConverter.convertTastStatus(rq));
                ti.setUrl(rq.getPlay_url());
                // getDownload_progress is read in thousandths, so 500 on a 2,000,000-byte file
                // gives 1,000,000; the cast to long truncates the fraction.
                ti.setCurrentSize((long) (rq.getFilesize() * (rq.getDownload_progress() / 1000f)));
                // The directory and file name are joined as they are, so no separator is added;
                // "/a//b/" and "c.mp4" give "/a/b/c.mp4".
                ti.setFilePath( pathFilter(rq.getFile_path()) + rq.getFile_name());
                ti.setInnerErrorCode(rq.getInner_error());
                ti.setInnerErrorCode(rq.getInner_error());
                ti.setCDNErrorCode(rq.getCdn_error_code());
                ti.setCDNErrorMessage(rq.getCdn_error_msg());
                ti.setFixCdn_flux_dl(rq.getCdn_flux_dl());
                ti.setFixP2p_flux_dl(rq.getP2p_flux_dl());
                ti.setFixP2p_flux_up(rq.getP2p_flux_up());
                ti.setFixPcdn_flux_dl(rq.getPcdn_flux_dl());
                mTasks.add(ti);
            } else {
                // The existing record keeps its task id; every status field is overwritten from
                // the native response.
                ti.setInfoHash(rq.getInfohash());
                ti.setFileSize(rq.getFilesize());
                ti.setDownloadSpeed(rq.getDownload_speed());
                ti.setProgress(rq.getDownload_progress());
                ti.setTastStatus(TastStatusConverter.convertTastStatus(rq));
                ti.setUrl(rq.getPlay_url());
                ti.setCurrentSize((long) (rq.getFilesize() * (rq.getDownload_progress() / 1000f)));
                ti.setFilePath(pathFilter(rq.getFile_path()) + rq.getFile_name());
                ti.setInnerErrorCode(rq.getInner_error());
                ti.setCDNErrorCode(rq.getCdn_error_code());
                ti.setCDNErrorMessage(rq.getCdn_error_msg());
                ti.setFixCdn_flux_dl(rq.getCdn_flux_dl());
                ti.setFixP2p_flux_dl(rq.getP2p_flux_dl());
                ti.setFixP2p_flux_up(rq.getP2p_flux_up());
                ti.setFixPcdn_flux_dl(rq.getPcdn_flux_dl());
            }
        }
    }

    /**
     * Returns the task id of the first pair whose infohash matches exactly; unlike getNoLockIF,
     * case matters here.
     */
    private String getTaskIDByIH(String ih) {
        for (HashMapEntity hashMapEntity : mHashMapEntities) {
            if (TextUtils.equals(ih, hashMapEntity.infoHash))
                return hashMapEntity.taskID;
        }
        return null;
    }

    /**
     * Task ids with no saved pair are dropped silently; the rest are sent to native keyed by
     * infohash. The result is the native return value, or -1 if the native call throws.
     */
    public int manageTaskInfo(List<TaskManage> datas) {
        List<TaskManage> taskManages = new ArrayList<>();
        for (TaskManage tm : datas) {
            String infoHash = getInfoHashByTaskId(tm.getTaskID());
            if (infoHash == null) {
                continue;
            }
            // The infohash goes in the first argument, where the incoming TaskManage holds a task
            // id, because native identifies tasks by infohash.
            TaskManage tmT = new TaskManage(infoHash, tm.getManageCode(), tm.getExtraInfo());
            taskManages.add(tmT);
            if (tmT.getManageCode() == ManageCode.MANAGE_DEL) {
                // The local record is removed before native is called, so it is gone even when the
                // native delete fails.
                delTaskInnerInfo(infoHash);
            }
        }
        // Native is called even when every entry was filtered out, with an empty list.
        return manageTaskInfoByInfoHash(taskManages);
    }

    private int manageTaskInfoByInfoHash(List<TaskManage> datas) {
        try {
            return FSNativeImpl.getInstance().manage(datas);
        } catch (FSNative.NativeException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private String getInfoHashByTaskId(String taskId) {
        for (HashMapEntity hashMapEntity : mHashMapEntities) {
            if (TextUtils.equals(taskId, hashMapEntity.taskID))
                return hashMapEntity.infoHash;
        }
        return null;
    }

    boolean addComplete = false;

    public void cmdServiceAddComplete() {
        this.addComplete = true;
    }

    public Context getContext() {
        return mContext;
    }

    public String getMediaPath() {
        return mMediaPath;
    }

    /**
     * Takes no lock itself; in the shown code its caller is updateInfo, which holds the instance
     * lock. Null or empty infohash gives null.
     */
    private TaskInnerInfo getNoLockIF(String infohash) {
        if (TextUtils.isEmpty(infohash)){
            return null;
        }
        for (int i = 0; i < mTasks.size(); i++) {
            TaskInnerInfo t = mTasks.get(i);
            if (infohash.equalsIgnoreCase(t.getInfoHash())) {
                return t;
            }
        }
        return null;
    }

    /**
     * Same scan as getNoLockIF but on task id; callers are the synchronized getters.
     */
    private TaskInnerInfo getNoLock(String taskID) {
        if (TextUtils.isEmpty(taskID)) {
            return null;
        }
        for (int i = 0; i < mTasks.size(); i++) {
            TaskInnerInfo t = mTasks.get(i);
            if (taskID.equalsIgnoreCase(t.getTaskID())) {
                return t;
            }
        }
        return null;
    }


    private void pauseAllTask()
    {
        List<TaskManage> taskManages = new ArrayList<>();
        for (TaskInnerInfo tm : mTasks) {
            // Only waiting or downloading tasks are paused; manageTaskInfo then maps their task ids
            // to infohashes.
            if(tm.getTastStatus() == TaskStatus.STATUS_WATING || tm.getTastStatus() == TaskStatus.STATUS_DOWNLOADING){
                TaskManage t = new TaskManage(tm.getTaskID(),ManageCode.MANAGE_PAUSE,"");
                taskManages.add(t);
            }
        }
        // Pauses go through manageTaskInfo, so a task whose id has no saved pair is not paused.
        manageTaskInfo(taskManages);
    }

    /**
     * Runs the native call on the cached thread pool, so the network callback does not wait on
     * native; a NativeException is ignored, and the observer updates mNoticeP2PNetType whether or
     * not the call worked.
     */
    public void setNetInfo(final TransferConstants.NetWorkType netType)
    {
        FSThreadPool.mCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The type is sent as its numeric code in decimal text.
                    FSNativeImpl.getInstance().setConfig(TransferConstants.ConfigKey.NETWORK.code,""+netType.code);
                } catch (FSNative.NativeException e) {
                }
            }
        });
    }


    /**
     * Null or empty gives an empty string. Each pass replaces pairs of slashes, repeating until
     * none remain: "a////b" becomes "a//b", then "a/b".
     */
    private String pathFilter(String originPath){
        if(TextUtils.isEmpty(originPath))
            return "";
        if(originPath.contains("//"))
            return pathFilter(originPath.replace("//","/"));
        return originPath;
    }
}
