/*
 * Declares void task view operations on top of TaskContext; only setTaskProgress, showTaskResult
 * and setTaskEnabled take arguments.
 */
package app.view;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import base.TaskContext;

public interface TaskView extends TaskContext {
    void hideTaskProgress();
    void showTaskDone();
    void onTaskRetry();
    void onTaskStart();
    void showTaskProgress();
    void finishTask();
    void onTaskDone();
    void setTaskProgress(int max);
    /**
     * items is non-null, so pass an empty list when there is nothing to show.
     */
    void showTaskResult(String title , @NonNull ArrayList items);
    void showTaskError();
    void showTaskStatus();
    void onTaskPause();
    void onTaskResume();
    void retryTask();
    void onTaskCancel();
    void setTaskEnabled(boolean enabled);
    void cancelTask();
    void hideTaskStatus();
    void onTask();
}
