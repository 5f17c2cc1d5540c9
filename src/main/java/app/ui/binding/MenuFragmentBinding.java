package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * The views of the settings menu tab: the account row of a cloud user and the list the menu items
 * are added to. getRoot() returns the ConstraintLayout.
 */
public final class MenuFragmentBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final TextView accountButton;
    @NonNull
    public final ConstraintLayout cpcUserLayout;
    @NonNull
    public final TextView accountLinkText;
    @NonNull
    public final TextView userIdText;
    @NonNull
    public final LinearLayout menuRootLayout;

    public MenuFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView accountButton,
            @NonNull ConstraintLayout cpcUserLayout, @NonNull TextView accountLinkText,
            @NonNull TextView userIdText, @NonNull LinearLayout menuRootLayout) {
        this.rootView = rootView;
        this.accountButton = accountButton;
        this.cpcUserLayout = cpcUserLayout;
        this.accountLinkText = accountLinkText;
        this.userIdText = userIdText;
        this.menuRootLayout = menuRootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
