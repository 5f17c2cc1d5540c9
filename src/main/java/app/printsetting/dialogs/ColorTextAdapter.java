package app.printsetting.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * The first context inflates rows from the row layout. styleContext supplies the text color and
 * size applied to every row.
 */
public final class ColorTextAdapter extends ArrayAdapter<String> {
    public final Context context;

    public ColorTextAdapter(Context context, String[] items, Context styleContext) {
        super(context, 2131493062, items);
        this.context = styleContext;
    }

    @Override
    @NonNull
    public final View getView(int position, View view, @NonNull ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, view, parent);
        Context context = this.context;
        textView.setTextColor(context.getResources().getColor(2131099749));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches getDimension's result in pixels.
        textView.setTextSize(0, context.getResources().getDimension(2131165361));
        return textView;
    }
}
