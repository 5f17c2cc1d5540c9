/*
 * Abstract presenter typed to MainView through PresenterBase, declaring only abstract methods;
 * onPrepareMenu and onOptionsItemSelected return boolean, and all others return void.
 */
package app.view;

import android.net.Uri;
import android.view.Menu;

import java.util.ArrayList;

import base.PresenterBase;

public abstract  class MainPresenterBase extends PresenterBase<MainView> {
    public abstract  boolean onPrepareMenu(Menu menu);

    public abstract  boolean onOptionsItemSelected(int id);

    public abstract  void onBackPressed();

    public abstract  void onPause();

    public abstract  void onImageSelected(Uri uri, int index, int type);

    /**
     * onItemsLoaded and onItemsChanged take raw ArrayLists, so the compiler checks no element type
     * and implementations must cast elements themselves.
     */
    public abstract  void onItemsLoaded(ArrayList items);

    public abstract  void onItemsChanged(ArrayList first, ArrayList second);

    public abstract  void onResult(int index, String result);

    public abstract  void onStart();

    public abstract  void onDestroy();

    public abstract  void onTabSelected(int id);

    public abstract  void onStop();

    public abstract  void onRefresh();

    public abstract  void onDialogResult(int id, String s1, String s2);

    public abstract  void onProgress(int progress, int max);

    public abstract  void onMenuCreated(Menu menu);

    public abstract  void onResume();

}
