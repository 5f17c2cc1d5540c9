/*
 * Declares void view operations on top of TaskContext: setters pass titles, messages, key-value
 * pairs and flags in, while every on-method takes no arguments.
 */
package app.view;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import base.TaskContext;

public interface DialogView extends TaskContext {
    /**
     * items must not be null, so pass an empty list rather than null; as a raw ArrayList its
     * element type goes unchecked.
     */
    void showDialogItems(String positiveText, @NonNull ArrayList items);

    void onDialogAction();

    void setDialogTitle(String title);

    void setDialogPair(String key, String value);

    void setDialogMessage(String message);

    void setDialogProgress(int max);

    void onDialogDismiss();

    void onDialogPositive();

    void setDialogDetails(String title, String message, boolean enabled);

    void onDialogShow();

    void setDialogOption(String key, boolean value);

    void setDialogChecked(String key, boolean value);

    void onDialogRetry();

    void onDialogNegative();

    void onDialogCancel();

    void hideDialogItems();

}
