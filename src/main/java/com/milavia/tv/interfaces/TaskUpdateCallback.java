/*
 * Reports a list of task infos to a listener once adding tasks finishes or fails.
 */
package com.milavia.tv.interfaces;

import com.milavia.tv.entity.TaskInfo;

import java.util.List;

/**
 * 任务添加完成/异常 回调
 */
public interface TaskUpdateCallback {
    void onAddFinish(List<TaskInfo> list);

    void onTaskError(List<TaskInfo> list);
}
