/*
 * Internal, mutable record of one download task keyed by task id. It is built from an
 * FSNativeResponse.ResponseTask plus an info hash, then updated through setters. getTaskInfo turns
 * it into the caller-facing TaskInfo, reusing one cached TaskInfo per instance and overwriting all
 * of its fields on each call. Traffic counters come in through setFix setters that multiply by 16.
 * Equality depends on the task id alone, so collection methods that use equals match records by
 * id.
 */
package com.milavia.tv.entity;

import android.text.TextUtils;

import com.obrilor.video.mobile.api.FSNativeResponse;

public class TaskInnerInfo {

    /**
     * 任务ID
     */
    private String taskID;

    /**
     * Not copied by getTaskInfo, so the info hash stays on this internal record.
     */
    private String infoHash;

    /**
     * 任务状态，0:等待下载, 1:正在下载,2:下载暂停，3:下载完成，-1错误
     */
    private int tastStatus;

    /**
     * 媒体文件大小,单位是byte
     */
    private long fileSize;


    /**
     * 下载的文件大小,单位是byte
     */
    private long currentSize;

    /**
     * 下载速度(M/秒)
     */
    private long downloadSpeed;

    /**
     * 任务下载进度
     */
    private int progress;

    /**
     * 媒体文件保存路径
     */
    private String filePath;


    /**
     * 播放url
     */
    private String url;

    /**
     * 封装统计信息的对象
     */
    TaskInfo taskInfo;

    /**
     * p2p内部错误码
     */
    private int innerErrorCode;
    /**
     * Empty by default, while CDNErrorMessage below starts as null. A TaskInfo filled from a fresh
     * instance therefore gets null for its CDN message, replacing TaskInfo's own empty default.
     */
    private String innerErrorMessage = "";

    /**
     * p2p内部CDN错误码
     */
    private int CDNErrorCode;
    private String CDNErrorMessage;


    /**
     * 统计信息
     */
    private long cdn_flux_dl; // CDN下载流量
    private long p2p_flux_dl; // P2P下载流量
    private long p2p_flux_up; // P2P上传流量
    private long pcdn_flux_dl; // pcdn下载流量

    public TaskInnerInfo(){

    }

    /**
     * Takes only the task id and play url from the response; status, sizes and counters stay at
     * zero until set. reqTask must be non-null because its getters are called directly.
     */
    public TaskInnerInfo(FSNativeResponse.ResponseTask reqTask, String infoHash){
        this.setTaskID(reqTask.getTask_id());
        this.setUrl(reqTask.getPlay_url());
        this.setInfoHash(infoHash);
    }

    /**
     * Creates the TaskInfo on the first call and returns that same object on every later call. An
     * earlier returned snapshot therefore changes whenever this runs again, so callers who need a
     * stable copy must copy the values themselves.
     */
    public TaskInfo getTaskInfo() {
        if (null == taskInfo){
            taskInfo = new TaskInfo();
        }

        taskInfo.setTaskID(this.taskID);
        taskInfo.setTastStatus(this.tastStatus);
        taskInfo.setFileSize(this.fileSize);
        taskInfo.setCurrentSize(this.currentSize);
        taskInfo.setDownloadSpeed(this.downloadSpeed);
        taskInfo.setProgress(progress);
        taskInfo.setFilePath(this.filePath);
        taskInfo.setUrl(this.url);
        taskInfo.setInnerErrorCode(this.innerErrorCode);
        taskInfo.setInnerErrorMessage(this.innerErrorMessage);
        taskInfo.setCDNErrorCode(this.CDNErrorCode);
        taskInfo.setCDNErrorMessage(this.CDNErrorMessage);
        // The counters are copied already scaled by the setFix setters, so TaskInfo receives the
        // multiplied values.
        taskInfo.setCdn_flux_dl(this.cdn_flux_dl);
        taskInfo.setP2p_flux_dl(this.p2p_flux_dl);
        taskInfo.setP2p_flux_up(this.p2p_flux_up);
        taskInfo.setPcdn_flux_dl(this.pcdn_flux_dl);

        return taskInfo;

    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public int getTastStatus() {
        return tastStatus;
    }

    public void setTastStatus(int tastStatus) {
        this.tastStatus = tastStatus;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getInnerErrorCode() {
        return innerErrorCode;
    }

    public void setInnerErrorCode(int innerErrorCode) {
        this.innerErrorCode = innerErrorCode;
    }

    public String getInnerErrorMessage() {
        return innerErrorMessage;
    }

    public void setInnerErrorMessage(String innerErrorMessage) {
        this.innerErrorMessage = innerErrorMessage;
    }

    public int getCDNErrorCode() {
        return CDNErrorCode;
    }

    public void setCDNErrorCode(int CDNErrorCode) {
        this.CDNErrorCode = CDNErrorCode;
    }

    public String getCDNErrorMessage() {
        return CDNErrorMessage;
    }

    public void setCDNErrorMessage(String CDNErrorMessage) {
        this.CDNErrorMessage = CDNErrorMessage;
    }

    public String getInfoHash() {
        return infoHash;
    }

    public void setInfoHash(String infoHash) {
        this.infoHash = infoHash;
    }

    /**
     * Returns the scaled value stored by setFixCdn_flux_dl, not the raw input.
     */
    public long getCdn_flux_dl() {
        return cdn_flux_dl;
    }

    /**
     * Stores the given count times 16, so 25 becomes 400. There is no unscaled setter for this
     * field.
     */
    public void setFixCdn_flux_dl(long cdn_flux_dl) {
        this.cdn_flux_dl = cdn_flux_dl * 16;
    }

    public long getP2p_flux_dl() {
        return p2p_flux_dl;
    }

    public void setFixP2p_flux_dl(long p2p_flux_dl) {

        // Same scaling as the CDN counter: a raw value of 10 is stored as 160.
        this.p2p_flux_dl = p2p_flux_dl * 16;
    }

    public long getP2p_flux_up() {
        return p2p_flux_up;
    }

    /**
     * Upload count is scaled by 16 as well.
     */
    public void setFixP2p_flux_up(long p2p_flux_up) {
        this.p2p_flux_up = p2p_flux_up * 16;
    }

    public long getPcdn_flux_dl() {
        return pcdn_flux_dl;
    }

    /**
     * PCDN count is scaled by 16 as well.
     */
    public void setFixPcdn_flux_dl(long pcdn_flux_dl) {
        this.pcdn_flux_dl = pcdn_flux_dl * 16;
    }

    /**
     * Two records are equal when TextUtils.equals finds their task ids equal, which also holds
     * when both ids are null. Status, url and counters are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        // Rejects any object that is not a TaskInnerInfo or a subclass, including a TaskInfo with
        // the same id.
        if (!TaskInnerInfo.class.isInstance(obj)) {
            return false;
        }

        TaskInnerInfo compareTaskInfo = (TaskInnerInfo) obj;
        if (TextUtils.equals(compareTaskInfo.getTaskID(), this.getTaskID())) {
            return true;
        }

        return false;
    }
}
