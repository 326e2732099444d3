/*
 * Caller-facing snapshot of one download task: status, sizes, progress, speed, path, url, inner
 * and CDN error details, and CDN, P2P and PCDN traffic counters. Every setter stores its value
 * unchecked, and TaskInnerInfo.getTaskInfo fills an instance by copying its own fields. toString
 * is the one method with logic: it prints each traffic counter together with its share, in per
 * mille, of the combined CDN and P2P download.
 */
package com.milavia.tv.entity;

public class TaskInfo {

    /**
     * 任务ID
     */
    private String taskID;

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
     * 任务下载进度
     */
    private int progress;

    /**
     * 下载速度(M/秒)
     */
    private long downloadSpeed;

    /**
     * 媒体文件保存路径
     */
    private String filePath;


    /**
     * 播放url
     */
    private String url;

    /**
     * p2p内部错误码
     */
    private int innerErrorCode = 0;
    /**
     * Starts as an empty string rather than null, so a task with no error prints '' and
     * innerErrorCode stays 0. A setter call can still replace it with null.
     */
    private String innerErrorMessage = "";

    /**
     * p2p内部CDN错误码
     */
    private int CDNErrorCode = 0;
    /**
     * Same empty default as innerErrorMessage. setCDNErrorMessage accepts null, and toString then
     * prints the text null.
     */
    private String CDNErrorMessage = "";

    /**
     * 统计信息
     */
    private long cdn_flux_dl; // CDN下载流量
    /**
     * Together with cdn_flux_dl, this counter forms the denominator that toString uses for every
     * per-mille share.
     */
    private long p2p_flux_dl; // P2P下载流量
    /**
     * Upload is not part of the denominator, so its printed share is relative to total download
     * and can exceed 1000‰.
     */
    private long p2p_flux_up; // P2P上传流量
    /**
     * Also left out of the denominator, so its share can exceed 1000‰ as well.
     */
    private long pcdn_flux_dl; // pcdn下载流量



    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    /**
     * Holds one of the TaskStatus values; nothing here checks the range.
     */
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

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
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

    public long getCdn_flux_dl() {
        return cdn_flux_dl;
    }

    public void setCdn_flux_dl(long cdn_flux_dl) {
        this.cdn_flux_dl = cdn_flux_dl;
    }

    public long getP2p_flux_dl() {
        return p2p_flux_dl;
    }

    public void setP2p_flux_dl(long p2p_flux_dl) {
        this.p2p_flux_dl = p2p_flux_dl;
    }

    public long getP2p_flux_up() {
        return p2p_flux_up;
    }

    public void setP2p_flux_up(long p2p_flux_up) {
        this.p2p_flux_up = p2p_flux_up;
    }

    public long getPcdn_flux_dl() {
        return pcdn_flux_dl;
    }

    public void setPcdn_flux_dl(long pcdn_flux_dl) {
        this.pcdn_flux_dl = pcdn_flux_dl;
    }


    /**
     * Each share is counter * 1000 / (cdn_flux_dl + p2p_flux_dl + 1) in long arithmetic. The +1
     * keeps the division safe when both counters are 0, and every share then prints 0. Example:
     * cdn 300 and p2p 700 give a denominator of 1001, so CDN shows 300000/1001 = 299‰ and P2P
     * shows 699‰. Integer truncation makes the two shares add up to slightly under 1000.
     */
    @Override
    public String toString() {
        return "TaskInfo{" +
                "taskID='" + taskID + '\'' +
                ", tastStatus=" + tastStatus +
                ", fileSize=" + fileSize +
                ", currentSize=" + currentSize +
                ", progress=" + progress +
                ", downloadSpeed=" + downloadSpeed +
                ", filePath='" + filePath + '\'' +
                ", url='" + url + '\'' +
                ", innerErrorCode=" + innerErrorCode +
                ", innerErrorMessage='" + innerErrorMessage + '\'' +
                ", CDNErrorCode=" + CDNErrorCode +
                ", CDNErrorMessage='" + CDNErrorMessage + '\'' +
                ", cdn_flux_dl(KB)=" + cdn_flux_dl + "("+ (cdn_flux_dl * 1000/(cdn_flux_dl + p2p_flux_dl + 1)) + "‰)" +
                ", p2p_flux_dl(KB)=" + p2p_flux_dl + "("+ (p2p_flux_dl * 1000/(cdn_flux_dl + p2p_flux_dl + 1)) + "‰)" +
                ", p2p_flux_up(KB)=" + p2p_flux_up +  "("+ (p2p_flux_up * 1000/(cdn_flux_dl + p2p_flux_dl + 1)) + "‰)" +
                ", pcdn_flux_dl(KB)=" + pcdn_flux_dl +  "("+ (pcdn_flux_dl * 1000/(cdn_flux_dl + p2p_flux_dl + 1)) + "‰)" +
                '}';
    }
}
