package itemtouch;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import otherfunctions.OtherFunctionsAdapter;

/** Lets the function rows be dragged up and down while the list is in edit mode. */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    public final OtherFunctionsAdapter adapter;

    public ItemTouchCallback(OtherFunctionsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        boolean movable = adapter.editMode && viewHolder.getItemViewType() == OtherFunctionsAdapter.TYPE_ITEM;
        return makeMovementFlags(movable ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
                          @NonNull RecyclerView.ViewHolder to) {
        if (to.getItemViewType() != OtherFunctionsAdapter.TYPE_ITEM) {
            return false;
        }
        adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The order is saved once the row is dropped.
        adapter.moveListener.onItemsMoved(adapter.items);
    }
}
