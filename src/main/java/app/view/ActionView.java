/*
 * Declares view operations layered on TaskContext; every method returns void, and only
 * setActionTitle takes an argument, a String.
 */
package app.view;

import base.TaskContext;

public interface ActionView extends TaskContext {

    void hideActions();

    void finishActions();

    void showRetryAction();

    void showCancel();

    void showDone();

    void showActions();

    void onAction();

    void showBack();

    void setActionTitle(String s);
    void resetActions();
    void closeActions();
    void refreshActions();
}
