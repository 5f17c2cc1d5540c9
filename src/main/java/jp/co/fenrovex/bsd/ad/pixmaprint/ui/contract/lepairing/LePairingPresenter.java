package jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract.lepairing;

import base.PresenterBase;

/**
 * Presenter of the LE pairing screen.
 */
public abstract class LePairingPresenter extends PresenterBase<LePairingView> {
    /** resultReceived: the setup screen has returned its result. */
    public abstract void onResume(boolean resultReceived);

    public abstract void onDestroy();

    public abstract void onBackPressed();

    public abstract void confirmPairing();

    public abstract void onOkClicked();

    public abstract void cancelCommunicating();

    public abstract void onTurnOnConfirmed();
}
