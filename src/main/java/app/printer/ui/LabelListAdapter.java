package app.printer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;

/**
 * Adapter which shows a left and a right text in each row.
 */
public final class LabelListAdapter extends BaseAdapter
{
    public final LayoutInflater inflater;
    /**
     * Both maps are keyed by Integer row position, starting at 0.
     */
    public final HashMap leftTexts;
    public final HashMap rightTexts;
    public final int layoutRes;

    /**
     * Adds display text.
     * @param leftText     Left side text.
     * @param rightText    Right side text.
     */
    public final void add(String leftText, String rightText)
    {
        // Each map's current size is the next key, so after two calls the next pair goes to key 2.
        leftTexts.put(leftTexts.size(), leftText);
        rightTexts.put(rightTexts.size(), rightText);
    }

    /**
     * Set the display text.
     * @param position    List position.
     * @param text        Text to display.
     */
    public final void set(int position, String text)
    {
        // Only replaces right text. Use only for positions already added: a new key grows
        // rightTexts.size(), which add then uses as its key.
        rightTexts.put(position, text);
    }

    /**
     * Acquires the number of display contents.
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount()
    {
        // The row count follows leftTexts only, so right texts without a left entry are never
        // shown.
        return leftTexts.size();
    }

    /**
     * Returns the position itself as the item.
     * @param position  Position.
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public final Object getItem(int position)
    {
        return position;
    }

    /**
     * Returns the position as the ID.
     * @param position  Position.
     * @return  ID.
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
     * @param view      View or null.
     * @param parent    Parent ViewGroup.
     */
    @Override
    public final View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;
        if (view == null)
        {
            view = inflater.inflate(layoutRes, null);
            holder = new ViewHolder();
            holder.leftText = view.findViewById(R.id.list_text_left);
            holder.rightText = view.findViewById(R.id.list_text_right);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // A missing text hides its view. Visibility is reset on every bind because rows are
        // recycled.
        if (leftTexts.get(position) == null)
        {
            holder.leftText.setVisibility(View.GONE);
        }
        else
        {
            holder.leftText.setVisibility(View.VISIBLE);
            holder.leftText.setText((CharSequence) leftTexts.get(position));
        }
        if (rightTexts.get(position) == null)
        {
            holder.rightText.setVisibility(View.GONE);
        }
        else
        {
            holder.rightText.setVisibility(View.VISIBLE);
            holder.rightText.setText((CharSequence) rightTexts.get(position));
        }
        return view;
    }

    /**
     * Constructor
     *
     * @param activity connect activity
     * @param weight whether to use the weighted row layout
     */
    public LabelListAdapter(PrinterConnectActivity activity, boolean weight)
    {
        super();
        inflater = LayoutInflater.from(activity);
        leftTexts = new HashMap();
        rightTexts = new HashMap();
        // The row layout is fixed at construction for all rows.
        layoutRes = weight ? R.layout.list_line_item_weight : R.layout.list_line_item;
    }

    /**
     * View holder class for acceleration.
     */
    public static final class ViewHolder
    {
        public TextView leftText;
        public TextView rightText;
    }
}
