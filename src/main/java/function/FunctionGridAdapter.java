package function;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import otherfunctions.OtherFunctionsAdapter;

/**
 * The other-functions grid of the top screen: the functions shown there, then the cell that opens
 * the other-functions settings. Each cell carries its ViewHolder as its tag, with the label id as
 * functionId, and taps go to listener. subtitle is shown under the direct connection cell.
 */
public class FunctionGridAdapter extends BaseAdapter {

    public static final class ViewHolder {
        public final int functionId;

        public ViewHolder(int functionId) {
            this.functionId = functionId;
        }
    }

    public final Context context;
    public final List<OtherFunctionsAdapter.Item> items;
    public final View.OnClickListener listener;
    @Nullable
    public String subtitle;

    public FunctionGridAdapter(Context context, List<OtherFunctionsAdapter.Item> items, View.OnClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        View view = (convertView != null) ? convertView
                : LayoutInflater.from(context).inflate(R.layout.top01_other_function_cell, parent, false);
        int labelResId;
        int imageResId;
        if (position < items.size()) {
            labelResId = items.get(position).labelResId;
            imageResId = items.get(position).imageResId;
        } else {
            labelResId = R.string.gl_OtherFunctionsSetting;
            imageResId = 0;
        }
        ((ImageView) view.findViewById(R.id.top01_img_other_function)).setImageResource(imageResId);
        TextView label = view.findViewById(R.id.top01_text_other_function);
        if (labelResId != 0) {
            label.setText(labelResId);
        } else {
            label.setText(null);
        }
        TextView sub = view.findViewById(R.id.top01_text_other_function_sub);
        boolean withSubtitle = labelResId == R.string.gl_DirectConnection && subtitle != null;
        sub.setText(withSubtitle ? subtitle : null);
        sub.setVisibility(withSubtitle ? View.VISIBLE : View.GONE);
        View cell = view.findViewById(R.id.top01_vg_other_function);
        cell.setTag(new ViewHolder(labelResId));
        cell.setOnClickListener(listener);
        return view;
    }
}
