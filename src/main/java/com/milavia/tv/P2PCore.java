package com.milavia.tv;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.milavia.tv.constants.ManageCode;
import com.milavia.tv.entity.Task;
import com.milavia.tv.entity.TaskInfo;
import com.milavia.tv.entity.TaskManage;
import com.milavia.tv.interfaces.TaskUpdateCallback;
import com.milavia.tv.utils.FSThreadPool;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.db.HashMapEntity;
import com.obrilor.video.local.FSLocalImpl;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.api.FSNativeResponse;
import com.obrilor.video.mobile.manage.ProgressTimer;
import com.obrilor.video.mobile.manage.TransferImpl;
import com.obrilor.video.util.FSDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 业务层入口类
 */
public class P2PCore {
    /**
     * Tag for this class's debug logs; release() logs under TransferImpl's tag instead.
     */
    public static String TAG = "P2PCore";
    private Context mContext;
    ActivityManager mActivityManager ;
    AsyncResultHandler mAsyncResultHandler;
    TaskUpdateCallback mCallback;

    /**
     * Android application
     * SDK初始化，同步接口
     * @param context
     * @return
     */
    public boolean syncInit(Context context) {
        return peformInit(context, true);
    }

    /**
     * 异步初始化接口
     * @param context
     */
    public void init(Context context){
        peformInit(context, false);
    }

    /**
     * Sync and async init share this path. Calling it again replaces the context and activity
     * manager but keeps the first handler. Only the sync result is meaningful to callers.
     */
    private boolean peformInit(Context context, boolean sync){
        //保存上下文，getUUID中使用
        mContext = context;

        // Must be set before addTask or syncAddTask run, because both read memory info through it.
        mActivityManager = (ActivityManager)context.getSystemService( Context.ACTIVITY_SERVICE);

        if(mAsyncResultHandler==null){
            // Bound to the main looper, so add results reach the callback on the UI thread
            // whichever pool thread produced them.
            mAsyncResultHandler = new AsyncResultHandler(context.getMainLooper());
        }

        ProgressTimer.getInstance().start(sync);
        FSDirMgmt.getInstance().init(context, "p2psdk_newtv");
        FSLocalImpl.getInstance().init(context);

        // The MAC address from getUUID is passed as the device id, which is why mContext is stored
        // first.
        return TransferImpl.getInstance().init(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.ROOT),
                getUUID(),
                FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA),
                FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.DUMP_P2P),
                3,
                "p2psdk_newtv",
                "",
                "84",
                context,
                ReleaseConfig.SDK_VSERION_NAME,
                ReleaseConfig.APHONE_APP,
                sync
        );
    }

    /**
     * Each add's success and fail lists travel in their own message, so adds that finish before
     * the first message is handled are each delivered once.
     */
    private class AsyncResultHandler extends Handler{
        public AsyncResultHandler(Looper looper) {
            super(looper);
        }

        public void updateTasks(List<TaskInfo> successTasks, List<TaskInfo> failTasks){
            obtainMessage(0, Pair.create(successTasks, failTasks)).sendToTarget();
        }

        @Override
        public void handleMessage(Message item) {
            @SuppressWarnings("unchecked")
            Pair<List<TaskInfo>, List<TaskInfo>> tasks = (Pair<List<TaskInfo>, List<TaskInfo>>) item.obj;
            List<TaskInfo> successTasks = tasks.first;
            List<TaskInfo> failTasks = tasks.second;
            // Empty lists are skipped, so the callback never receives an empty list.
            if(mCallback!=null){
                if(successTasks!=null && successTasks.size()!=0){
                    mCallback.onAddFinish(successTasks);
                }
                if(failTasks!=null && failTasks.size()!=0){
                    mCallback.onTaskError(failTasks);
                }
            }
        }
    }

    /**
     * 添加任务
     * @param tasks
     */
    public void addTask(final List<Task> tasks, TaskUpdateCallback callback){
        // A null callback keeps the previously registered one instead of clearing it.
        if(callback!=null){
            this.mCallback = callback;
        }
        FSThreadPool.mCachedThreadPool.execute(
                new Runnable(){
                    @Override
                    public void run(){
                        // Empty or null input returns without any callback.
                        if(tasks ==null || tasks.size()==0){
                            return;
                        }

                        // Memory is read once and the same value is stamped on every task in this
                        // batch.
                        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                        mActivityManager.getMemoryInfo(mi);
                        for(Task task : tasks){
                            //将系统剩余内存一次性带到native层
                            task.setAvailableMemory(mi.availMem);
                        }

                        /**
                         * 从native层获取任务处理结果
                         * 1.调用JNI接口添加任务
                         */
                        List<TaskInfo> successTasks = new ArrayList<TaskInfo>();
                        List<TaskInfo> failTasks = new ArrayList<TaskInfo>();
                        FSNativeResponse.NativeResponseTask task = TransferImpl.getInstance().addTask(tasks);
                        // A null native response ends the add silently, with no error callback.
                        if(task==null){
                            Log.d(TAG, "Got null NativeResponseTask");
                            return;
                        }

                        for(FSNativeResponse.ResponseTask rt: task.getData().getTask_list()){
                            // Only error code 0 counts as success. Any other code goes to
                            // onTaskError with the kernel code attached.
                            if(rt.getError_code()==0){
                                TaskInfo ti = new TaskInfo();
                                ti.setTaskID(rt.getTask_id());
                                ti.setUrl(rt.getPlay_url());

                                /**
                                 * 2.成功才写本地数据库
                                 */
                                FSLocalImpl.getInstance().insert(new HashMapEntity(rt.getTask_id(), rt.getInfohash()));

                                successTasks.add(ti);
                            }else{
                                TaskInfo ti = new TaskInfo();
                                ti.setTaskID(rt.getTask_id());
                                ti.setInnerErrorCode(rt.getError_code());
                                failTasks.add(ti);
                            }

                        }

                        // Hands results to the main-thread handler instead of calling back from
                        // the pool thread.
                        mAsyncResultHandler.updateTasks(successTasks, failTasks);
                    }
                }
        );
    }


    /**
     * 添加任务，同步接口
     * @param tasks
     * @return
     */
    public List<TaskInfo> syncAddTask(List<Task> tasks){
        // Tasks failing with kernel code 18 are pulled out of the first pass and retried. The
        // returned list then holds first-pass results followed by retry results, so order may
        // differ from input.
        List<TaskInfo> firstTaskInfos = doSyncAddTask(tasks);

        List<Task> needRetryTasks = new ArrayList<Task>();
        Iterator<TaskInfo> it = firstTaskInfos.iterator();
        while (it.hasNext()){
            TaskInfo ti = it.next();
            //内核错误码18的任务需要重试
            if(ti.getInnerErrorCode()== 18){
                // Matching is by task ID, so duplicate IDs in the input are all retried.
                for(Task task: tasks){
                    if(TextUtils.equals(task.getTaskID(), ti.getTaskID())){
                        needRetryTasks.add(task);
                    }
                }
                it.remove();
            }
        }
        if(needRetryTasks.size()!=0){
            List<TaskInfo> retryTaskInfos = startSyncAddTaskRetry(needRetryTasks);
            firstTaskInfos.addAll(retryTaskInfos);
        }
        return firstTaskInfos;
    }


    /**
     * Retries for about 500 ms overall, sleeping 50 ms between rounds. Results of the final round
     * are kept even if they still carry code 18.
     */
    private List<TaskInfo> startSyncAddTaskRetry(List<Task> tasks){
        long startTime = System.currentTimeMillis();
        List<TaskInfo> taskInfos = new ArrayList<TaskInfo>();
        List<Task> needRetryTasks = tasks;
        while (true){
            if(needRetryTasks.size()==0){
                break;
            }
            List<TaskInfo> retryTaskInfos = doSyncAddTask(needRetryTasks);
            taskInfos.addAll(retryTaskInfos);
            needRetryTasks = new ArrayList<Task>();

            // The time check comes after the add, so at least one retry always runs. A slow native
            // call can overrun the 500 ms.
            if(System.currentTimeMillis()-startTime>500){
                break;
            }

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Interruption is swallowed and the loop keeps going.
                e.printStackTrace();
            }

            // Scans every result gathered so far, not just the last round. Code-18 entries are
            // removed from the output and re-queued.
            Iterator<TaskInfo> it = taskInfos.iterator();
            while (it.hasNext()){
                TaskInfo ti = it.next();
                if(ti.getInnerErrorCode()== 18){
                    // Looks up in the original retry list, so tasks can be re-queued across rounds
                    // by ID.
                    for(Task task: tasks){
                        if(TextUtils.equals(task.getTaskID(), ti.getTaskID())){
                            needRetryTasks.add(task);
                        }
                    }
                    it.remove();
                }
            }
        }
        return taskInfos;
    }


    /**
     *
     * @param tasks
     * @return 是否添加成功，该任务对应的p2p服务器的sdk内核错误码
     */
    private List<TaskInfo> doSyncAddTask(List<Task> tasks){
        List<TaskInfo> taskInfos = new ArrayList<TaskInfo>();
        // Null or empty input yields an empty list, not null.
        if(tasks ==null || tasks.size()==0){
            return taskInfos;
        }

        /**
         * 从native层获取任务处理结果
         * 1.调用JNI接口添加任务
         */
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(mi);
        for(Task task : tasks){
            //将系统剩余内存一次性带到native层
            task.setAvailableMemory(mi.availMem);
        }

        FSNativeResponse.NativeResponseTask task = TransferImpl.getInstance().addTask(tasks);

        // A null native response gives an empty list, so every requested task silently goes
        // unreported.
        if(task==null){
            Log.d(TAG, "Got null NativeResponseTask");
            return taskInfos;
        }

        // One TaskInfo per native entry. Failures carry only the ID and kernel error code, with no
        // URL.
        for(FSNativeResponse.ResponseTask rt: task.getData().getTask_list()){
            TaskInfo ti = new TaskInfo();
            if(rt.getError_code()==0){
                ti.setTaskID(rt.getTask_id());
                ti.setUrl(rt.getPlay_url());

                /**
                 * 2.成功才写本地数据库
                 */
                FSLocalImpl.getInstance().insert(new HashMapEntity(rt.getTask_id(), rt.getInfohash()));
            }else{
                ti.setTaskID(rt.getTask_id());
                ti.setInnerErrorCode(rt.getError_code());
            }
            taskInfos.add(ti);
        }
        return taskInfos;
    }

    /**
     * @param task_id  为空时查询所有
     * @return
     */
    public List<TaskInfo> queryTaskInfo(List<String> task_id){
        // Passing null queries every task, as release() does.
        return TransferImpl.getInstance().getTaskInfo(task_id);
    }

    public void manageTask(final List<TaskManage> taskManages){
        FSThreadPool.mCachedThreadPool.execute(
                new Runnable(){
                    @Override
                    public void run(){
                        // Runs asynchronously, and no result or error is reported back.
                        TransferImpl.getInstance().manageTaskInfo(taskManages);
                    }
                }
        );
    }

    /**
     * should be call when app will close
     * 1.先对所有任务发送管理指令
     * 2.再释放so组件
     */
    public void release(){
        FSLogcat.e(TransferImpl.LOG_TAG, "Release SDK");
        // The callback is cleared before shutdown, so add results that arrive later are dropped.
        TransferImpl.getInstance().unregisterReceiver();
        mCallback = null;
        FSThreadPool.mCachedThreadPool.execute(
                new Runnable(){
                    @Override public void run() {
                        List<TaskInfo> infos = queryTaskInfo(null);

                        List<TaskManage> tms = new ArrayList<TaskManage>();
                        for(TaskInfo ti: infos){
                            tms.add(new TaskManage(ti.getTaskID(), ManageCode.MANAGE_DEL, ""));
                        }
                        TransferImpl.getInstance().manageTaskInfo(tms);

                        // Destroy comes after the manage commands, so they are issued before the
                        // native component is released.
                        TransferImpl.getInstance().destroy();
                    }
                }
        );

    }

    private String getUUID(){
        return FSDevice.Wifi.getMacAddress(mContext);
    }
}
