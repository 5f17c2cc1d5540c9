/*
 * Presenter for a code-scanning registration screen on an ActionView. A scanned string is parsed
 * as &-separated key=value pairs. A fmtver beginning with '1' starts PsnsRegister.RegisterService
 * with the value as the dcmId extra, unless a registration is already running. The inner
 * RegisterCallback is published through the static PsnsRegister.callback and maps a result code to
 * a view action. The remaining handlers forward network state and back, cancel, close and help
 * clicks to the view, which they use without a null check.
 */
package app.printer.select3;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.TaskContext;
import app.printer.notify.NotificationHelper;
import app.printer.notify.PrinterSettings;
import app.printer.notify.ServerUrls;
import app.view.ActionView;
import app.view.SignUpPresenter;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.PsnsRegister;

import java.util.HashMap;

public final class PsnsRegisterPresenter extends SignUpPresenter {
    // Callback after the registration process is complete.
    public final class RegisterCallback {
        public PsnsRegisterPresenter getOwner() {
            return PsnsRegisterPresenter.this;
        }

        public void handleResult(int code) {
            int result = code;
            // Every code first calls resetActions; 4, 1, 0, 3 and 2 each pick one view action, and
            // any other code falls back to onAction, the same as 3.
            view.resetActions();

            switch (result) {
                case 4: {
                    view.refreshActions();
                    break;
                }
                case 1: {
                    view.hideActions();
                    break;
                }
                case 0: {
                    view.finishActions();
                    break;
                }
                case 3: {
                    view.onAction();
                    break;
                }
                case 2: {
                    view.showBack();
                    break;
                }
                default: {
                    view.onAction();
                }
            }
        }
    }

    public ActionView view;
    public boolean started;
    public final RegisterCallback registerCallback = new RegisterCallback();

    @Override
    public void attachView(@NonNull TaskContext viewController) {
        view = (ActionView) viewController;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
        // started limits showRetryAction to the first resume of this presenter instance.
        if (!started) {
            view.showRetryAction();
            started = true;
        }
    }

    @Override
    public void onCancelRegistration() {
        MyApplication.getAppContext();
        // The cancel flag is set only when both static fields were filled by a scan that reached
        // the registration branch of onCodeScanned.
        if (PsnsRegister.intent != null && PsnsRegister.callback != null) {
            PsnsRegister.PushRegistration.cancelled = true;
        }
    }

    @Override
    public void onCodeScanned(@Nullable String contents) {
        if (contents != null) {
            String dcmid = "";
            int formatVer = -1;
            // Example: "fmtver=1&value=abc" yields {fmtver=1, value=abc}; with duplicate keys the
            // later pair wins, and for "a=b=c" only b is stored.
            String[] possibleKeys = contents.split("&");
            HashMap<String, String> eachKeyAndValue = new HashMap<>();
            for (String s : possibleKeys) {
                try {
                    // A piece with no '=' or with nothing after it (split drops trailing empty
                    // strings) throws on keyAndValue[1], and the whole map becomes null.
                    String[] keyAndValue = s.split("=");
                    eachKeyAndValue.put(keyAndValue[0], keyAndValue[1]);
                } catch (Exception e) {
                    eachKeyAndValue = null;
                    break;
                }
            }
            try {
                // A null map makes containsKey throw, which the catch absorbs, so formatVer stays
                // -1, as it does when either key is missing; only the first character is compared,
                // so "10" counts as '1' and "2" gives formatVer 1.
                if (eachKeyAndValue.containsKey("fmtver") && eachKeyAndValue.containsKey("value")) {

                    if (eachKeyAndValue.get("fmtver").charAt(0) == '1') {
                        dcmid = eachKeyAndValue.get("value");

                        formatVer = 0;
                    } else {
                        formatVer = 1;
                    }
                }
            } catch (Exception ignored) {

            }

            switch (formatVer) {
                case 0: {
                    // fmtver starts with 1: register the value.
                    Context context = MyApplication.getAppContext();
                    String dcmId = String.valueOf(dcmid);
                    // The running check is made under PsnsRegister.lock; a scan during a running
                    // registration returns without touching the static fields.
                    synchronized (PsnsRegister.lock) {
                        if (PsnsRegister.registering) {
                            return;
                        }
                    }
                    // The callback, intent and cancelled flag are all set before startService, so
                    // the new registration does not inherit an earlier cancel.
                    PsnsRegister.callback = registerCallback;
                    PsnsRegister.intent = new Intent(context, PsnsRegister.RegisterService.class);
                    PsnsRegister.intent.putExtra("dcmId", dcmId);
                    PsnsRegister.PushRegistration.cancelled = false;
                    context.startService(PsnsRegister.intent);

                    break;
                }
                case 1: {
                    // Unsupported fmtver.
                    view.showCancel();
                    break;
                }
                default: {
                    // Unsupported code.
                    PrinterSettings notice = PrinterSettings.getInstance();
                    notice.recordAction("LfpNotificationNonSupportedCode");
                    notice.initStorage();

                    view.showDone();
                    break;
                }
            }
        } else {
            // Handle a `contents` of null.
            view.onAction();
        }
    }

    @Override
    public void onScanRequested() {
        Context context = MyApplication.getAppContext();

        // check network
        if (NotificationHelper.isNetworkConnected(context)) {
            // Online
            view.showActions();
        } else {
            // Offline
            view.showBack();
        }
    }

    @Override
    public void onBackPressed() {
        view.onAction();
    }

    @Override
    public void onCancelClicked() {
        view.onAction();
    }

    @Override
    public void onCloseClicked() {
        view.onAction();
    }

    @Override
    public void onHelpClicked() {
        view.setActionTitle(ServerUrls.INSTANCE.getDmcUrl());
    }
}
