/*
 * Navigates the FolderBrowser's directory list when a row is tapped. Row 0 computes the parent of
 * currentPath. Any other row takes the tapped entry as the new path and records it in the
 * browser's path history. The new directory is listed before any state changes, so a failed
 * listing leaves the path, the entries and the path label as they were.
 */
package app.printer.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class FileBrowserItemClickListener implements AdapterView.OnItemClickListener
{
  public final FolderBrowser browser;
  public final FolderBrowser.DirectoryAdapter adapter;

  public FileBrowserItemClickListener( FolderBrowser browser, FolderBrowser.DirectoryAdapter adapter )
  {
    this.browser = browser;
    this.adapter = adapter;
  }

  @Override
  public final void onItemClick( AdapterView<?> parent, View view, int position, long id )
  {
    String newPath;
    FolderBrowser browser = this.browser;

    if ( position == 0 )
    {
      // The first entry moves up to the parent directory.
      String path = browser.currentPath;
      // An empty result means there is nowhere to go, and the tap is ignored further down. A null
      // path ends with this empty value.
      newPath = "";
      if ( path != null )
      {
        try
        {
          if ( path.equals( "" ) || path.equals( "/" ) )
          {
            newPath = "";
          }
          else
          {
            // Example: "/sdcard/DCIM/" loses its trailing slash and splits into "", "sdcard",
            // "DCIM". All non-empty parts but the last rejoin as "/sdcard". For "/sdcard" nothing
            // remains, so the result becomes the root "/".
            String tmp = path.substring( path.length() - 1 ).equals( "/" )
              ? path.substring( 0, path.length() - 1 )
              : path;
            String[] components = tmp.split( "/" );
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while ( i < components.length - 1 )
            {
              if ( !components[i].equals( "" ) )
              {
                sb.append( "/" );
                sb.append( components[i] );
              }
              i++;
            }
            newPath = sb.toString();
            if ( newPath.equals( "" ) )
            {
              newPath = "/";
            }
          }
        }
        catch ( Exception e )
        {
          newPath = "";
        }
      }
    }
    else
    {
      newPath = (String) browser.entries.get( position );
      // A path is added only once, so repeated visits do not grow the history.
      if ( !browser.paths.contains( newPath ) )
      {
        browser.paths.add( newPath );
      }
    }

    if ( "".equals( newPath ) )
    {
      return;
    }
    // A null listing means the directory could not be read. The user gets a toast and stays in the
    // current folder.
    ArrayList entries = browser.listDirectories( newPath );
    if ( entries == null )
    {
      UiUtils.showToast( browser.activity.getApplicationContext(),
        browser.activity.getString( R.string.b02_fileSelect_toastMessage_searchError ) );
      return;
    }
    // Path and entries are updated before notifyDataSetChanged so that the adapter redraws from
    // the new list.
    browser.currentPath = newPath;
    browser.entries = entries;
    this.adapter.notifyDataSetChanged();
    browser.pathView.setText( browser.currentPath );
  }
}
