/*
 * Runs the manual printer search screen: it shows a dialog to enter an IP address or host, starts
 * a Wi-Fi search for that target, lists the devices found, and either registers the chosen device
 * or offers manual IP registration when the search fails. Search callbacks reach
 * updateSearchResult, which posts to the main thread and switches the form, help, register and
 * list views according to the result code. A clicked flag from the base fragment blocks repeated
 * taps from the moment a dialog or action starts until its dismissal or result clears it. A static
 * handler and a static pending task are shared by all instances, and onDestroy cancels them.
 */
package app.device.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.analytics.AnalyticsLogger;
import app.blocking.BlockKeyManager;
import capability.DeviceCapability;
import reconnect.ConnectionHelper;
import app.dialog.ConfigDialog;
import app.dialog.ConfirmDialog;
import app.dialog.ProgressDialogFragment;
import app.dialogbase.BaseDialogFragment;
import app.di2.SettingsComponent;
import l7.ScreenRouter;
import app.lantedor.CanonDevice;
import app.lantedor.ScanSupportFactory;
import app.network.NetworkRouter;
import app.network.SessionState;
import app.printer.discovery2.PrinterDeviceInfo;
import printer.Printer;
import app.printer2.PrinterRegistration;
import app.printer.ui.UiUtils;
import app.print3.FeatureKey;
import app.printer4.PrintHelper;

import arc.network.ArcSystemUtils;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import device.session.RemotePrinter;
import device.status.DeviceUpdateObserver;

import printer.registration.PrinterRegistrar;

import print.ui.DialogUtils;
import util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceFinderInterface;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceWifiFinder;
import jp.co.fenrovex.android.cnml.print.CNMLPrintLibrary;
import jp.co.fenrovex.android.cnml.type.CNMLWifiFindInterfaceModeType;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import wifisetup.WifiUtil;

/**
 * Acts as both the click listener for its own layouts and the receiver for the shared
 * CNMLDeviceWifiFinder singleton. The finder's receiver is set to this fragment only when a search
 * starts, and is set back to null whenever a search ends or the screen is torn down.
 */
public class DeviceSearchFragment extends BaseFragment
        implements View.OnClickListener, CNMLDeviceWifiFinder.ReceiverInterface {
    /**
     * Created for each search started from the IP dialog and scheduled once after 14000 ms. It is
     * cancelled when a result arrives, on back and in onDestroy.
     */
    public Timer searchTimer;
    public TextView statusText;
    public LinearLayout wifiSettingsLayout;
    public TextView addressText;
    public LinearLayout helpLayout;
    public LinearLayout ipAddressLayout;
    public TextView ipAddressText;
    public LinearLayout registerLayout;
    /**
     * The view fields are looked up from the activity in onActivityCreated, and some of them are
     * nulled in onDestroy. Posted UI work therefore checks them for null before use.
     */
    public ProgressBar progressBar = null;
    public ListView deviceList;
    public ScrollView formScroll;

    /**
     * Its device list is replaced wholesale on each successful search and cleared when a new
     * search starts.
     */
    public DeviceListAdapter deviceAdapter;
    /**
     * Set from a list tap and read later by the confirm dialog, the analytics calls and the update
     * observer. It is cleared only in beforeSwitchFragment, which also stops its status
     * observation.
     */
    public CNMLDevice selectedDevice = null;
    /**
     * The EditText inside the currently shown IP input dialog. It is kept after dismissal so that
     * a failed search can copy the entered text back into addressText.
     */
    public EditText ipAddressInput;
    /**
     * Set in onShown and cleared in onDismissed. focusRunnable uses it to tell whether the IP
     * dialog is still open.
     */
    public AlertDialog currentDialog = null;
    /**
     * Static and tied to the main looper, so pendingSearchTask and HideViewRunnable posted here
     * outlive a single fragment instance until they are removed.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * An instance handler used for result and dialog work that must run on the main thread.
     */
    public final @NonNull Handler uiHandler = new Handler(Looper.getMainLooper());
    public @Nullable ProgressDialogFragment pendingDialog = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_search, container, false);
    }

    /**
     * Wires up the whole screen: header toolbar, view lookups, the help and register buttons, and
     * the device list. It then puts the screen in its idle state and opens the IP input dialog at
     * once, so the user starts by entering a target.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Returning here leaves every view field null. Code that runs later guards for that.
        if (getActivity() == null) {
            return;
        }

        View toolbarFrame = getActivity().findViewById(R.id.sub_header_layout);
        Toolbar headerToolbar = toolbarFrame.findViewById(R.id.tool_bar);
        if (headerToolbar != null) {
            headerToolbar.setTitle(R.string.DTS024_header);
            ((AppCompatActivity) getActivity()).setSupportActionBar(headerToolbar);
        }
        statusText = (TextView) getActivity().findViewById(R.id.dtc_reason_textview);
        wifiSettingsLayout = (LinearLayout) getActivity().findViewById(R.id.dtc_wlan_setting);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.dtc_progress);
        deviceList = (ListView) getActivity().findViewById(R.id.dtc_device_list);
        formScroll = (ScrollView) getActivity().findViewById(R.id.dtc_input_form);
        addressText = (TextView) getActivity().findViewById(R.id.dtc_ip_address);
        helpLayout = (LinearLayout) getActivity().findViewById(R.id.dtc_help);
        ipAddressLayout = (LinearLayout) getActivity().findViewById(R.id.dtc_input_ip_address_setting);
        ipAddressText = (TextView) getActivity().findViewById(R.id.dtc_input_ip_address_text);
        registerLayout = (LinearLayout) getActivity().findViewById(R.id.dtc_registering_printer);

        // Both layouts route to onClick, which tells them apart by view id.
        if (wifiSettingsLayout != null) {
            wifiSettingsLayout.setOnClickListener(this);
        }
        if (ipAddressLayout != null) {
            ipAddressLayout.setOnClickListener(this);
        }

        // Help button: builds a help URL from a format string filled with a language string and
        // the country of the device's first configured locale, then opens it.
        UiUtils.setupButton(helpLayout,
                -1, -1,
                R.string.DTC041_button,
                view -> {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // 端末の言語設定から国コードを取得する
                        Context context = MyApplication.getAppContext();
                        Configuration configuration;
                        try {
                            configuration = context.getResources().getConfiguration();
                        } catch (NullPointerException e) {
                            configuration = null;
                        }
                        Locale locale;
                        // The default locale is used only when the resources configuration could
                        // not be read. Otherwise the first entry of the configured locale list
                        // decides the country, e.g. a list headed by ja_JP gives "JP".
                        if (configuration == null) {
                            locale = Locale.getDefault();
                        } else {
                            locale = configuration.getLocales().get(0);
                        }
                        String country = locale.getCountry();
                        String urlFormat = activity.getString(R.string.help_url_format);
                        Uri uri = Uri.parse(String.format(urlFormat,
                                activity.getString(R.string.help_url_lang), country));
                        // The help feature is recorded only after an open succeeds. If openUri
                        // finds no activity, a plain VIEW intent is tried, and the feature is
                        // recorded only when that start reports success.
                        try {
                            DialogUtils.openUri(uri, activity);
                            PrintHelper.recordFeature(FeatureKey.APP_HELP);
                            PrintHelper.release();
                        } catch (ActivityNotFoundException e) {
                            if (DialogUtils.tryStartActivity(view, new Intent("android.intent.action.VIEW", uri), activity)) {
                                PrintHelper.recordFeature(FeatureKey.APP_HELP);
                                PrintHelper.release();
                            }
                        }
                    }
                });

        // Register button, shown after a failed search: wraps the address left in addressText into
        // a CanonDevice property map and offers it in a manual registration dialog.
        UiUtils.setupButton(registerLayout,
                -1, -1,
                R.string.DTS022_button,
                view -> {
                    if (addressText != null) {
                        String ipAddress = addressText.getText().toString();
                        // The map holds the two properties the CanonDevice constructor receives
                        // here: the entered address, and "IsAnyplacePrint" set to "1".
                        HashMap<String, String> props = new HashMap<>();
                        props.put("Address", ipAddress);
                        props.put("IsAnyplacePrint", "1");
                        CanonDevice registerDevice = new CanonDevice(props);
                        CNMLACmnLog.outObjectMethod(3, this, "showIpRegisterDialog");
                        ManualRegisterDialog registerDialog = new ManualRegisterDialog(this, registerDevice);
                        FragmentManager fm = getActivityFragmentManager();
                        // The tag lookup stops a second registration dialog from stacking when the
                        // button is tapped again before the first dialog is attached.
                        if (fm != null && fm.findFragmentByTag(DTC015_REGIST_IPADDRESS_TAG) == null) {
                            ConfigDialog.newWithTitleIds(registerDialog,
                                    R.string.DTS022_button, 0, R.string.DTS023_text,
                                    R.string.DTC014_Button_Cancel, R.layout.dialog_ip_register, true)
                                    .showDialog(fm, DTC015_REGIST_IPADDRESS_TAG);
                        }
                        // Set even when no dialog was shown. The flag is then cleared only by a
                        // later dialog dismissal or search result.
                        setClickedFlg(true);
                    }
                });

        // The adapter uses the application context, so it keeps no reference to the activity.
        deviceAdapter = new DeviceListAdapter(MyApplication.getAppContext());
        deviceList.setAdapter(deviceAdapter);
        deviceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A tap on a found device stores it, blocks further input, and opens the DTC009
        // confirmation dialog titled with the device name.
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (deviceAdapter != null) {
                    Object obj = deviceAdapter.getItem(position);
                    if (obj instanceof CNMLDevice) {
                        selectedDevice = (CNMLDevice) obj;
                        setClickedFlg(true);
                        // The "additionalUpdating" block key stays in place until the DTC009
                        // dialog is cancelled or the ALERT002 alert is dismissed, both of which
                        // remove it.
                        BlockKeyManager.addBlockKey("additionalUpdating");
                        // 選択機器確認ダイアログ
                        showConfirmDialog(R.layout.dialog_select_device_dtc009, DTC009_TAG,
                                selectedDevice != null ? selectedDevice.getDeviceName() : null,
                                getString(R.string.DTC010_text),
                                getString(R.string.DTC014_Button_Cancel));
                    }
                }
            }
        });


        // Initial state before any search: the form, help and register areas are hidden, and the
        // progress bar is invisible but keeps its layout space.
        updateWifiStatus();
        formScroll.setVisibility(View.GONE);
        helpLayout.setVisibility(View.GONE);
        registerLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);

        // IPアドレス入力ダイアログの表示
        showConfirmDialog(R.layout.dialog_ip_input_dtc006, DTC006_TAG,
                getString(R.string.DTS001_Common_Button),
                getString(R.string.common_ok),
                getString(R.string.DTC014_Button_Cancel));
    }

    /**
     * Builds the status line as the DTC019 label, a space, then either the SSID or the DTS010
     * message. With SSID "Office" the line reads label + " Office" with a green dot. With no SSID
     * the dot is green only if Wi-Fi still reports connected, otherwise red.
     */
    public final void updateWifiStatus() {
        String nameText = getString(R.string.DTC019_text) + " ";
        String wifiName = WifiUtil.getSsid();
        if (!CNMLJCmnUtil.isEmpty(wifiName)) {
            nameText = nameText + wifiName;
            statusText.setText(nameText);
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_green_s_bsd, 0, 0, 0);
        } else {
            nameText = nameText + getString(R.string.DTS010_Common_Message);
            statusText.setText(nameText);
            if (WifiUtil.isWifiConnected()) {
                statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_green_s_bsd, 0, 0, 0);
            } else {
                statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_red_s_bsd, 0, 0, 0);
            }
        }
    }

    @Override
    public void onClickView(View view) {
        CNMLACmnLog.outObjectMethod(2, this, "onClickView", view.toString());
        onClick(view);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // While an action is in progress, taps on the Wi-Fi or IP layouts are ignored.
        if (getClickedFlg()) {
            return;
        }
        view.getTag();
        // Opens the system Wi-Fi settings, but only after checking that some activity resolves the
        // intent, so startActivity cannot throw ActivityNotFoundException here.
        if (view.getId() == R.id.dtc_wlan_setting) {
            // Wi-Fi設定画面を開く
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                PackageManager packageManager = activity.getPackageManager();
                if (packageManager == null) {
                    throw new RuntimeException();
                }
                if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                    activity.startActivity(intent);
                }
            }
        } else if (view.getId() == R.id.dtc_input_ip_address_setting) {
            // The flag is set before the dialog is requested. showConfirmDialog clears it again if
            // the dialog cannot be shown.
            setClickedFlg(true);
            showConfirmDialog(R.layout.dialog_ip_input_dtc006, DTC006_TAG,
                    getString(R.string.DTS001_Common_Button),
                    getString(R.string.common_ok),
                    getString(R.string.DTC014_Button_Cancel));
        }
    }

    /**
     * Tears down everything the search started: the pending task and timer, the shared finder's
     * receiver and search, and the list adapter. It then nulls views so that callbacks which
     * arrive late hit the null guards in updateSearchResult.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDetach");

        // 遅延されたテスクをキャンセルする
        if (pendingSearchTask != null) {
            // pendingSearchTask is static, so it has to be removed from the static handler
            // explicitly. Otherwise it would keep running after this fragment is gone.
            mainHandler.removeCallbacks(pendingSearchTask);
            pendingSearchTask = null;
        }
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        // The finder is a process-wide singleton. Clearing the receiver first keeps a late search
        // callback from reaching this destroyed fragment.
        CNMLDeviceWifiFinder deviceFinder = CNMLDeviceWifiFinder.getInstance();
        deviceFinder.setReceiver(null);
        deviceFinder.stopFindDevice();
        mainHandler.post(new HideViewRunnable(this));

        // 変数の参照を解放する
        progressBar = null;
        statusText = null;
        wifiSettingsLayout = null;
        currentDialog = null;
        // Detaching the adapter and click listener releases the list's references to this fragment
        // before the field is dropped.
        if (deviceList != null) {
            deviceList.setAdapter(null);
            deviceList.setOnItemClickListener(null);
            deviceList = null;
        }
        deviceAdapter = null;
    }

    /**
     * notifyDataSetChanged rebinds every row, so offline state recomputed from the current SSID in
     * getView shows up after returning from Wi-Fi settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The status line is refreshed on resume only on Android 11 (API 30) and above. On older
        // versions it is updated through onWifiStateChanged and the initial call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            updateWifiStatus();
        }
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onWifiStateChanged(boolean wifiStateFlag) {
        updateWifiStatus();
        super.onWifiStateChanged(wifiStateFlag);
    }

    /**
     * Stops status observation on the selected device and drops it before the screen is switched.
     * Returning true lets the switch go ahead.
     */
    @Override
    public boolean beforeSwitchFragment() {
        super.beforeSwitchFragment();
        if (selectedDevice != null) {
            selectedDevice.setObserveReceiver(null);
            selectedDevice.stopObserveDeviceStatus();
            selectedDevice = null;
        }
        return true;
    }

    /**
     * Back is consumed without effect while an action is in progress. Otherwise tracking and the
     * search timer are released and the screen switches to DUMMY_VIEW.
     */
    @Override
    public boolean onBackKey() {
        if (getClickedFlg()) {
            return true;
        }
        // リソースを解放する
        resetDeviceTracking(((MainActivity) requireActivity()).printerRegistrar);
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        searchTimer = null;
        setClickedFlg(true);
        return switchFragment(ScreenRouter.ScreenType.DUMMY_VIEW);
    }

    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.DTC015_MANUAL_SEARCH;
    }

    /**
     * Fragment-manager tags for the four dialogs. Each one is used both to show a dialog and to
     * check whether it is already showing.
     */
    private static final String DTC009_TAG = "SELECT_DEVICE_DTC009_TAG";
    private static final String ALERT002_TAG = "SELECT_DEVICE_ALERT002_TAG";
    private static final String DTC006_TAG = "SELECT_DEVICE_DTC006_TAG";
    private static final String DTC015_REGIST_IPADDRESS_TAG = "SELECT_DEVICE_REGIST_IPADDRESS_TAG";

    /**
     * Shows a ConfigDialog whose result goes to a new SelectDeviceDialogListener. The parameters
     * are passed in the order the factory takes them: title, message, then the button label.
     */
    public final void showConfirmDialog(int layoutId, String tag,
                                        String title, String message, String button) {
        FragmentManager fm = getActivityFragmentManager();
        // If the fragment manager is missing or a dialog with this tag already exists, nothing is
        // shown, and the clicked flag is released so the screen does not stay locked.
        if (fm == null || fm.findFragmentByTag(tag) != null) {
            setClickedFlg(false);
            return;
        }
        ConfigDialog.ResultListener listener = new SelectDeviceDialogListener();
        boolean mandatory = false;
        ConfigDialog dialog = ConfigDialog.newWithTitles(listener,
                title, null, message, button, layoutId, true, mandatory);
        dialog.showDialog(fm, tag);
    }

    /**
     * Applies a search result code on the main thread. -99 means a search has just started. 0
     * means it finished with a list. -98 means no Wi-Fi or a rejected address, shown without help.
     * Any other code is a failure that offers help and manual registration.
     */
    public final void updateSearchResult(int searchResult) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // After onDestroy these fields are null, so a result posted late returns here
                // without touching views.
                if (progressBar == null || ipAddressLayout == null || ipAddressText == null ||
                        addressText == null || helpLayout == null ||
                        registerLayout == null || deviceList == null) {
                    return;
                }
                // Search in progress: the list is shown, the IP entry is disabled, and the clicked
                // flag stays set because no final result has arrived yet.
                if (searchResult == -99) {
                    // ############ 再検索する場合
                    progressBar.setVisibility(View.INVISIBLE);
                    formScroll.setVisibility(View.GONE);
                    helpLayout.setVisibility(View.GONE);
                    ipAddressLayout.setEnabled(false);
                    ipAddressText.setEnabled(false);
                    registerLayout.setVisibility(View.GONE);
                    deviceList.setVisibility(View.VISIBLE);
                } else {
                    // Every final result re-enables IP entry and stops all search machinery: the
                    // timer, the blink task, the finder and its receiver.
                    progressBar.setVisibility(View.INVISIBLE);
                    ipAddressLayout.setEnabled(true);
                    ipAddressText.setEnabled(true);

                    if (searchTimer != null) {
                        searchTimer.cancel();
                    }
                    if (pendingSearchTask != null) {
                        mainHandler.removeCallbacks(pendingSearchTask);
                        pendingSearchTask = null;
                    }
                    mainHandler.post(new HideViewRunnable(DeviceSearchFragment.this));
                    CNMLDeviceWifiFinder deviceFinder = CNMLDeviceWifiFinder.getInstance();
                    deviceFinder.setReceiver(null);
                    deviceFinder.stopFindDevice();

                    // With code 0 the shared finder's found-device list is copied into the
                    // adapter. The copy means later changes inside the finder do not alter the
                    // rows shown.
                    if (searchResult == 0) {
                        // ############ 正常に検索完了した場合
                        formScroll.setVisibility(View.GONE);
                        addressText.setText("");
                        helpLayout.setVisibility(View.GONE);
                        registerLayout.setVisibility(View.GONE);
                        deviceList.setVisibility(View.VISIBLE);

                        if (deviceAdapter != null) {
                            // 機器リストを取得中
                            List<CNMLDevice> deviceList = deviceFinder.getFoundDevices();
                            // Inside this block, deviceList is the local list of found devices and
                            // hides the ListView field of the same name.
                            for (CNMLDevice tmpDevice : deviceList) {
                                if (tmpDevice != null) {
                                    ScanSupportFactory.updateScanSupportType(tmpDevice);
                                    // WiFi-Direct接続時には接続種別を固定
                                    String wifiFinderType = CNMLPrintLibrary.getWifiFindInterfaceMode();
                                    // In Wi-Fi Direct find mode each found device is cast to
                                    // CanonDevice and has its connection fixed to Wi-Fi Direct.
                                    // Scan support is updated in both modes.
                                    if (CNMLWifiFindInterfaceModeType.WIFI_DIRECT.equals(wifiFinderType)) {
                                        CanonDevice canonDevice = (CanonDevice) tmpDevice;
                                        canonDevice.fixWifiDirectConnection();
                                    }
                                }
                            }
                            // Replacing the list rather than appending means devices from a
                            // previous search never stay in the list.
                            deviceAdapter.devices = new ArrayList<>(deviceList);
                            deviceAdapter.notifyDataSetChanged();
                        }
                        // Outside the block, deviceList refers to the ListView field again.
                        // Invalidating it redraws the rows that are already visible.
                        deviceList.invalidateViews();

                    } else {
                        // ############ 失敗した場合
                        if (ipAddressInput != null) {
                            // The entered text is copied to addressText so the register button and
                            // the next IP dialog start from the address that failed.
                            addressText.setText(ipAddressInput.getText().toString());
                        }
                        formScroll.setVisibility(View.VISIBLE);
                        deviceList.setVisibility(View.GONE);

                        // -98 hides help and registration, since there is no usable address or
                        // network to register against. Any other failure code shows both.
                        if (searchResult == -98) {
                            // 不正なIPアドレス、またはWi-Fi未接続
                            helpLayout.setVisibility(View.GONE);
                            registerLayout.setVisibility(View.GONE);
                        } else {
                            // その他の失敗はIPアドレス登録を促す表示
                            helpLayout.setVisibility(View.VISIBLE);
                            registerLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Only final results release the clicked flag. The -99 branch keeps input
                    // blocked while the search runs.
                    setClickedFlg(false);
                }
            }
        });
    }

    /**
     * Results from the IPv6 notification are not handled on this screen.
     */
    @Override
    public void foundDevicesV6Notify(@NonNull CNMLDeviceWifiFinder deviceFinder, int searchResult) {
    }

    /**
     * Both finder callbacks mark the search as complete and go through the same result handling,
     * so either one finishes the search.
     */
    @Override
    public void foundDevicesNotify(@NonNull CNMLDeviceFinderInterface finder, int searchResult) {
        ConnectionStatusLog.searchCompleted = true;

        updateSearchResult(searchResult);
    }

    @Override
    public void findDeviceFinishNotify(@NonNull CNMLDeviceFinderInterface finder, int searchResult) {
        ConnectionStatusLog.searchCompleted = true;

        updateSearchResult(searchResult);
    }

    /**
     * Static so that onDestroy and updateSearchResult can remove it from the static mainHandler.
     * It holds at most the most recently started task.
     */
    @Nullable
    public static BlinkRunnable pendingSearchTask = null;

    /**
     * Makes the device the default session device, then registers it. An existing printer entry
     * whose MAC matches the device is reused, otherwise a new PrinterDeviceInfo wraps it.
     */
    public static void connectDevice(DeviceSearchFragment fragment, CNMLDevice device) {
        SessionState.setDefault(device);

        // デバイスの登録を行う
        final PrinterDeviceInfo info;
        PrinterDeviceInfo matchedDevice = fragment.getMatchedEPPrinter(device.getMacAddress());
        if (matchedDevice != null) {
            info = matchedDevice;
        } else {
            info = new PrinterDeviceInfo(device);
        }
        fragment.finishWithDevice(info);
    }

    /**
     * Registers the printer through the settings use case. Only a result of 0 returns RESULT_OK to
     * the calling activity and finishes, and any other result leaves the screen open.
     */
    public final void finishWithDevice(Printer device) {
        // The application context is read from getContext(), so this must run while the fragment
        // is attached.
        int result = PrinterRegistration.register(device, false,
                SettingsComponent.create(getContext().getApplicationContext()).buildUseCase());

        if (result == 0) {
            // デバイス登録済みを呼び出し元に返す
            Activity a = getActivity();
            if (a != null) {
                a.setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Stops device tracking and then the shared finder. Which tracker gets stopped depends on
     * whether the ARC feature is present.
     */
    public static void resetDeviceTracking(PrinterRegistrar selection) {
        // リソースを解放する
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            // With the ARC feature, only the printer currently selected in the registrar is
            // tracked, and only when it is a PrinterDeviceInfo.
            Printer device = selection.getSelectedPrinter();
            if (device instanceof PrinterDeviceInfo) {
                ConnectionHelper.stopTracking((PrinterDeviceInfo) device);
            }
        } else {
            // Without ARC, the library's tracking receiver is cleared before the cancel, so no
            // tracking callback arrives during teardown.
            CNMLDeviceManager.setTrackingReceiver(null);
            CNMLDeviceManager.cancelTrackingDevices();
        }
        List<?> writeDeviceList = null;
        if (!CNMLJCmnUtil.isEmpty(writeDeviceList)) {
            throw null;
        }

        // The finder is stopped on every path, so any running search also ends when tracking is
        // reset.
        CNMLDeviceWifiFinder deviceFinder = CNMLDeviceWifiFinder.getInstance();
        deviceFinder.setReceiver(null);
        deviceFinder.stopFindDevice();
    }

    /**
     * 機器選択ダイアログのResultListener
     */
    public final class SelectDeviceDialogListener extends BaseDialogFragment implements ConfigDialog.ResultListener {
        /**
         * Called once the dialog is visible, which is when its layout views can be looked up. The
         * tag decides whether to prepare IP entry or fill in the device details.
         */
        @Override
        public void onShown(String tag, AlertDialog dialog) {
            currentDialog = dialog;
            // The field is replaced on each IP dialog show, so it always points at the EditText of
            // the dialog shown most recently.
            if (tag.equals(DTC006_TAG)) {
                ipAddressInput = (EditText) currentDialog.findViewById(R.id.dtc_input_ip_address);
                // IPアドレス入力の場合
                if (currentDialog != null) {
                    Button buttonOK = currentDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    // Without an input field the OK button is disabled outright. Otherwise an
                    // OkButtonEnabler bound to the OK button watches the text changes.
                    if (ipAddressInput == null) {
                        buttonOK.setEnabled(false);
                    } else {
                        ipAddressInput.addTextChangedListener(new OkButtonEnabler(buttonOK));
                    }
                }

                // Pre-fills the input with the last address used and selects all of it, so typing
                // replaces it. On the first show addressText was cleared or never set, so the
                // field starts empty.
                String ipAddress = "";
                if (addressText != null) {
                    ipAddress = addressText.getText().toString();
                }
                if (ipAddressInput != null) {
                    ipAddressInput.setText(ipAddress);
                    ipAddressInput.selectAll();
                }

                // The keyboard request is delayed 500 ms. focusRunnable checks that the dialog and
                // field still exist before asking for it.
                new Handler(Looper.getMainLooper()).postDelayed(focusRunnable, 500L);
            } else if (tag.equals(DTC009_TAG)) {
                // 選択機器確認の場合
                if (selectedDevice != null) {
                    String showName;
                    // The product name is shown when the device has one, otherwise the model name,
                    // followed by the device's IP and MAC address.
                    CanonDevice canonDevice = (CanonDevice) selectedDevice;
                    if (canonDevice.hasProductName()) {
                        showName = canonDevice.getProductName();
                    } else {
                        showName = selectedDevice.getModelName();
                    }
                    String ipAddress = selectedDevice.getAddress();
                    String macAddress = selectedDevice.getMacAddress();
                    ((TextView) dialog.findViewById(R.id.dtc_device_text))
                            .setText(showName);
                    ((TextView) dialog.findViewById(R.id.dtc_ip_address_text))
                            .setText(ipAddress);
                    ((TextView) dialog.findViewById(R.id.dtc_mac_address_text))
                            .setText(macAddress);
                }
            }
        }

        /**
         * which == 1 is handled as the OK button. Any other value is treated as cancel or back.
         */
        @Override
        public void onDismissed(int which, String tag) {
            // リソースを解放する
            currentDialog = null;
            // On OK the running search is always stopped before deciding. With no SSID the input
            // is rejected with -98 whatever was typed.
            if (tag.equals(DTC006_TAG)) {
                if (ipAddressInput != null) {
                    String strip = ipAddressInput.getText().toString();
                    if (which == 1) {
                        // ############ OK ボタンをクリックされた
                        CNMLDeviceWifiFinder deviceFinder = CNMLDeviceWifiFinder.getInstance();
                        deviceFinder.stopFindDevice();
                        if (CNMLJCmnUtil.isEmpty(WifiUtil.getSsid())) {
                            ConnectionStatusLog.searchCompleted = true;
                            updateSearchResult(-98);
                        } else if (strip != null && strip.length() != 0
                                // IPアドレス形式の場合は末尾255を除く値のみ許可
                                && (!CNMLJCmnUtil.isIPAddress(strip)
                                || strip.matches("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-4]|2[0-4][0-9]|[1][0-9][0-9]|[1-9][0-9]|[0-9]?)$"))) {
                            ConnectionStatusLog.searchCompleted = false;
                            // -99 switches the UI to list mode at once. Clearing the adapter means
                            // the previous results vanish before new ones arrive.
                            updateSearchResult(-99);
                            deviceAdapter.devices.clear();
                            deviceAdapter.notifyDataSetChanged();
                            deviceFinder.setReceiver(DeviceSearchFragment.this);
                            NetworkRouter.INSTANCE.setFindInterfaceMode();
                            deviceFinder.startFindDevice(strip);
                            // Starts the fallback timer after the finder was given this fragment
                            // as its receiver and the find interface mode was set.
                            searchTimer = new Timer();
                            searchTimer.schedule(
                                    new FallbackTimerTask(DeviceSearchFragment.this),
                                    14000L);
                            // The new blink task is kept in the static field so that a final
                            // result or onDestroy can remove it.
                            pendingSearchTask = new BlinkRunnable(DeviceSearchFragment.this);
                            mainHandler.post(pendingSearchTask);
                        } else {
                            ConnectionStatusLog.searchCompleted = true;
                            updateSearchResult(-98);
                        }
                        // Reached after any OK outcome, whether a search started or the input was
                        // rejected.
                        ConnectionStatusLog.searchTarget = null;
                    }
                }
                setClickedFlg(false);
            } else if (tag.equals(DTC009_TAG)) {
                // On OK, the feature and analytics events are recorded under the Wi-Fi Direct or
                // the normal manual-connect key, depending on the selected device.
                if (which == 1) {
                    // ############ OK ボタンをクリックされた
                    if (selectedDevice != null) {
                        CanonDevice canonDevice = (CanonDevice) selectedDevice;
                        if (canonDevice.isWifiDirect()) {
                            PrintHelper.printWithDevice(FeatureKey.WIFI_DIRECT_CON_MANUAL, selectedDevice);
                            PrintHelper.release();
                            AnalyticsLogger.logEventWithDevice("ep_wifi_direct_manual", selectedDevice);
                        } else {
                            PrintHelper.printWithDevice(FeatureKey.CON_MANUAL, selectedDevice);
                            PrintHelper.release();
                            AnalyticsLogger.logEventWithDevice("ep_wifi_search_manual", selectedDevice);
                        }

                    }
                    // リソースを解放する
                    resetDeviceTracking(((MainActivity) requireActivity()).printerRegistrar);

                    // Tracking has been reset before the updating dialog is posted. The posted
                    // runnable leads on to the additional-update flow in UpdateConfirmListener.
                    PrinterDeviceInfo info = new PrinterDeviceInfo(selectedDevice);
                    uiHandler.post(new ShowUpdatingDialogRunnable(DeviceSearchFragment.this));
                } else {
                    // On cancel the screen is unlocked and the block key added at the list tap is
                    // removed.
                    setClickedFlg(false);
                    BlockKeyManager.removeBlockKey("additionalUpdating");
                }
            } else {
                // Dismissing any other tag only releases the clicked flag.
                setClickedFlg(false);
            }
        }

        /**
         * A field of this listener, so the delayed post in onShown always runs the same runnable
         * instance.
         */
        public final Runnable focusRunnable = new Runnable() {
            @Override
            public void run() {
                // フォーカス処理
                if (currentDialog == null || ipAddressInput == null) {
                    // onDismissed nulls currentDialog, so a dialog closed within the 500 ms delay
                    // gets no keyboard.
                    return;
                }

                Context context = MyApplication.getAppContext();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(ipAddressInput, InputMethodManager.SHOW_IMPLICIT);
            }
        };
    }

    /**
     * 機器選択アラートダイアログのリスナー
     */
    public final class AlertDialogListener extends BaseDialogFragment implements ConfirmDialog.ResultListener {
        @Override
        public void onShown(String str, AlertDialog alertDialog) {
        }

        /**
         * Any dismissal of ALERT002, whatever the button, connects and registers the selected
         * device. The screen is unlocked and the block key removed for every tag.
         */
        @Override
        public void onDismissed(int i, String str) {
            if (str.equals(ALERT002_TAG)) {
                connectDevice(DeviceSearchFragment.this, selectedDevice);
            }
            setClickedFlg(false);
            BlockKeyManager.removeBlockKey("additionalUpdating");
        }
    }

    /**
     * Starts the additional device update once the progress dialog is visible. The observer is
     * started only after the dialog has appeared.
     */
    public final class UpdateConfirmListener extends BaseDialogFragment implements ProgressDialogFragment.ProgressListener {

        @Override
        public void onDialogShown(String str, AlertDialog alertDialog) {
            DeviceSearchFragment fragment = DeviceSearchFragment.this;
            CNMLACmnLog.outObjectMethod(3,
                    fragment, "executeAdditionalUpdateDevice");
            // 追加情報取得用ダイアログ表示後に実行
            // リソースを解放する
            resetDeviceTracking(((MainActivity) fragment.requireActivity()).printerRegistrar);

            // The observer watches the selected device for SCAN and PRINT capabilities and reports
            // to a DeviceSearchListener bound to this fragment.
            DeviceSearchListener listener = new DeviceSearchListener(fragment);
            ArrayList<DeviceCapability> targetConditionList =
                    new ArrayList<>(2);
            targetConditionList.add(DeviceCapability.SCAN);
            targetConditionList.add(DeviceCapability.PRINT);
            DeviceUpdateObserver notifyResult =
                    new DeviceUpdateObserver(
                            fragment.selectedDevice, targetConditionList);
            notifyResult.listener = listener;
            fragment.getActivity();
            // A non-zero start result means the observer did not start. Tracking is reset again
            // and the code is posted to ResultRunnable for display. With 0, the outcome comes
            // later through the listener.
            int result = notifyResult.startObserving();
            if (result != 0) {
                // ############ 絶対登録 処理失敗時
                // リソースを解放する
                DeviceSearchFragment.resetDeviceTracking(((MainActivity) fragment.requireActivity()).printerRegistrar);
                fragment.uiHandler.post(new ResultRunnable(fragment, result));
            }
        }

        @Override
        public void onDialogCancelled(String str) {
        }

        @Override
        public void onDialogDismissed(int i, String str) {
        }
    }

    /**
     * 選択アラートダイアログの実施
     */
    public static void showSelectDeviceAlert(DeviceSearchFragment fragment, int customMessage) {
        // Shows the ALERT002 confirmation with the given message id and a single OK button, once.
        // Its dismissal triggers connectDevice through AlertDialogListener.
        FragmentManager fm = fragment.getActivityFragmentManager();
        // 機器選択ダイアログ表示
        if (fm != null && fm.findFragmentByTag(ALERT002_TAG) == null) {
            // AlertDialogListener is an inner class, so it is created against this fragment
            // instance to reach selectedDevice and the clicked flag.
            ConfirmDialog.ResultListener listener = fragment.new AlertDialogListener();
            ConfirmDialog
                    .newWithMessageIds(listener, customMessage,
                    R.string.common_ok, 0, true)
                    .showDialog(fm, ALERT002_TAG);
        }
    }

    // リスト表示
    public static final class DeviceListAdapter extends BaseAdapter {
        public final LayoutInflater inflater;
        public final Resources resources;
        /**
         * A raw list of CNMLDevice objects. getView casts each entry, so only devices may be
         * stored here.
         */
        public ArrayList devices;

        public DeviceListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.resources = context.getResources();
            this.devices = new ArrayList();
        }

        /**
         * A null list counts as empty, so the ListView shows no rows instead of failing.
         */
        public final int getCount() {
            return this.devices == null ? 0 : this.devices.size();
        }

        public final Object getItem(int i) {
            return this.devices == null ? null : this.devices.get(i);
        }

        public final long getItemId(int position) {
            return (long) position;
        }

        /**
         * Enables or disables every row view except the status icon, skipping any view the row
         * layout lacks.
         */
        public static void setViewHolderEnabled(DeviceViewHolder holder, boolean enabled) {
            if (holder.nameText != null) {
                holder.nameText.setEnabled(enabled);
            }
            if (holder.addressText != null) {
                holder.addressText.setEnabled(enabled);
            }
            if (holder.functionTypeIcon != null) {
                holder.functionTypeIcon.setEnabled(enabled);
            }
            if (holder.directionIcon != null) {
                holder.directionIcon.setEnabled(enabled);
            }
            if (holder.colorIcon != null) {
                holder.colorIcon.setEnabled(enabled);
            }
        }

        /**
         * Binds one found device to a row. Inflated views are cached in a DeviceViewHolder stored
         * as the row's tag, and recycled rows reuse that holder.
         */
        public final View getView(int position, View convertView, ViewGroup root) {
            String nameInWifiDirectMode = null;
            DeviceViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.list_item_shodan, null);
                holder = new DeviceViewHolder();
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.printername_in_list_item_shodan);
                holder.addressText = (TextView) convertView
                        .findViewById(R.id.address_in_list_item_shodan);
                holder.functionTypeIcon = (ImageView) convertView
                        .findViewById(R.id.functiontype_in_list_item_shodan);
                holder.directionIcon = (ImageView) convertView
                        .findViewById(R.id.direction_icon);
                holder.colorIcon = (ImageView) convertView
                        .findViewById(R.id.color_icon);
                holder.statusIcon = (ImageView) convertView
                        .findViewById(R.id.status_icon);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }
            // Row text: the custom name is preferred over the device name. For a RemotePrinter in
            // "Direct" mode the address gets the direct-connection label plus a space in front of
            // it.
            CNMLDevice cnmlDevice = (CNMLDevice) this.devices.get(position);
            String ipAddress = cnmlDevice.getAddress();

            if (cnmlDevice instanceof RemotePrinter) {
                RemotePrinter printer = (RemotePrinter) cnmlDevice;
                CNMLACmnLog.outObjectMethod(2, printer, "isWirelessDirectMode");
                if ("Direct".equals(printer.getConnectionMode())) {
                    nameInWifiDirectMode = this.resources.getString(
                            R.string.common_wlan_directconnectionmode) + " ";
                }
            }
            if (holder.nameText != null) {
                if (!CNMLJCmnUtil.isEmpty(cnmlDevice.getCustomName())) {
                    holder.nameText.setText(cnmlDevice.getCustomName());
                } else {
                    holder.nameText.setText(cnmlDevice.getDeviceName());
                }
            }
            if (holder.addressText != null) {
                if (CNMLJCmnUtil.isEmpty(nameInWifiDirectMode)) {
                    holder.addressText.setText(ipAddress);
                } else {
                    holder.addressText.setText(
                            nameInWifiDirectMode + ipAddress);
                }
            }
            // Function type "0" shows the local icon, and every other value shows the cloud icon.
            if (holder.functionTypeIcon != null) {
                if ("0".equals(cnmlDevice.getFunctionType())) {
                    ViewUtil.setImageResource(holder.functionTypeIcon, R.drawable.ic_local_grey);
                } else {
                    ViewUtil.setImageResource(holder.functionTypeIcon, R.drawable.ic_cloud_grey);
                }
            }
            // Feed direction "0" shows the portrait icon, and every other value hides the
            // direction icon.
            if ("0".equals(cnmlDevice.getPrintFeedDirection())) {
                if (holder.directionIcon != null) {
                    ViewUtil.setImageResource(holder.directionIcon, R.drawable.ic_screen_portrait_grey);
                }
            } else {
                DialogUtils.hideImage(holder.directionIcon);
            }

            // Colour icon mapping: colour with PDF direct gives white, colour without PDF gives
            // colours, mono with PDF gives black PDF, and mono without PDF keeps the default
            // black.
            if (holder.colorIcon != null) {
                int colorResId = R.drawable.bkg_black_c;
                if (cnmlDevice.isColor()) {
                    if (cnmlDevice.isPDFDirectSupport()) {
                        colorResId = R.drawable.bkg_white_c;
                    } else {
                        colorResId = R.drawable.ic_colors_c;
                    }
                } else if (cnmlDevice.isPDFDirectSupport()) {
                    colorResId = R.drawable.bkg_black_pdf_c;
                }
                ViewUtil.setImageResource(holder.colorIcon, colorResId);
            }

            // A row is shown offline when there is no SSID or the printer status is 2. The address
            // is replaced by the offline text (still prefixed in direct mode), the row is disabled
            // and the status icon is hidden.
            if (CNMLJCmnUtil.isEmpty(WifiUtil.getSsid())
                    || cnmlDevice.getPrinterStatus() == 2) {
                String strOffline = this.resources.getString(R.string.DTS007_common_text);
                if (holder.addressText != null) {
                    if (CNMLJCmnUtil.isEmpty(nameInWifiDirectMode)) {
                        holder.addressText.setText(strOffline);
                    } else {
                        holder.addressText.setText(
                                nameInWifiDirectMode + strOffline);
                    }
                }
                setViewHolderEnabled(holder, false);
                DialogUtils.hideImage(holder.statusIcon);
            } else {
                setViewHolderEnabled(holder, true);
                // Online rows are re-enabled, since recycled views may have been disabled, and
                // show the error icon when either the printer or the scanner status is 1.
                if (cnmlDevice.getPrinterStatus() == 1 || cnmlDevice.getScannerStatus() == 1) {
                    if (holder.statusIcon != null) {
                        ViewUtil.setImageResource(holder.statusIcon, R.drawable.ic_error);
                    }
                } else {
                    DialogUtils.hideImage(holder.statusIcon);
                }
            }
            return convertView;
        }

        /**
         * Holds the row's views so that recycling avoids repeated findViewById calls. Any of them
         * may be null if the layout lacks it.
         */
        public static final class DeviceViewHolder {
            public TextView nameText;
            public TextView addressText;
            public ImageView functionTypeIcon;
            public ImageView directionIcon;
            public ImageView colorIcon;
            public ImageView statusIcon;
        }
    }

    /**
     * A ConfigDialog listener whose callbacks do nothing.
     */
    public static class EmptyDialogListener extends BaseDialogFragment implements ConfigDialog.ResultListener {
        @Override
        public void onShown(String tag, AlertDialog dialog) { }

        @Override
        public void onDismissed(int result, String tag) { }
    }
}
