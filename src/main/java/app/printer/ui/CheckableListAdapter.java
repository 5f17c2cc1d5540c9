/*
 * List adapter that shows only the enabled rows of four parallel lists: an enabled flag, a title,
 * a subtitle and an icon-visibility flag per item. addItem appends to all four at once, which
 * keeps them the same length. disableItem hides a row without removing it, so full-list indices
 * stay stable. Adapter positions count enabled rows only, and getRealPosition converts them to
 * full-list indices before any list is read.
 */
package app.printer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;

public final class CheckableListAdapter extends BaseAdapter
{
  public final LayoutInflater inflater;
  public final ArrayList enabledFlags;
  public final ArrayList titles;
  public final ArrayList subtitles;
  public final ArrayList iconVisibility;
  public final int itemLayoutRes;

  /**
   * useAlt picks the alternate row layout; getView reads both layouts through the same view IDs.
   */
  public CheckableListAdapter( PrinterConnectActivity activity, boolean useAlt )
  {
    this.inflater = LayoutInflater.from( activity );
    this.enabledFlags = new ArrayList();
    this.titles = new ArrayList();
    this.subtitles = new ArrayList();
    this.iconVisibility = new ArrayList();
    this.itemLayoutRes = useAlt ? R.layout.listitem_filebrowser_alt : R.layout.listitem_filebrowser;
  }

  public final void addItem( String title, String subtitle )
  {
    // New items start enabled and with the icon hidden.
    this.enabledFlags.add( true );
    this.titles.add( title );
    this.subtitles.add( subtitle );
    this.iconVisibility.add( false );
  }

  // Maps a position among the enabled items to its index in the full lists.
  public final int getRealPosition( int index )
  {
    // Walks the flags and counts every slot it passes; each enabled slot uses up one step of
    // index. Example: flags [true, false, true] with index 1 give 2, skipping the disabled middle
    // slot. An index at or beyond the enabled count returns the full list size.
    int count = 0;
    ArrayList list = this.enabledFlags;
    int listSize = list.size();
    for ( int i = 0; i < listSize; i++ )
    {
      Boolean enabled = (Boolean) list.get( i );
      if ( !enabled )
      {
        count++;
        continue;
      }
      index--;
      if ( index < 0 )
      {
        return count;
      }
      count++;
    }
    return count;
  }

  /**
   * Takes a full-list index, not an adapter position.
   */
  public final void setIconVisible( int index, boolean visible )
  {
    this.iconVisibility.set( index, visible );
  }

  /**
   * Takes a full-list index. The row drops out of getCount and getView, but its data stay in the
   * lists.
   */
  public final void disableItem( int index )
  {
    this.enabledFlags.set( index, false );
  }

  public final int getCount()
  {
    // Counts only enabled rows, so the list view never sees disabled ones.
    return Collections.frequency( this.enabledFlags, true );
  }

  public final Object getItem( int index )
  {
    // Returns the full-list index as a boxed Integer, not the item data.
    return getRealPosition( index );
  }

  public final long getItemId( int index )
  {
    return getRealPosition( index );
  }

  public final View getView( int position, View convertView, ViewGroup parent )
  {
    ViewHolder holder;
    // Recycled rows reuse the ViewHolder stored as their tag, which avoids repeating the
    // findViewById lookups.
    if ( convertView == null )
    {
      convertView = this.inflater.inflate( this.itemLayoutRes, null );
      holder = new ViewHolder();
      holder.titleView = (TextView) convertView.findViewById( R.id.text1 );
      holder.subtitleView = (TextView) convertView.findViewById( R.id.text2 );
      holder.iconView = (ImageView) convertView.findViewById( R.id.icon );
      convertView.setTag( holder );
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }
    int realPos = getRealPosition( position );
    ArrayList titleList = this.titles;
    // A null title or subtitle collapses its view to GONE instead of showing empty text.
    if ( titleList.get( realPos ) != null )
    {
      holder.titleView.setVisibility( View.VISIBLE );
      holder.titleView.setText( (CharSequence) titleList.get( realPos ) );
    }
    else
    {
      holder.titleView.setVisibility( View.GONE );
    }
    ArrayList subtitleList = this.subtitles;
    if ( subtitleList.get( realPos ) != null )
    {
      holder.subtitleView.setVisibility( View.VISIBLE );
      holder.subtitleView.setText( (CharSequence) subtitleList.get( realPos ) );
    }
    else
    {
      holder.subtitleView.setVisibility( View.GONE );
    }
    Boolean visible = (Boolean) this.iconVisibility.get( realPos );
    // A null flag counts as hidden.
    if ( visible != null && visible )
    {
      holder.iconView.setVisibility( View.VISIBLE );
    }
    else
    {
      holder.iconView.setVisibility( View.GONE );
    }
    return convertView;
  }

  public static final class ViewHolder
  {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
  }
}
