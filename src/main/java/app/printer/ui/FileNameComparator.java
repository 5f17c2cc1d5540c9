/*
 * Orders File objects by name, ignoring case. Names are lowercased with the activity's first
 * configured locale and then compared with String.compareTo, so "A.jpg" sorts before "b.jpg".
 */
package app.printer.ui;

import android.content.Context;
import android.content.res.Configuration;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

public final class FileNameComparator implements Comparator
{
  public final FolderBrowser browser;

  public FileNameComparator( FolderBrowser browser )
  {
    this.browser = browser;
  }

  @Override
  public final int compare( Object object1, Object object2 )
  {
    File file1 = (File) object1;
    File file2 = (File) object2;
    Context context = this.browser.activity;
    // The locale is looked up on every comparison. A NullPointerException during the lookup falls
    // back to the JVM default locale.
    Locale locale = null;
    try
    {
      Configuration config = context.getResources().getConfiguration();
      locale = config.getLocales().get( 0 );
    }
    catch ( NullPointerException e )
    {
      locale = Locale.getDefault();
    }
    String name1 = file1.getName().toLowerCase( locale );
    String name2 = file2.getName().toLowerCase( locale );
    return name1.compareTo( name2 );
  }
}
