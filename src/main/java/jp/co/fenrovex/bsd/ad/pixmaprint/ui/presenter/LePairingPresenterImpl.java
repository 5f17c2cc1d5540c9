package jp.co.fenrovex.bsd.ad.pixmaprint.ui.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import base.TaskContext;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract.lepairing.LePairingPresenter;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract.lepairing.LePairingView;
import jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth.GattIo;
import jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth.LeScanResult;
import jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth.PairingSequence;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey;
import printer.registration.PrinterRegistrar;

/**
 * Pairs with a printer over LE through the sdk's pairing sequence, then hands the printer to the
 * setup screen. The screen's result is this presenter's end.
 */
public final class LePairingPresenterImpl extends LePairingPresenter {

    /** The number of printers the app registers at most, as the limit dialog tells. */
    private static final int REGISTRATION_LIMIT = 10;

    private final LeScanResult printer;
    private final boolean notifiesBeforePairing;
    private final PrinterRegistrar printerRegistrar;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LePairingView view;
    private boolean started;
    private boolean pairing;
    private boolean cancelled;

    public LePairingPresenterImpl(@NonNull LeScanResult printer, boolean notifiesBeforePairing,
                                  PrinterRegistrar printerRegistrar) {
        this.printer = printer;
        this.notifiesBeforePairing = notifiesBeforePairing;
        this.printerRegistrar = printerRegistrar;
    }

    @Override
    public void attachView(@NonNull TaskContext viewController) {
        view = (LePairingView) viewController;
    }

    @Override
    public void detachView() {
        view = null;
    }

    /** The first resume asks before pairing when told to, else pairs at once. */
    @Override
    public void onResume(boolean resultReceived) {
        if (resultReceived || started) {
            return;
        }
        started = true;
        if (notifiesBeforePairing) {
            view.showPairingConfirmDialog();
        } else {
            startPairing();
        }
    }

    @Override
    public void onDestroy() {
        detachView();
    }

    @Override
    public void confirmPairing() {
        startPairing();
    }

    /** No pairing once the registration limit is reached; otherwise pairs on a worker thread. */
    private void startPairing() {
        if (printerRegistrar.printerManager.getPrinterCount() >= REGISTRATION_LIMIT) {
            view.showRegistrationLimitDialog();
            return;
        }
        pairing = true;
        cancelled = false;
        view.showBleCommunicatingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = PairingSequence.pair(new GattIo(printer.address));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPairingEnded(result);
                    }
                });
            }
        }).start();
    }

    /**
     * 0: paired, the printer turns on by itself. -1: no local Bluetooth name, Bluetooth must be
     * restarted. Any other result: the printer may be off.
     */
    private void onPairingEnded(int result) {
        pairing = false;
        if (view == null) {
            return;
        }
        if (cancelled) {
            view.showCancelingToast();
            view.finishWithResult(Activity.RESULT_CANCELED, false);
        } else if (result == 0) {
            view.showPrinterAutoOnDialog();
        } else if (result == -1) {
            view.showRestartBluetoothDialog();
        } else {
            view.showTurnOnPrinterDialog();
        }
    }

    /** After the paired printer has turned on, its setup follows. */
    @Override
    public void onOkClicked() {
        view.hideDialog();
        view.startSetupActivity(new ApKey(printer.name != null ? printer.name : printer.address));
    }

    @Override
    public void onTurnOnConfirmed() {
        startPairing();
    }

    @Override
    public void cancelCommunicating() {
        if (!pairing) {
            return;
        }
        cancelled = true;
        PairingSequence.cancelPairing();
        view.showCancelingDialog();
    }

    @Override
    public void onBackPressed() {
        if (pairing) {
            cancelCommunicating();
        } else {
            view.finishWithResult(Activity.RESULT_CANCELED, false);
        }
    }
}
