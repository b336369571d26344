/*
 * Caches TaskInfo objects in memory by task id on top of PreferencesTools. A task written in this
 * process is read from the map, while others fall back to the preferences file. A single lazily
 * created instance guards the map with its own lock. Reads pass every result through a check that
 * throws when ids are missing.
 */
package com.tortatix.dfga.sdk.manager;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.TaskInfo;
import com.tortatix.dfga.sdk.utils.Logger;

import java.util.HashMap;

public class TaskInfoManager {

    private HashMap<String, TaskInfo> mTaskInfoMap = new HashMap<>();

    private static volatile TaskInfoManager INSTANCE = null;

    private TaskInfoManager() {
    }

    public static TaskInfoManager getInstance() {
        if (INSTANCE == null) {
            synchronized (TaskInfoManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TaskInfoManager();
                }
            }

        }
        return INSTANCE;
    }

    /**
     * Returns false only for null. A tid or aid of zero or below throws a RuntimeException, which
     * is what a task never stored through putTaskInfo produces.
     */
    private boolean checkTaskInfo(TaskInfo taskInfo) {
        if (taskInfo == null) {
            return false;
        }

        if (taskInfo.getTid() <= 0) {
            Logger.e("taskInfo: tid = " + taskInfo.getTid());
            throw new RuntimeException("tid cannot < 0");
        }

        if (taskInfo.getAid() <= 0) {
            Logger.e("taskInfo: aid = " + taskInfo.getAid());
            throw new RuntimeException("please call initAppInfo first. taskId:" + taskInfo.getTid());
        }

        return true;
    }

    public synchronized TaskInfo getTaskInfo(Context context, int taskId) {
        TaskInfo taskInfo;
        // Keys are the task id as a String, so task 12 is looked up under "12".
        if (mTaskInfoMap.containsKey(String.valueOf(taskId))) {
            Logger.d("get TaskInfo from memory");
            taskInfo = mTaskInfoMap.get(String.valueOf(taskId));
        } else {
            Logger.d("get TaskInfo from disk");
            taskInfo = PreferencesTools.getTaskInfo(context, taskId);
        }

        if (checkTaskInfo(taskInfo)) {
            Logger.d(taskInfo.toString());
            return taskInfo;
        }
        return null;
    }

    public synchronized void putTaskInfo(Context context, int taskId, int aid, int channelId, String version) {
        TaskInfo taskInfo = new TaskInfo(taskId, aid, channelId, version);
        // The map entry is replaced first, so later reads in this process skip the disk path.
        mTaskInfoMap.put(String.valueOf(taskId), taskInfo);
        PreferencesTools.putTaskInfo(context, taskInfo);
        Logger.e(PreferencesTools.getTaskInfo(context, taskId).toString());
    }
}
