package jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract.blesearch;

import android.content.Intent;

import base.PresenterBase;

/**
 * Presenter of the BLE printer search screen.
 */
public abstract class BleSearchPresenter extends PresenterBase<BleSearchView> {
    public abstract void startSearch(boolean notFindAnyWifiPrinters);

    public abstract void stopSearch();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onPrinterSelected(int position);

    public abstract void cancelCommunication();

    public abstract void onBrowserNotFound();

    public abstract void onNotFoundLinkClicked();
}
