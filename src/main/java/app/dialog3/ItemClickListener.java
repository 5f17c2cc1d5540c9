/*
 * List item listener holding a DialogManager reference. A tap reaches it but changes no state and
 * does not close any dialog.
 */
package app.dialog3;

import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

public final class ItemClickListener implements AdapterView.OnItemClickListener {

    @NonNull
    public final DialogManager owner;

    public ItemClickListener(@NonNull DialogManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View v, int chosenIndex, long id) {
        // 선택은 여기서 처리하지 않습니다
    }
}
