/*
 * Declares the void operations a view exposes on top of TaskContext; callers push data in, such as
 * messages, key-value pairs, ImageData lists, Uris and menus, and never read a result back.
 */
package app.view;

import android.net.Uri;
import android.view.Menu;

import java.util.ArrayList;

import app.exif.ImageData;
import base.TaskContext;

public interface  MainView extends TaskContext {
    void inflateMenu(Menu menu);

    void hideProgress();

    void showPair(String key, String value);

    void showMessage(String message);

    /**
     * The count is a plain int with no range set by this interface, so zero or negative values are
     * left to the implementation.
     */
    void setSelectedCount(int count);

    void enableActions();

    void updateMenu(Menu menu);

    void shareImage(Uri uri, int index);

    void finishView();

    void showConnectionError();

    void setMenu(Menu menu);

    void showEmpty();

    void showResultDialog(int id, String title, String message);

    void showError(String message);

    void disableActions();

    /**
     * Unlike the raw lists elsewhere in this package, items is typed as ImageData.
     */
    void showItems(ArrayList<ImageData> items);

    void showConfirm(String title, String message);

    void showLoading();

    void refreshList();

    void closeDrawer();

    void onShown();

    void hideKeyboard();

    void showRetry();

    void showSuccess();

    void showImage(Uri uri, int index);

    void showStatusDialog(int index, String positiveText, String negativeText);

    void clearFields();

    void showServiceError();

    void openSettings();
}
