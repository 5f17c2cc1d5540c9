/*
 * Shows a network-setup guide screen with two buttons: one opens a help page in a browser, the
 * other checks connectivity and availability, shows a wait dialog and restarts a background
 * printer search limited to a name prefix. The wait dialog links the screen to the search.
 * Cancelling it shows a processing dialog, and any dismissal, including the one forced in onPause,
 * sets the searcher's canceled flag. lockInfo records that a search was started and survives
 * recreation through the saved-state bundle.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import la.AppInfo;
import la.CopyCounter;
import ld.PrinterDevice;
import ae.PrinterManager;
import od.ErrorCodes;
import od.IpAddressHelper;
import od.NetworkSecurityUtils;
import od.TimeoutTimer;
import rc.DialogFactory;
import uc.ActivityLaunchHelper;
import uc.LayoutHelper;
import yd.NetworkPrinterSearcher;
import yd.SearchRunnable;
import yd.SearchStatusRunnable;

public class IJPrinterSetupNetworkSettingGuideActivity
    extends BaseActivity {

  public PrinterManager          printerManager;
  public NetworkPrinterSearcher  networkSearch;
  public ProgressDialog          waitDialog;
  public ProgressDialog          processingDialog;
  public PrinterDevice           printer;

  /**
   * Set true only when the network button starts a search; saved and restored under
   * "STATE_LOCK_INFO".
   */
  public boolean                 lockInfo = false;
  /**
   * Bound to the thread that builds the activity; the searcher receives it and posts status
   * runnables through it.
   */
  public Handler                 handler = new Handler();
  public AlertDialog             alertDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    lockInfo = false;

    if (null != savedInstanceState) {
      // A restored value replaces the false reset above, so a recreated screen keeps the earlier
      // search state.
      lockInfo = savedInstanceState.getBoolean("STATE_LOCK_INFO");
    }

    setContentView(R.layout.activity_ij_printer_setup_network_setting_guide);

    final Toolbar toolbar = findViewById(R.ViewIds.toolbar);
    toolbar.setTitle(R.string.n67_1_network_setting);
    setSupportActionBar(toolbar);

    final LinearLayout btnSettingGuide = findViewById(R.ViewIds.btnSettingGuide);
    LayoutHelper.setupButton(btnSettingGuide,
        R.drawable.id1101_05_1, R.drawable.id1101_06_1, R.string.n68_2_network_setting_guide,
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Only %s is replaced, with the OS version; each %% becomes a literal %, so the query
            // keeps encoded text such as %2F.
            String url = String.format(
                "http://redirect.example/rd2.cgi?FNC=PSO_TUTO_LAT2&OSV=%s&CTN=PTL%%2Fifportal.php%%3Fid%%3Dpps-app",
                AppInfo.getOsVersion());

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            
            try {
              launchActivity(intent, new ActivityLaunchHelper(), "LaunchBrowser");
            } catch (ActivityNotFoundException e) {
              // Id 14 maps in onCreateDialog to the cannot-open-web-browser message.
              showDialog(14);
              int level = ErrorCodes.level;
            }
          }
        });

    final LinearLayout btnSettingNetwork = findViewById(R.ViewIds.btnSettingNetwork);
    LayoutHelper.setupButton(btnSettingNetwork,
        R.drawable.id0111_08_1, R.drawable.id1001_04_1, R.string.n68_4_network_setting,
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            final IJPrinterSetupNetworkSettingGuideActivity activity = IJPrinterSetupNetworkSettingGuideActivity.this;

            // Connectivity is checked before availability, and both early returns leave lockInfo
            // and the dialogs untouched.
            if (!IpAddressHelper.isNetworkConnected(activity)) {
              networkAlert.show();
              return;
            }

            if (!CopyCounter.isAvailable()) {
              // Id 2 maps to the already-in-use message.
              showDialog(2);
              return;
            }

            lockInfo = true;
            waitDialog.show();

            // Restart the search for printers in setup mode
            final NetworkPrinterSearcher searcher = networkSearch;
            searcher.searchPrefix = "Canon_ij_";
            Thread searchThread = searcher.searchThread;
            // join waits at most 500 ms; if the old thread is still alive after that, the code
            // goes on and starts a second thread anyway.
            if (searchThread != null && searchThread.isAlive()) {
              try {
                searcher.searchThread.join(500L);
              } catch (InterruptedException e) {
                e.toString();
                int level = ErrorCodes.level;
                searcher.handler.post(new SearchStatusRunnable(searcher, 2));
              }
            }
            // Cleared before the new thread starts, so devices from an earlier run are not
            // reported again.
            searcher.foundDevices.clear();
            (searcher.searchThread = new Thread(new SearchRunnable(searcher))).start();
          }
        });

    printerManager = new PrinterManager(this, 0);
    printer = printerManager.getCurrentPrinter();

    // Every later step, including onResume's comparison, relies on a non-null printer.
    if (null == printer) {
      throw new RuntimeException("mPrinter cannot be null");
    }

    waitDialog = DialogFactory.createProgressDialog(this, getString(R.string.n13_4_msg_wait), true);
    waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface di) {
        // processingDialog is assigned later in onCreate, but a cancel can only happen after
        // onCreate returns, so the field is set by then.
        processingDialog.show();
      }
    });
    waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface di) {
        // Guarded because networkSearch is assigned after this listener is registered.
        if (networkSearch != null) {
          networkSearch.canceled = true;
        }
      }
    });

    processingDialog = DialogFactory.createProgressDialog(this, getString(R.string.n24_3_msg_processing), false);
    // Created last; the network button's click handler reads this field and fails if it is absent.
    networkSearch = new NetworkPrinterSearcher(this, handler,
        new NetworkPrinterSearcher.Callback() {
        });
  }

  @Override
  public Dialog onCreateDialog(int i) {
    Dialog dialog = super.onCreateDialog(i);
    // Ids other than 2, 14 and 13 fall back to the base class's dialog.
    switch (i) {
      default:
        return dialog;
      case 2:
        return new AlertDialogBuilder(this)
            .setMessage(R.string.n17_10_msg_used)
            .setPositiveButton(R.string.n7_18_ok, null)
            .create();
      case 14:
        return new AlertDialogBuilder(this)
            .setMessage(R.string.n22_21_msg_cant_open_web_browser)
            .setPositiveButton(R.string.n7_18_ok, null)
            .create();
      case 13:
        dialog = DialogFactory.createMessageDialog(this, getString(R.string.n17_9_app_error), getString(R.string.n17_11_msg_app_error));
        // Dismissing this app-error dialog also closes the activity.
        dialog.setOnDismissListener(
            new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface di) {
                finish();
              }
            });
        return dialog;
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    getWindow().setFormat(PixelFormat.RGBA_8888);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request 1 with RESULT_OK passes success back and closes. Any other result shows a
    // non-cancelable wait dialog that a background thread holds open until the timer expires.
    if (requestCode == 1) {
      if (resultCode == RESULT_OK) {
        setResult(RESULT_OK, new Intent());
        finish();
      } else {
        final ProgressDialog progressDialog = DialogFactory.createProgressDialog(
            this, getString(R.string.n13_4_msg_wait), false);
        progressDialog.show();

        new Thread(new Runnable() {
          public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            final TimeoutTimer timeout = new TimeoutTimer(6000);
            // The loop checks the timer once after each sleep(1000), so the dismissal can come up
            // to one sleep later than the timeout.
            while (!timeout.isExpired()) {
              NetworkSecurityUtils.sleep(1000);
            }

            progressDialog.dismiss();
          }
        }).start();
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // Dismissing fires the listener from onCreate, which cancels the search when the screen leaves
    // the foreground.
    if (waitDialog != null && waitDialog.isShowing()) {
      waitDialog.dismiss();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    IjCsPrinterExtension printer = printerManager.getCurrentPrinter();

    // Compares the printer captured in onCreate with the current one and calls onPrinterChanged
    // only when they differ.
    if (!this.printer.equals(printer)) {
      onPrinterChanged();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Paired with the restore in onCreate.
    outState.putBoolean("STATE_LOCK_INFO", lockInfo);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning false keeps the options menu from being shown.
    return false;
  }
}
