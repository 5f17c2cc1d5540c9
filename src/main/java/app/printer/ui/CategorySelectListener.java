/*
 * Applies a category picked from a dialog list to the schedule's MenuCategoryStore and updates the
 * presenter's view. The tapped index selects a Category from the browser's history list. Type 5 is
 * stored together with the store's current selected path, and any other type goes through
 * saveCategory. The dialog is dismissed after either branch.
 */
package app.printer.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

import app.printer.select3.SchedulePresenter;
import app.webarchive.MenuCategoryStore;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.FilterActivity;

public final class CategorySelectListener implements DialogInterface.OnClickListener
{
  public final FolderBrowser model;
  public final FilterActivity.CategoryDialog.CategoryItem categoryOwner;

  public CategorySelectListener( FolderBrowser model, FilterActivity.CategoryDialog.CategoryItem categoryOwner )
  {
    this.model = model;
    this.categoryOwner = categoryOwner;
  }

  @Override
  public final void onClick( DialogInterface dialog, int index )
  {
    ArrayList categories = this.model.history.categories;
    // An index at or past the end of the list aborts with an exception instead of being ignored.
    if ( categories.size() <= index )
    {
      throw new RuntimeException( "Invalid index for category" );
    }
    MenuCategoryStore.Category selected = (MenuCategoryStore.Category) categories.get( index );
    int type = selected.type;
    FilterActivity.CategoryDialog.CategoryItem item = this.categoryOwner;
    SchedulePresenter presenter = item.owner.presenter;
    MenuCategoryStore store = presenter.schedule;
    // Type 5 skips saveCategory and writes the category and path keys directly in one preferences
    // edit. SavePathConfirmListener writes the same pair.
    if ( type != 5 )
    {
      store.saveCategory( type );
      presenter.view.setLabel( store.getSelectedPath() );
    }
    else
    {
      String path = store.getSelectedPath();
      store.prefs.edit().putInt( store.getCategoryKey(), 5 ).putString( store.getPathKey(), path ).apply();
      presenter.view.setTitleText( path );
    }
    dialog.dismiss();
  }
}
