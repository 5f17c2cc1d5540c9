/*
 * Confirms the folder chosen in the FolderBrowser as the save path. An unreadable folder only
 * produces a toast and saves nothing. Otherwise, when the browser's listener is a category item,
 * the path is stored in its MenuCategoryStore as category 5 and shown as the label. The browser's
 * visited-path history is then written to the pref_file preferences.
 */
package app.printer.ui;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

import app.printer.select3.SchedulePresenter;
import app.webarchive.MenuCategoryStore;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.FilterActivity;

public final class SavePathConfirmListener implements DialogInterface.OnClickListener
{
  public final FolderBrowser browser;

  public SavePathConfirmListener( FolderBrowser browser )
  {
    this.browser = browser;
  }

  @Override
  public final void onClick( DialogInterface dialog, int id )
  {
    FolderBrowser browser = this.browser;
    // Readability is checked before anything is saved, so neither the category nor the history
    // changes on failure.
    if ( !new File( browser.currentPath ).canRead() )
    {
      Context context = browser.activity;
      UiUtils.showToast( context, context.getString( R.string.b02_fileSelect_toastMessage_searchError ) );
      return;
    }
    String path = browser.currentPath;
    if ( path != null )
    {
      // The listener must be a CategoryItem or null, because any other type fails this cast.
      FilterActivity.CategoryDialog.CategoryItem handle = (FilterActivity.CategoryDialog.CategoryItem) browser.listener;
      if ( handle != null )
      {
        SchedulePresenter presenter = handle.owner.presenter;
        MenuCategoryStore store = presenter.schedule;
        store.prefs.edit().putInt( store.getCategoryKey(), 5 ).putString( store.getPathKey(), path ).apply();
        presenter.view.setLabel( path );
      }
    }
    Context context = browser.activity;
    context
        .getSharedPreferences( "pref_file", 0 )
        .edit()
        .putStringSet( "pref_file_history", browser.paths )
        .apply();
  }
}
