/*
 * View click listener that posts its stored connect ID, which may be null, into messageText of a
 * MessageViewModel for observers of that model.
 */
package app.dialog3;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.viewmodel2.MessageViewModel;

public final class ConnectClickListener implements View.OnClickListener {

    @NonNull
    public final MessageViewModel viewModel;
    @Nullable
    public final String connectId;

    public ConnectClickListener(@NonNull MessageViewModel model, @Nullable String connectId) {
        this.viewModel = model;
        this.connectId = connectId;
    }

    @Override
    public final void onClick(View v) {
        // postValue hands the value over asynchronously on the main thread.
        viewModel.messageText.postValue(connectId);
    }
}
