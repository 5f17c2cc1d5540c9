package joblist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import app.devices.JobButtonFragment;
import app.print.model2.PrintJob;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * The job buttons of the job list. Outside edit mode a tap on a button or on its edit icon goes
 * to listener with the row's JobViewHolder as the view's tag; in edit mode a tap picks or unpicks
 * the row, and the owner's delete button answers taps only while some row is picked.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.JobViewHolder> {
    public final JobButtonFragment owner;
    public ArrayList<JobListItem> items;
    public View.OnClickListener listener;
    public boolean editMode = false;

    public DeviceListAdapter(JobButtonFragment owner, ArrayList<JobListItem> items, View.OnClickListener listener) {
        this.owner = owner;
        this.items = items;
        this.listener = listener;
    }

    public final class JobViewHolder extends RecyclerView.ViewHolder {
        public final TextView triggerButton;
        public final ImageView editButton;
        public final CheckBox check;

        JobViewHolder(View view) {
            super(view);
            triggerButton = view.findViewById(R.id.jobbtn_triggerButton);
            editButton = view.findViewById(R.id.jobbtn_jobedit_button);
            check = view.findViewById(R.id.jobbtn_check);
            triggerButton.setTag(this);
            editButton.setTag(this);
        }
    }

    public PrintJob getJob(int position) {
        return items.get(position).job;
    }

    /** Picked positions from the last to the first, so that removing them in turn keeps the rest in place. */
    public ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> positions = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                positions.add(i);
            }
        }
        Collections.reverse(positions);
        return positions;
    }

    @NonNull
    @Override
    public JobViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new JobViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.joblist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final JobViewHolder holder, int position) {
        final JobListItem item = items.get(position);
        holder.triggerButton.setText(item.job.getJobName());
        holder.check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(editMode && item.selected);
        holder.editButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
        if (!editMode) {
            item.selected = false;
        }
        View.OnClickListener onTap = editMode ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.selected = !item.selected;
                holder.check.setChecked(item.selected);
                if (owner.deleteButton != null) {
                    owner.deleteButton.setOnClickListener(getSelectedPositions().isEmpty() ? null : listener);
                }
            }
        } : listener;
        holder.triggerButton.setOnClickListener(onTap);
        holder.editButton.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /** Moves a row while it is dragged; the new order is saved when edit mode ends. */
    public void moveItem(int from, int to) {
        Collections.swap(items, from, to);
        notifyItemMoved(from, to);
    }
}
