/*
 * Runs the home screen that lists the print functions of the currently registered printer, or
 * default functions when none is registered, and keeps it in step with that printer. refreshLayout
 * rebuilds every view from the shared fields (printer, function lists, explanation flag) and runs
 * on resume and on configuration change. onCreate either hands a returning camera capture to the
 * converter screen or may open an ALM screen; almPending then holds back onResume's dialog chain
 * until onActivityResult. That chain goes from the permission dialog to the NFC dialog to printer
 * polling. onStop cancels polling and drops every dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import base.BaseActivity;
import icp.IcpPrinter;
import ij.IjPrinter;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.AlmUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.AppLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.AppUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.ContextHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.DialogFactory;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.FileUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.PermissionDialogHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.NetworkHelper;
import model.FunctionItem;
import printer.Printer;
import model.PrinterRegistry;

/** Select screen */
public class SelectActivity extends BaseActivity {
    /**
     * Re-read from PrinterRegistry in each refreshLayout; null means no printer is registered,
     * which switches the screen to default functions and the explanation message.
     */
    private Printer printer;
    /**
     * Raw function list, from the printer or the defaults, that refreshLayout splits into
     * mainFunctions and subFunctions.
     */
    private List functions;
    /**
     * Cached screen orientation; refreshLayout uses it to decide where the third main function's
     * icon sits.
     */
    private int orientation;
    
    /** Flag indicating whether or not the explanation message is hidden. */
    boolean explainDismissed = false;
    
    /** Explanation message display area. */
    View explainArea = null;
    
    /** List of main function content. */
    private List mainFunctions = new ArrayList();
    
    /** List of sub-function content. */
    private List subFunctions = new ArrayList();
    
    /** Timer for repeatedly running a printer search. */
    Timer pollTimer = null;
    
    /**
     * Created in onCreate; stays null if the NetworkHelper constructor throws.
     */
    NetworkHelper network = null;
    
    /** Flag that determines whehter or not the Application Lifecycle Management Screen will be shown. */
    private boolean almPending = false;
    
    ArrayList pendingItems = null;
    
    Handler handler = new Handler();
    
    /** Display permission settings information dialog. */
    private AlertDialog permissionDialog = null;
    
    /** Display NFC settings information dialog. */
    private AlertDialog nfcDialog = null;
    
    /** Dialog to display network settings information. */
    private AlertDialog networkDialog = null;
    
    /** Dialog to display printer setup information. */
    AlertDialog setupDialog = null;
        
    /** Flag indicating whether or not this Activity is resumed. */
    boolean resumed = false;
    
    /** Flag indicating whether or not this Activity has been stopped during printer polling. */
    boolean pollCancelled = false;
    
    /**
     * Binds configured sub-function objects to the item object for GridView.
     * @param view The GridView of sub-function objects.
     * @param items The list of sub-function entities to be attached.
     */
    private void bindSubFunctions(GridView view, List items) {
        // A new adapter is made on every call, so each refreshLayout shows the current
        // sub-function list.
        view.setAdapter(new FunctionGridAdapter(this, this, items));
    }
    
    /**
     * Binds the compound drawable and onClick event handler to the TextView representing main functions.
     * @param view The main function TextView object.
     * @param item The function metadata to bind.
     * @param isHorizontal Determines whether or not the icon is displayed horizontally.
     */
    private void bindMainFunction(TextView view, FunctionItem item, boolean isHorizontal) {
        // Horizontal puts the icon in the left drawable slot; otherwise it goes in the top slot
        // above the text.
        if (isHorizontal) {
            view.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconResId(), 0, 0);
        }
        view.setText(item.getTitleResId());
        // The listener keeps the item, so a click acts on the function bound here.
        view.setOnClickListener(new FunctionClickListener(this, item));
    }
    
    @Override
    public void refreshView() {
	    // Rebuilds the whole screen, which also re-reads the registered printer.
	    refreshLayout();
    }
    
    /** Search for printers.
     * @param isAutoSearch Flag indicating whether to connect automatically
     */
    private void startSearch(boolean isAutoSearch) {
       Intent intent = new Intent(SelectActivity.this, SearchActivity.class);
       intent.putExtra("type_search", 0);
       if (isAutoSearch) {
           // The auto-connect extra is added only when requested, so a manual search carries no
           // such key.
           intent.putExtra("params.PARAMS_AUTO_CONNECT", true);
       }

       startActivity(intent);
    }
    
    /**
     * Shows the NFC setting dialog or starts polling if the device is NFC-ready
     */
    final void showNfcDialog() {        
        try {
            // With NFC enabled there is no dialog, and the flow goes straight to printer polling.
            if (!AppUtils.isNfcEnabled(this)) {
                DialogInterface.OnClickListener dismissListener;
                NfcCancelListener cancelListener = null;
    
                // The same settings check picks both the listeners and the message: when it
                // passes, the dialog gets a settings listener and a cancel listener; otherwise it
                // only gets a dismiss listener and the message without a link.
                if (AppUtils.isSettingAvailable(this, 2)) {
                    dismissListener = new NfcSettingClickListener(SelectActivity.this);
                    cancelListener = new NfcCancelListener(SelectActivity.this);
                } else {
                    dismissListener = new NfcDismissListener(SelectActivity.this);
                }
    
                // Dismiss any earlier NFC dialog before the field is overwritten, so an old dialog
                // is not left on screen untracked.
                if (nfcDialog != null && nfcDialog.isShowing()) {
                    nfcDialog.dismiss();
                }
    
                nfcDialog = DialogFactory.createNfcDialog(
                        this,
                        R.string.n69_17_nfc_enable_title,
                        AppUtils.isSettingAvailable(this, 2) ? R.string.n69_18_nfc_enable_msg : R.string.n110_10_nfc_enable_msg_no_link,
                        "to_nfc_setting", dismissListener, cancelListener);
    
                // If the factory returns no dialog, polling starts right away, so the chain never
                // stalls at this step.
                if (nfcDialog != null) {
                    nfcDialog.show();
                } else {
                    startPrinterPolling();
                }
            } else {
                startPrinterPolling();
            }
        } catch (Exception e) {
            startPrinterPolling();
        }
    }
    
    /**
     * Starts polling the printer if no printer has been selected
     */
    final void startPrinterPolling() {
        // Polling and the network dialog happen only when no printer is registered; with a printer
        // this method does nothing.
        if ((new PrinterRegistry(SelectActivity.this)).getCurrentPrinter() == null) {
            // Without a network, the user sees the network dialog instead and no polling starts.
            if (!ContextHelper.isNetworkAvailable(SelectActivity.this)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                networkDialog = DialogFactory.createNetworkDialog(SelectActivity.this, false, false, false);
                networkDialog.show();
            } else {
                // Clear the cancel mark left by onStop or a skipped resume before a new polling
                // round begins.
                pollCancelled = false;
                // Cancel any earlier timer so that only one polling task runs at a time.
                if (pollTimer != null) {
                    pollTimer.cancel();
                    pollTimer = null;
                }
                PrinterPollTask pollTask = new PrinterPollTask(this);
                // Try one synchronous poll first, and fall back to a daemon timer only if it
                // fails. For example, a failed first try schedules the task at 0 ms, 5000 ms,
                // 10000 ms and so on, until onStop or a skipped resume cancels it.
                if (!pollTask.pollOnce(true)) {
                    pollTimer = new Timer(true);
                    pollTimer.scheduleAtFixedRate(pollTask, 0, 5000);
                }
            }
        }
    }
    
    /**
     * Creates and configures the setup dialog
     * @return the setup dialog
     */
    final AlertDialog createSetupDialog() {
        // Builds a message dialog whose button is handled by SetupClickListener; it is not shown
        // here.
        return DialogFactory.createMessageDialog(
            this, getString(R.string.n54_5_printer_setup_short),
            getString(R.string.n114_14_recommend_setup),
            new SetupClickListener(SelectActivity.this));
    }

    /** Hides all dialogs */
    private void dismissDialogs() {
        // Each of the four dialogs is dismissed if it is showing and its field is cleared, so
        // later flows create fresh ones.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        permissionDialog = null;
        
        if (nfcDialog != null && nfcDialog.isShowing()) {
            nfcDialog.dismiss();
        }
        nfcDialog = null;
        
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
        }
        networkDialog = null;
        
        if (setupDialog != null
                && setupDialog.isShowing()) {
            setupDialog.dismiss();
        }
        setupDialog = null;
    }

    /** Reset the layout to reflect the new configuration. */
    private void refreshLayout() {
        // Orientation must be read before the views are bound, because it decides where the third
        // main icon sits.
        Configuration c = getResources().getConfiguration();
        orientation = c.orientation;
        // Re-reading the registry each time lets a printer chosen on another screen show up on
        // return.
        printer = (new PrinterRegistry(this)).getCurrentPrinter();
        // display settings
        setContentView(R.layout.activity_select);
        
        setupCustomTitle();
        
        // msg area
        explainArea = findViewById(R.id.area_explain);
        // The explanation appears only when no printer is registered and the user has not
        // dismissed it. onResume resets the flag, so the explanation returns on each resume.
        if (printer == null && !explainDismissed) {
            explainArea.setVisibility(View.VISIBLE);
            explainArea.setEnabled(true);
            explainArea.setOnTouchListener(new ExplainTouchListener(this));
        } else {
            explainArea.setVisibility(View.GONE);
            explainArea.setEnabled(false);
        }

        if (printer != null) {
            functions = printer.getFunctions(this);
        } else {
            functions = AppUtils.getDefaultFunctions(this);
        }
        
        // The lists are fields reused across refreshes; without clearing them, every refresh would
        // append duplicates.
        mainFunctions.clear();
        subFunctions.clear();
        
        // Items keep their original order within each group, and slot positions below depend on
        // that order.
        for (int i = 0; i < functions.size(); i++) {
            FunctionItem item = (FunctionItem)functions.get(i);
            if (item.isMainFunction()) {
                mainFunctions.add(item);
            } else {
                subFunctions.add(item);
            }
        }
        
        // Add Camera Scan function (API level >= 14 only)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
         && AppUtils.isCameraScanSupported()) {
            // Camera scan is appended after the functions that came from the printer or the
            // defaults.
            subFunctions.add(new FunctionItem(R.string.n101_1_func_camerascan_title, R.drawable.id0001_07_4_1, false, new CameraScanClickListener(this)));
        }
        
        // Add smart device setting function
        if (AppUtils.isSettingAvailable(this, 1)
         || AppUtils.isSettingAvailable(this, 2)) {
            // Smart device setting is added when either settings check passes, and it is placed
            // last.
            subFunctions.add(new FunctionItem(R.string.n101_3_func_smart_device_setting_title, R.drawable.id0001_07_8_1, false, new SmartDeviceSettingClickListener(this)));
        }
        
        // main function area1
        TextView mainFunction1 = (TextView) findViewById(R.id.areaMainFunction1);
        // There are three fixed main slots. Any main item beyond the third is not shown, and
        // unused slots are hidden; with two main items, slots 1 and 2 show and slot 3 is gone.
        if (mainFunctions.size() > 0) {
            mainFunction1.setVisibility(View.VISIBLE);
            bindMainFunction(mainFunction1, (FunctionItem)mainFunctions.get(0), false);
        } else {
            mainFunction1.setVisibility(View.GONE);
        }

        // main function area2
        TextView mainFunction2 = (TextView) findViewById(R.id.areaMainFunction2);
        if (mainFunctions.size() > 1) {
            mainFunction2.setVisibility(View.VISIBLE);
            bindMainFunction(mainFunction2, (FunctionItem)mainFunctions.get(1), false);
        } else {
            mainFunction2.setVisibility(View.GONE);
        }
        
        // main function area3
        TextView mainFunction3 = (TextView) findViewById(R.id.areaMainFunction3);
        if (mainFunctions.size() > 2) {
            // A tablet is detected by whether the inflated layout contains this view. On a tablet
            // the third icon always sits on top; on a phone, portrait puts it on the left and
            // landscape on top.
            View table = findViewById(R.id.activity_select_sw600dp);
            boolean inTablet = (table != null);
            
            mainFunction3.setVisibility(View.VISIBLE);
            bindMainFunction(mainFunction3, (FunctionItem)mainFunctions.get(2), inTablet ?
                false : (orientation == Configuration.ORIENTATION_PORTRAIT));
        } else {
            mainFunction3.setVisibility(View.GONE);
        }
        
        // subfunction area
        GridView subFunctionArea = (GridView) findViewById(R.id.areaSubFunction);
        bindSubFunctions(subFunctionArea, subFunctions);
        
        // printer area
        PrinterClickListener listener = new PrinterClickListener(SelectActivity.this);
        // btnPrinter is null-checked because some layouts may not contain it, while areaPrinter
        // and printerName are used unchecked and must exist in every layout variant.
        ImageView btnPrinter = (ImageView)findViewById(R.id.btnPrinter);
        LinearLayout areaPrinter = (LinearLayout) findViewById(R.id.areaPrinter);
        TextView printerName = (TextView) findViewById(R.id.printer_name);
        
        if (btnPrinter != null) {
            // The icon is chosen by printer class; a null printer falls through to the default
            // image.
            if (printer instanceof IjPrinter) {
                btnPrinter.setImageResource(R.drawable.btn_ij_printer_selector);
            } else if (printer instanceof IcpPrinter) {
                btnPrinter.setImageResource(R.drawable.btn_icp_printer_selector);
            } else {
                btnPrinter.setImageResource(R.drawable.id0001_05_1);
            }
        }
        
        // Click listeners are bound only when a printer exists, so with no printer the printer
        // area does not respond to taps.
        if (printer != null) {
            if (btnPrinter != null) {
                btnPrinter.setOnClickListener(listener);
            }
            areaPrinter.setOnClickListener(listener);
            printerName.setOnClickListener(listener);
        }
        
        // IJ and ICP printers show their display name, and any other printer class shows getName.
        if (printer == null) {
            printerName.setText(this.getString(R.string.n54_6_no_printer));
        } else if (printer instanceof IjPrinter) {
            printerName.setText(((IjPrinter)printer).getDisplayName());
        } else if (printer instanceof IcpPrinter) {
            printerName.setText(((IcpPrinter)printer).getDisplayName());
        } else {
            printerName.setText((printer).getName());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result, including one from the ALM screens, clears the hold so the
        // onResume that follows runs the dialog chain.
        almPending = false;
    }   
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilding the layout re-evaluates the orientation-dependent icon placement and the
        // tablet check.
        super.onConfigurationChanged(newConfig);
        //rearrangement logic
        refreshLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The custom title feature must be requested before super.onCreate and any setContentView;
        // setupCustomTitle in refreshLayout depends on it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        almPending = false;

        // A failing NetworkHelper is only logged, and the activity carries on with network left
        // null.
        try {
            network = new NetworkHelper(this);
        } catch (Exception e) {
            AppLog.log("");
        }
        // The service is started on every creation of this activity.
        startService(AppUtils.createServiceIntent(this, Long.valueOf(86400000L)));
        
        SharedPreferences sharedPrefs = getSharedPreferences("camerascan", 0);
        boolean isReturningFromCamerascan = sharedPrefs.getBoolean("camerascan.called", false);
        // The capture is processed only when the intent says it is capturing and the saved flag
        // confirms a camera scan was launched; this branch skips the ALM checks entirely.
        if (getIntent().getBooleanExtra("params.IS_CAPTURING", false)
         && isReturningFromCamerascan) {
          String captureUri = sharedPrefs.getString("camerascan.path", null);
          // Conversion starts only if a path was saved, it maps to a non-empty Uri, and the file
          // exists; otherwise nothing is opened.
          if (captureUri != null) {
              Uri outputUri = FileUtil.toUri(captureUri);
              File file = new File(captureUri);
              if (outputUri != Uri.EMPTY && file.exists()) {
                  Intent intent = new Intent(this, LocalFileConverterActivity.class);
                  intent.putExtra("params.ORG_PATH", outputUri);
                  intent.putExtra("params.IS_CAPTURING", true);
                  startActivity(intent);
              }
          }
          
          // All camerascan preferences are cleared whether or not a conversion started, so a stale
          // capture is not picked up again later.
          sharedPrefs.edit().clear().commit();
        } else {
            // Status 0 opens the first-time ALM screen with request 101. Status 1 with usage
            // history either sends automatically or opens the confirm screen with request 102.
            // almPending is set only when a screen is actually launched.
            int status = AlmUtil.getAcceptedCount(this);
            switch (status) {
            case 0:
                // Transition to ALM Screen
                almPending = true;
                Intent almIntent = new Intent(SelectActivity.this, AlmActivity.class);
                almIntent.putExtra("params.ALM_UI_MODE", AlmMode.RESEARCH_FIRSTTIME);
                startActivityForResult(almIntent, 101);
                break;
            case 1:
                if (AlmUtil.hasUsageHistory()) {
                    if (AlmUtil.isAutoSending(this)) {
                        // Start send process
                        AlmUtil.sendAlmInfo(this);
                    } else {                    
                        almPending = true;
                        // Transition to Confirm Send Mode
                        Intent confirmIntent = new Intent(SelectActivity.this, AlmActivity.class);
                        confirmIntent.putExtra("params.ALM_UI_MODE", AlmMode.CONFIRMSEND);
                        startActivityForResult(confirmIntent, 102);
                    }
                }
                break;
            default:
                break;
            }
        }
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {
		// The base dialog is created first. IDs 1 and 2 replace it with an install (1) or update
		// (2) message dialog, and those two get no dismiss listener.
		Dialog dialog = super.onCreateDialog(id);
		
	    switch (id) {
	    case 1:
	    case 2:
	    	dialog = DialogFactory.createMessageDialog(this, null, getString(id == 2 ?
	    	    R.string.n107_4_update_oip_app_for_func : R.string.n107_3_install_oip_app_for_func), 
	    			new UpdateAppClickListener(this));
	    	break;
	    	
	    default:
	    	// Any other ID gets the dismiss listener only when the base class produced a dialog.
	    	if (dialog != null) {
	    		dialog.setOnDismissListener(new DialogDismissListener(this));
	    	}
	    }
	    return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Returning false keeps the options menu from being shown.
	    return false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    super.onPrepareDialog(id, dialog);
	    // The hook runs after the base preparation for every dialog ID.
	    onDialogPrepared();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false here also keeps the menu from appearing on each prepare.
		return false;
	}
	

    @Override
    public void onResume() {
    	super.onResume();
    	
        // On a skipped resume, polling is cancelled and marked as cancelled, and the layout and
        // dialogs are left untouched.
        if (shouldSkipResume()) {
            if (pollTimer != null) {
                pollCancelled = true;
                pollTimer.cancel();
            }
            return;
        }
        
        // resumed and explainDismissed are set before refreshLayout, so the explanation can
        // reappear in this rebuild.
        resumed = true;
        explainDismissed = false;
        refreshLayout();
        
        // While an ALM screen is pending, no permission, NFC or polling step runs.
        if (!almPending) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PermissionDialogHelper permissionHelper = new PermissionDialogHelper();
                PermissionDialogCallback permissionCallback = new PermissionDialogCallback(this);
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
                // Any earlier permission dialog is dismissed above before this replaces the field.
                permissionDialog = permissionHelper.createDialog(this, permissionCallback);

                // When a permission dialog is shown, this method returns and the NFC step is not
                // started here.
                if (permissionDialog != null) {
                    permissionDialog.show();
                    return;
                }
            }
            showNfcDialog();
        }
    }

    @Override
    public void onStop() {
    	super.onStop();

        // Polling is cancelled and marked as cancelled, and all dialogs are dropped, so none
        // outlive the stop; onResume rebuilds them as needed.
        resumed = false;
        if (pollTimer != null) {
            pollCancelled = true;
            pollTimer.cancel();
        }
    	dismissDialogs();
    }

    @Override
    public boolean onTrackballEvent(MotionEvent e) {

    	// While the explanation is visible, any trackball event only hides it and is consumed. The
    	// flag keeps it hidden through refreshLayout until the next resume.
    	if (explainArea != null && explainArea.getVisibility() == View.VISIBLE) {
    		
    		explainDismissed = true;
    		explainArea.setVisibility(View.GONE);
    		explainArea.setEnabled(false);
    		return true;
    		
    	}
    	
    	return super.onTrackballEvent(e);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// The same holds for keys: while the explanation is shown, the first key event of any
    	// kind, including back, only hides it and is not passed on.
    	if (explainArea != null && explainArea.getVisibility() == View.VISIBLE) {
    		explainDismissed = true;
    		explainArea.setVisibility(View.GONE);
    		explainArea.setEnabled(false);
    		return true;
    		
    	}
    	return super.dispatchKeyEvent(event);
    }
}
