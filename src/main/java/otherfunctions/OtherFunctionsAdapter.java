package otherfunctions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import itemtouch.ItemMoveListener;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * The rows of the other-functions screen. Each function row carries its Item as the tag of the
 * row, of the shortcut check box and of the edit-mode switch, and taps go to listener. A header
 * row with headerText comes first when it is set.
 */
public class OtherFunctionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    /** A function of the list. */
    public static class Item {
        /** The function name, the key of its stored settings. */
        public final String prefKey;
        public final int labelResId;
        public final int imageResId;
        /** Whether the function is shown on the top screen. */
        public final boolean shortcut;

        public Item(String prefKey, int labelResId, int imageResId, boolean shortcut) {
            this.prefKey = prefKey;
            this.labelResId = labelResId;
            this.imageResId = imageResId;
            this.shortcut = shortcut;
        }
    }

    public final View.OnClickListener listener;
    public List<Item> items;
    public final ItemMoveListener moveListener;
    public boolean editMode = false;
    @Nullable
    public String headerText;

    public OtherFunctionsAdapter(View.OnClickListener listener, List<Item> items, ItemMoveListener moveListener) {
        this.listener = listener;
        this.items = items;
        this.moveListener = moveListener;
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public final View row;
        public final ImageView image;
        public final TextView label;
        public final CheckBox shortcut;
        public final ImageView modeSwitch;

        ItemViewHolder(View view) {
            super(view);
            row = view.findViewById(R.id.top02_vg_other_function);
            image = view.findViewById(R.id.top02_img_other_function);
            label = view.findViewById(R.id.top02_text_other_function);
            shortcut = view.findViewById(R.id.top02_checkbox_shortcut);
            modeSwitch = view.findViewById(R.id.top02_animator_mode);
        }
    }

    private int headerCount() {
        return headerText == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.top02_other_functions_header, parent, false)) { };
        }
        return new ItemViewHolder(inflater.inflate(R.layout.top02_other_functions_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ItemViewHolder)) {
            ((TextView) holder.itemView).setText(headerText);
            return;
        }
        ItemViewHolder row = (ItemViewHolder) holder;
        Item item = items.get(position - headerCount());
        row.image.setImageResource(item.imageResId);
        if (item.labelResId != 0) {
            row.label.setText(item.labelResId);
        } else {
            row.label.setText(null);
        }
        row.shortcut.setChecked(item.shortcut);
        row.modeSwitch.setSelected(item.shortcut);
        row.row.setTag(item);
        row.shortcut.setTag(item);
        row.modeSwitch.setTag(item);
        // In edit mode the row is dragged, not opened, and the switch shows instead of the box.
        row.row.setOnClickListener(editMode ? null : listener);
        row.shortcut.setOnClickListener(listener);
        row.modeSwitch.setOnClickListener(listener);
        row.shortcut.setVisibility(editMode ? View.GONE : View.VISIBLE);
        row.modeSwitch.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return headerCount() + (items == null ? 0 : items.size());
    }

    /** Moves a row while it is dragged. */
    public void moveItem(int from, int to) {
        Collections.swap(items, from - headerCount(), to - headerCount());
        notifyItemMoved(from, to);
    }
}
