/*
 * Array adapter for string rows that restyles each row view built by the base adapter with a fixed
 * text colour and a medium text size. Colour and size come from a separate style context, so the
 * inflating context and the styling context may differ.
 */
package app.printsetting.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class ColorTextAdapter extends ArrayAdapter<String> {
    public final Context context;

    public ColorTextAdapter(Context context, String[] items, Context styleContext) {
        super(context, R.layout.dialog_color_text, items);
        this.context = styleContext;
    }

    @Override
    @NonNull
    public final View getView(int position, View view, @NonNull ViewGroup parent) {
        // The cast needs the row layout's root to be a TextView.
        TextView textView = (TextView) super.getView(position, view, parent);
        Context context = this.context;
        textView.setTextColor(context.getResources().getColor(R.color.print_setting_item_text));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches getDimension because it already
        // returns pixels.
        textView.setTextSize(0, context.getResources().getDimension(R.dimen.text_size_medium));
        return textView;
    }
}
