/*
 * Lists strings in the platform's simple one-line list item, recoloring and resizing each row's
 * text from app resources every time getView returns a row. The activity passed separately is the
 * source of those resources.
 */
package app.dialog3;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;

public final
class TextListAdapter extends ArrayAdapter<String> {
    private final @NonNull PrinterConnectActivity activity;

    public TextListAdapter(PrinterConnectActivity context, String[] list, PrinterConnectActivity activity) {
        super(context, android.R.layout.simple_list_item_1, list);
        this.activity = activity;

    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        TextView view = (TextView) super.getView(position, convertView, parent);

        if (view != null) {

            view.setTextColor(activity.getResources().getColor(R.color.vendor_value_text_color));

            // dpではなくpxへ変換する
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.vendor_value_text_size));
        }

        return view;
    }
}
