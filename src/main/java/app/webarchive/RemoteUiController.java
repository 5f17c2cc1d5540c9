/*
 * Connects to the selected printer and then opens its remote UI, either inside the app or in a
 * browser. attach records the activity and printer and asks the activity to connect.
 * startConnection runs a PrinterConnectTask whose listener is a PrinterDialogs built on this
 * controller, and updateProgress passes the user's choice back to the waiting worker. UI work is
 * posted through a main-looper Handler so that methods called from the worker thread can still
 * reach views. SetupHelpDialog offers a help link and a continue button that calls
 * startConnection.
 */
package app.webarchive;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import printer.Printer;
import app.printer.notify.ServerUrls;
import app.printer.select2.NonCancelableDialogFragment;
import app.printer.ui.BrowserLauncher;
import app.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseTabActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.MoreSelectFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import printer.registration.PrinterRegistrar;

public final class RemoteUiController {
    /**
     * Bound to the main looper, so each posted runnable runs on the UI thread whatever thread
     * posts it.
     */
    @NonNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @NonNull
    public final PrinterRegistrar serviceHelper;

    public PrinterConnectActivity activity;
    public PrinterDevice printer;
    public String deviceName;
    public String pendingName;
    public int tabIndex;

    public PrinterConnectTask connectTask;

    public RemoteUiController(@NonNull PrinterRegistrar serviceHelper) {
        this.serviceHelper = serviceHelper;
    }

    /**
     * Does nothing without a printer. With no pendingName it skips the connection and posts the
     * result for deviceName over http. Otherwise it replaces connectTask with a new task and
     * starts its worker, holding the task's monitor as updateProgress does.
     */
    public static void startConnection(RemoteUiController controller) {
        if (controller.printer != null) {
            if (controller.pendingName == null) {
                controller.postConnectionResult(controller.deviceName, false);
            } else {
                controller.connectTask = new PrinterConnectTask(controller.printer,
                        controller.activity.getApplicationContext(),
                        new PrinterDialogs(controller), controller.serviceHelper);
                PrinterConnectTask connectTask = controller.connectTask;
                synchronized (connectTask) {
                    PrinterConnectTask.PrinterConnectRunnable worker = connectTask.worker;
                    if (worker != null) {
                        connectTask.start2(worker);
                    }
                }
            }
        }
    }

    /**
     * Leaves printer unchanged and starts nothing when the selected printer is not a
     * PrinterDevice; otherwise the activity connects with a ModeSelectListener that carries the
     * tab index and the enabled flag.
     */
    @UiThread
    public final void attach(@NonNull PrinterConnectActivity printerConnectActivity, int tabIndex, boolean enabled) {
        this.activity = printerConnectActivity;
        this.tabIndex = tabIndex;
        Printer printer = this.serviceHelper.getSelectedPrinter();
        if (!(printer instanceof PrinterDevice)) {
            return;
        }
        PrinterDevice printer2 = (PrinterDevice) printer;
        this.printer = printer2;
        this.activity.connectPrinter(printer2, new ModeSelectListener(this, tabIndex, enabled, printer2));
    }

    /**
     * Printer capability is checked first: a printer with showable WebView support always gets
     * RemoteUiLauncher, and only otherwise does useHttps choose between the https and http browser
     * launchers; printer must already be set.
     */
    public final void postConnectionResult(final String str, boolean useHttps) {
        mainHandler.post(printer.getShowableWebviewSupport() ? new RemoteUiLauncher(this, str)
                : useHttps ? new HttpsBrowserLauncher(this,
                str) : new HttpBrowserLauncher(this, str));
    }

    /**
     * Attempts to find the MoreSelectFragment currently displayed within
     * the tab fragments in the BaseTabActivity.
     */
    public static MoreSelectFragment findMoreSelectFragment(RemoteUiController rui,
                                                            @NonNull PrinterConnectActivity activity) {
        // Looks up the host fragment in R.id.fragment and then the primary navigation fragment of
        // its child manager. Returns null when the activity is not a BaseTabActivity, when either
        // fragment is missing, or when the active tab holds another type.
        if (activity instanceof BaseTabActivity) {
            // Find the tab host fragment inside the BaseTabActivity
            final FragmentManager fragmentMgr0 = activity.getSupportFragmentManager();
            Fragment fragment = fragmentMgr0.findFragmentById(R.id.fragment);
            if (fragment != null) {
                // Get the currently active fragment ([Select] / [More])
                // inside the tab-fragment.
                final FragmentManager fragmentMgr1 = fragment.getChildFragmentManager();
                fragment = fragmentMgr1.getPrimaryNavigationFragment();
                if (fragment != null && fragment instanceof MoreSelectFragment) {
                    return (MoreSelectFragment) fragment;
                }
            }
        }
        return null;
    }

    /**
     * Attempts to find the SelectFragment currently displayed within
     * the tab fragments in the BaseTabActivity.
     */
    public static SelectFragment findSelectFragment(RemoteUiController remoteUiController, @NonNull PrinterConnectActivity activity) {
        // Same lookup as findMoreSelectFragment, differing only in the fragment type it accepts.
        if (activity instanceof BaseTabActivity) {
            // Find the tab host fragment inside the BaseTabActivity
            final FragmentManager fragmentMgr0 = activity.getSupportFragmentManager();
            Fragment fragment = fragmentMgr0.findFragmentById(R.id.fragment);
            if (fragment != null) {
                // Get the currently active fragment ([Select] / [More])
                // inside the tab-fragment.
                final FragmentManager fragmentMgr1 = fragment.getChildFragmentManager();
                fragment = fragmentMgr1.getPrimaryNavigationFragment();
                if (fragment != null && fragment instanceof SelectFragment) {
                    return (SelectFragment) fragment;
                }
            }
        }
        return null;
    }

    /**
     * Dismisses the options dialog on the UI thread. Then, under the task's monitor, stores
     * resultCode in the worker before release, so the worker reads the new value after its wait.
     * Nothing reaches the worker when no task has been created.
     */
    public static void updateProgress(@NonNull RemoteUiController controller, int resultCode) {
        controller.mainHandler.post(new DismissOptionsDialogRunnable());
        PrinterConnectTask connectTask = controller.connectTask;
        if (connectTask != null) {
            synchronized (connectTask) {
                PrinterConnectTask.PrinterConnectRunnable worker = connectTask.worker;
                if (worker != null) {
                    worker.resultCode = resultCode;
                    worker.release();
                }
            }
        }
    }

    public static class SetupHelpDialog extends NonCancelableDialogFragment {
        /**
         * Set by whoever shows the dialog; while it is null, the help link and the continue button
         * do nothing.
         */
        @Nullable
        public RemoteUiController controller;

        @NonNull
        public final Dialog onCreateDialog(Bundle instance) {
            final AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            View inflated = LayoutInflater.from(getActivity())
                    .inflate(R.layout.rui_init_dialog, null);
            final TextView pass = inflated.findViewById(R.id.rui_init_pass);
            // The help link fills the rui pass URL format with five arguments in the order OS
            // version, encoded model name, pdrId, OS version, encoded model name. It opens the
            // result in a browser and dismisses the dialog even when no printer is set.
            View.OnClickListener clickListener = v -> {
                RemoteUiController controller = this.controller;
                if (controller != null) {
                    if (controller.printer != null) {
                        String modelName = controller.printer.getModelName();
                        String pdrId = controller.printer.getPdrID();
                        String osVersion = ServerUrls.getOsVersion();
                        String encodedModelName = ServerUrls.encodeUrlParam(modelName);
                        Uri parse = Uri.parse(String.format(ServerUrls.INSTANCE.getRuiPassUrl(), osVersion, encodedModelName, pdrId, osVersion, encodedModelName));
                        if (parse != null) {
                            new BrowserLauncher(controller.activity).launchBrowser(parse);
                        }
                    }
                    dismiss();
                }
            };
            pass.setOnClickListener(clickListener);
            // Continue starts the printer connection through startConnection.
            builder.setPositiveButton(R.string.rui_init_continue, (dialog, which) -> {
                RemoteUiController controller = this.controller;
                if (controller != null) {
                    startConnection(controller);
                }
            });
            // Cancel runs no code of its own.
            builder.setNegativeButton(R.string.rui_init_cancel, new NoOpClickListener());
            builder.setView(inflated);
            return builder.create();
        }

        public static final class NoOpClickListener
                implements DialogInterface.OnClickListener {
            public final void onClick(DialogInterface dialog, int which) {
            }
        }
    }
}
