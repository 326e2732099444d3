/*
 * Mutable bean describing a download task to create: its type, id and source url, where and under
 * what name to save the media, and an available-memory figure. Each field has a plain getter and
 * setter with no checks, so nulls and any numbers pass through unchanged.
 */
package com.milavia.tv.entity;

import com.milavia.tv.TaskType;

public class Task {

    /**
     * Defaults to TaskType.TASK_TYPE_VOD unless setTaskType is called; the other fields start as
     * null or 0.
     */
    private int taskType = TaskType.TASK_TYPE_VOD;
    private String taskID;
    private String url;
    private String mediaSavePath;
    private String fileName;
    private long availableMemory;

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMediaSavePath() {
        return mediaSavePath;
    }

    public void setMediaSavePath(String mediaSavePath) {
        this.mediaSavePath = mediaSavePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getAvailableMemory() {
        return availableMemory;
    }

    public void setAvailableMemory(long availableMemory) {
        this.availableMemory = availableMemory;
    }

}
