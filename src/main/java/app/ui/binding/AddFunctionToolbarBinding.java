package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of the add-function toolbar: a back button and a done button.
 */
public final class AddFunctionToolbarBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final ImageView doneButton;

    public AddFunctionToolbarBinding(@NonNull ConstraintLayout rootLayout, @NonNull ImageView backButton,
            @NonNull ImageView doneButton) {
        this.rootLayout = rootLayout;
        this.backButton = backButton;
        this.doneButton = doneButton;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }
}
