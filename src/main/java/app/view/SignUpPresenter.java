package app.view;

import androidx.annotation.Nullable;

import base.PresenterBase;

/**
 * Presenter of the notification sign-up screen for an ActionView: the code scan, its cancel and
 * the screen's dialog buttons.
 */
public abstract class SignUpPresenter extends PresenterBase<ActionView> {
    public abstract void onCancelRegistration();
    public abstract void onCodeScanned(@Nullable String contents);
    public abstract void onScanRequested();
    public abstract void onBackPressed();
    public abstract void onCancelClicked();
    public abstract void onCloseClicked();
    public abstract void onHelpClicked();
}
