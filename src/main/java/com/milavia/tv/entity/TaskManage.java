/*
 * Carries one management command for a task: the task id, an int action code and an extra string.
 * All three are set in the constructor and can be changed later through setters without checks.
 * The fields are package-private, so code in the same package can also read and write them
 * directly.
 */
package com.milavia.tv.entity;

public class TaskManage {

    String taskID;
    int manageCode;
    String extraInfo;

    public TaskManage(String taskID, int manageCode, String extraInfo){
        this.taskID = taskID;
        this.manageCode = manageCode;
        this.extraInfo = extraInfo;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public int getManageCode() {
        return manageCode;
    }

    public void setManageCode(int manageCode) {
        this.manageCode = manageCode;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }


}
