package app.printer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey;

/**
 * ListView display adapter of the setup screen.
 */
public final class SetupStepAdapter extends ArrayAdapter
{
    /**
     * Rows come from items only. getCount, getItem and clear are overridden, so ArrayAdapter's own
     * storage stays unused.
     */
    public final List<ApKey> items;
    public final LayoutInflater inflater;

    /**
     * Removes all items.
     */
    @Override
    public final void clear()
    {
        // Does not call notifyDataSetChanged, so the list redraws only when that is called
        // separately.
        items.clear();
    }

    /**
     * Returns the number of items displayed.
     * @return  The number of display items.
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount()
    {
        return items.size();
    }

    /**
     * Returns the item at the specified position.
     * @param position  Position of elements within the adapter.
     */
    @Override
    @Nullable
    public final Object getItem(int position)
    {
        return (ApKey) items.get(position);
    }

    /**
     * Returns the row ID of the item at the specified position.
     * @param position  Position in data set.
     * @return  Row Id.
     */
    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    /**
     * Get one View.
     * <P>
     * Generate and return to actual display data.
     * @param position  Position to display.
     * @param convertView View or null.
     * @param parent    Parent ViewGroup.
     * @return  View to display.
     */
    @Override
    @NonNull
    public final View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        View view;
        if (convertView == null)
        {
            view = inflater.inflate(R.layout.item_step_list, parent, false);
        }
        else
        {
            view = convertView;
        }

        // The background is set on every bind because recycled views keep the previous one.
        if (position == 0)
        {
            view.setBackgroundResource(R.drawable.listitem_top);
        }
        else
        {
            view.setBackgroundResource(R.drawable.listitem_mideum);
        }

        TextView text = view.findViewById(R.id.step_list_item_title);
        ApKey item = items.get(position);
        // kind 0 shows the SSID, and any other kind shows nonce.
        text.setText(item.kind == 0 ? item.ssid : item.nonce);

        return view;
    }

    /**
     * Creates the adapter.
     * @param activity Activity of setup.
     */
    public SetupStepAdapter(SetupActivity activity)
    {
        super(activity, 0);
        // The synchronized wrapper guards single calls only. Iterating items needs a lock on the
        // list.
        items = Collections.synchronizedList(new ArrayList());
        inflater = LayoutInflater.from(activity);
    }
}
