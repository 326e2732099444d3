package com.milavia.tv.utils;

/**
 * 任务信息转换
 */
public class TaskToTaskInfo {

}
