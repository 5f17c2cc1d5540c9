/*
 * Declares void view operations on TaskContext; only showNamedDialog and showPairDialog take
 * arguments, two Strings each.
 */
package app.view;

import base.TaskContext;

public interface  SecondaryView extends TaskContext {
    void showWait();

    void closeView();

    void showNamedDialog(String title, String positiveText);

    void hideKeyboard();

    void clearFields();

    void showPairDialog(String key, String value);

    void hideDialog();

    void showDialog();

    void onShown();

}
