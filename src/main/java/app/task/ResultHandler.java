package app.task;

import e5.g;

import velvera.TaskCallback;

/**
 * Subclasses add handle(), which receives the callback that results are reported to.
 */
public abstract class ResultHandler<T> extends g<T> {
    public abstract void handle(TaskCallback callback);
}
