/*
 * Handles the second option button: posts 2 to the view model's result LiveData and dismisses the
 * fragment. postValue hands the value to the main thread, so observers receive it after this click
 * returns.
 */
package app.dialog3;

import android.view.View;

import androidx.annotation.NonNull;

import app.viewmodel2.RomUpdateViewModel;

public final
class PostValueTwoClickListener implements View.OnClickListener {

    private final @NonNull InputDialogFragment fragment;
    private final @NonNull RomUpdateViewModel viewModel;

    public PostValueTwoClickListener(@NonNull InputDialogFragment fragment, @NonNull RomUpdateViewModel viewModel) {
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    @Override
    public final void onClick(View view) {
        this.viewModel.result.postValue(2);
        this.fragment.dismiss();
    }
}
