/*
 * Runs a guided printer-registration flow. start() resets the shared state, opens an app session
 * and hands a StartCommonCodeTask to the UseCase base. That task runs the native startCommonCode
 * and reports its result to the Callback on the main thread. The static methods offer the flow's
 * steps: BLE and Wi-Fi search, capability fetching, GATT reads and writes, Wi-Fi connection and
 * printer registration, with arguments and results passed as untyped Objects that are checked with
 * instanceof. Blocking steps park the calling thread on the shared latch mWaitLatch, which search
 * or fetch callbacks or setAnswer release. Dialog and progress requests are posted through
 * mUiHandler to the static mCallback, so start must have set mCallback before any step posts.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.model.easyPrint;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import printer.Printer;

import icp.DnssdSearch;
import icp.WirelessPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.AlmTracker;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.AnalyticsTracker;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.AppConstants;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.domain.printer.service.PrinterManagerService;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.UseCase;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.ble.ClsSetupState;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.ble.PrinterAutoPowerOn;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.ble.gatt.GattCommands;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.ble.gatt.GattException;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.forcedap.ForcedApModeController;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.printer.BleSearchFilter;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.printer.FetchPrinterInfoUseCase;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.printer.ForcedApPrinterSearch;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.printer.PrinterSetupHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.printer.SearchFilter;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.printer.SearchPrinterUseCase;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.printer.WifiSearchFilter;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.NetworkSession;
import jp.co.fenrovex.bsd.ad.sdk.capability.printer.CapabilityPrinter;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.NetworkPrinter;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterRegistry;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.search.NetworkSearch;
import jp.co.fenrovex.bsd.ad.sdk.core.search.SnmpSearch;
import jp.co.fenrovex.bsd.ad.sdk.core.util.AppSessionManager;
import jp.co.fenrovex.bsd.ad.sdk.core.util.HexUtil;
import jp.co.fenrovex.bsd.ad.sdk.core.util.WifiUtil;
import jp.co.fenrovex.bsd.ad.sdk.extension.wifi.MobileApConnector;
import jp.co.fenrovex.bsd.ad.sdk.extension.wifi.WifiConnectionHelper;
import jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth.BluetoothUtil;
import jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth.GattIo;
import jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth.PairingSequence;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupUtil;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.BlePrinter;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

/**
 * All flow state lives in static fields, so every instance shares it; only start and stop
 * synchronize on the instance, while the static steps coordinate through mLock alone.
 */
public class EasyPrintUseCase extends UseCase {

    // Guarded by mLock
    //region Search fields
    private static SearchPrinterUseCase mSearchPrinterUseCase = new SearchPrinterUseCase();
    /**
     * True while no search is running; stop() reads it to decide whether mSearchPrinterUseCase
     * needs stopping, and it is forced back to true afterwards.
     */
    private static boolean mIsSearchFinished = true;
    /**
     * One list object is shared by both search methods: each search clears it and returns it, and
     * initialize clears it too. It holds at most 10 printers.
     */
    private static ArrayList<Printer> mSearchedPrinterList = new ArrayList<>();
    /**
     * One single-count latch slot is shared by the BLE search, the Wi-Fi search, the capability
     * fetch and the auto power-on prompt. Each step replaces it before waiting, so these steps
     * rely on running one at a time.
     */
    private static CountDownLatch mWaitLatch;
    /**
     * Printer from the last successful capability fetch; it stays null when the fetch reports a
     * nonzero result or no printer.
     */
    private static Printer mInfoFetchedPrinter;
    private static boolean mIsFetchingInfoFinished = true;
    private static FetchPrinterInfoUseCase mFetchPrinterInfoUseCase = new FetchPrinterInfoUseCase();
    /**
     * Polled by connectMobileDeviceToAp on Android 10 and later. It is set false when the
     * connection request starts and true by notifyWifiConnectionFinish.
     */
    private static boolean mHasFinishedRequestingWifiConnection = true;
    /**
     * Routes setAnswer: while true, answers go to the native code; prepareForBleSetup sets it
     * false only while the auto power-on prompt is waiting.
     */
    private static boolean mShouldSetAnswerToCommonCode = true;
    private static final Object mLock = new Object();
    //endregion

    // Accessed without mLock
    static String mConnectingSsid = null;
    /**
     * BLE printer handed to the Callback by StartCommonCodeTask for
     * RESULT_START_18_BLE_PAIRING_AND_SETUP and RESULT_EXECUTE_CLS_VIA_BLE; set by
     * start18BlePairingAndSetup and prepareForBleSetup.
     */
    static BlePrinter mLePrinter = null;

    /**
     * Polling intervals for enableBle, the Android 10+ connection wait and
     * clearMobileDeviceApSetting; the search timeout is passed to SearchPrinterUseCase for both
     * BLE and Wi-Fi searches.
     */
    private static final int BLE_ENABLE_POLLING_MILLIS = 500;
    private static final int MOBILE_DEVICE_SETTING_POLLING_MILLIS = 500;
    private static final int PRINTER_SEARCH_TIMEOUT_MILLIS = 5000;
    /**
     * Indexed by the tag argument of addAlmTag; for example, tag 5 selects
     * "EasyPrintBluetoothSearch".
     */
    private static final String[] ALM_TAGS = {"EasyPrintGuideYes", "EasyPrintGuideNo", "EasyPrintWiFiFound", "EasyPrintWiFiFoundOK", "EasyPrintWiFiNotFound", "EasyPrintBluetoothSearch", "EasyPrintRegisterWithNoPrinter", "EasyPrintRegisterWithNoPrinterOK", "EasyPrintShowAddDialog", "EasyPrintRegisterWithPrinters", "EasyPrintRegisterWithPrintersOK", "EasyPrintShowAddDialogYes", "EasyPrintShowAddDialogWifiCls", "EasyPrintShowAddDialogWifiClsYes", };
    /**
     * Indexed by trackGaScreen; for example, screen 1 selects "EasyPrintBlePrinterFound".
     */
    private static final String[] GA_IDS = {"EasyPrintGuide", "EasyPrintBlePrinterFound", "EasyPrintRegistrationFailed", "EasyPrintShowAddDialog", "EasyPrintRegistrationCancel", "EasyPrintSetupSSIDFound", "EasyPrintShowAddDialogWifiCls"};
    /**
     * Used as the limit for the Wi-Fi connect step, for the SSID wait and for the forced AP
     * printer search.
     */
    private static final int WIFI_SETTING_TIMEOUT_MILLIS = 30000;
    /**
     * Usage key that searchForcedApModePrinterViaWifi passes to both NetworkSession.acquire and
     * release, so the two calls match.
     */
    private static final String USAGE_SEARCH_FORCED_AP_MODE_PRINTER = "search_forced_ap_mode_printer";

    /**
     * Values compared against startCommonCode's return in StartCommonCodeTask: 4 keeps
     * mIsFirstCycle true, while 5, 6 and 7 each trigger one extra Callback post.
     */
    public static final int RESULT_INITIAL = 0;
    public static final int RESULT_FAILURE = 1;
    public static final int RESULT_CANCEL = 2;
    public static final int RESULT_SUCCESS = 3;
    public static final int RESULT_WIFI_DISABLED = 4;
    public static final int RESULT_EXECUTE_CLS_VIA_WIFI = 5;
    public static final int RESULT_START_18_BLE_PAIRING_AND_SETUP = 6;
    public static final int RESULT_EXECUTE_CLS_VIA_BLE = 7;

    /**
     * setAnswer logs any value other than ANSWER_YES as "No"; the native code receives the raw
     * int.
     */
    public static int ANSWER_YES = 0;
    public static int ANSWER_NO = 1;

    /**
     * Dialog ids passed to the Callback show and hide methods; DIALOG_NUM is their count, so valid
     * ids run from 0 to 13.
     */
    public static final int DIALOG_WIFI_DISCONNECTED = 0;
    public static final int DIALOG_DETECTED_USABLE_PRINTER = 1;
    public static final int DIALOG_FAILED_REGIST_PRINTER = 2;
    public static final int DIALOG_START_SEARCH_PRINTER = 3;
    public static final int DIALOG_PRINTER_SEARCHING = 4;
    public static final int DIALOG_REGIST_WITH_BLE = 5;
    public static final int DIALOG_DETECTED_PRINTER = 6;
    public static final int DIALOG_SETUP_TARGET_CONFIRMATION = 7;
    public static final int DIALOG_PRINTER_NOT_FOUND = 8;
    public static final int DIALOG_REGISTING_PRINTER = 9;
    public static final int DIALOG_PROCESSING = 10;
    public static final int DIALOG_BLE_COMMUNICATING = 11;
    public static final int DIALOG_SOFT_ON = 12;
    public static final int DIALOG_PRINTER_AUTO_ON = 13;
    public static final int DIALOG_NUM = 14;

    /**
     * Progress percentages that prepareForBleSetup posts in the order 41, 44, 47 and then 50, the
     * last only when auto power-on has to be enabled.
     */
    private static int PROGRESS_EXECUTE_ORIGINAL_PAIRING = 41;
    private static int PROGRESS_IS_PRINTER_AUTO_POWER_ON_ENABLED = 47;
    private static int PROGRESS_ENABLE_PRINTER_AUTO_POWER_ON = 50;
    private static int PROGRESS_SET_GAT_VERSION_AND_KEY_SEED_TO_PRINTER = 44;

    /**
     * Return values of getBleAuthenticMethod: advertised method 0 maps to PIN code, 1 maps to
     * common key, and anything else maps to -1.
     */
    private static int BLE_AUTHENTIC_METHOD_COMMON_KEY = 1;
    private static int BLE_AUTHENTIC_METHOD_PIN_CODE = 0;
    private static int BLE_AUTHENTIC_METHOD_UNDEFINED = -1;

    /**
     * Bound to the main looper. Every Callback method except onWifiConnectionRequested is reached
     * through this handler, so the static steps can run on any thread.
     */
    private static final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Cleared after the first common-code run whose result is not RESULT_WIFI_DISABLED; initialize
     * does not reset it, so it carries across restarts.
     */
    private static boolean mIsFirstCycle = true;
    /**
     * Set in start; each posted Runnable dereferences it only when it runs, so it must be non-null
     * before any step posts.
     */
    static Callback mCallback;
    /**
     * Static and replaced by every constructor call; both register methods use whichever service
     * was passed last.
     */
    private static PrinterManagerService mPrinterManagerApplicationService;

    public EasyPrintUseCase(@NonNull PrinterManagerService printerManagerService) {
        mPrinterManagerApplicationService = printerManagerService;
    }

    /**
     * Order matters: the callback is stored, the native state is initialized and the Java state is
     * reset before the task starts, so the first native step finds clean fields. The session
     * opened here is closed inside StartCommonCodeTask once startCommonCode returns.
     */
    public synchronized void start(@NonNull Callback callback) {
        mCallback = callback;
        initializeCommonCode();
        initialize();

        final Context context = MyApplication.getContext();
        AppSessionManager.getInstance(context).start();

        super.start(new StartCommonCodeTask());
    }

    /**
     * Resets the search list, the fetched printer and both routing flags, plus the BLE printer and
     * SSID. The in-progress flags, mWaitLatch and mIsFirstCycle are left as they are.
     */
    private void initialize() {
        synchronized (mLock) {
            mSearchedPrinterList.clear();
            mInfoFetchedPrinter = null;
            mHasFinishedRequestingWifiConnection = true;
            mShouldSetAnswerToCommonCode = true;
        }
        mLePrinter = null;
        mConnectingSsid = null;
    }

    @Override
    public synchronized boolean stop() {
        stopCommonCode();
        stopSearchingPrinterIfNeeded();
        stopFetchingPrinterIfNeeded();
        return super.stop();
    }

    /**
     * The flag is read under mLock but stop() is called outside it, so search callbacks that need
     * mLock are not blocked while the search shuts down; the flag is then set true whatever
     * happened.
     */
    private void stopSearchingPrinterIfNeeded() {
        boolean isSearchFinished;
        synchronized (mLock) {
            isSearchFinished = mIsSearchFinished;
        }
        if (!isSearchFinished) {
            mSearchPrinterUseCase.stop();
        }

        synchronized (mLock) {
            mIsSearchFinished = true;
        }
    }

    /**
     * Uses the same pattern as stopSearchingPrinterIfNeeded for the capability fetch, ending with
     * the flag forced to true.
     */
    private void stopFetchingPrinterIfNeeded() {
        boolean isFetchingInfoFinished;
        synchronized (mLock) {
            isFetchingInfoFinished = mIsFetchingInfoFinished;
        }

        if (!isFetchingInfoFinished) {
            mFetchPrinterInfoUseCase.stop();
        }

        synchronized (mLock) {
            mIsFetchingInfoFinished = true;
        }
    }

    /**
     * Answers from the UI go either to the native flow or to the thread waiting in
     * prepareForBleSetup, depending on mShouldSetAnswerToCommonCode.
     */
    public void setAnswer(int answer) {
        new StringBuilder()
                .append("[EASY_PRINT] set answer to ")
                .append(answer == ANSWER_YES ? "Yes" : "No");

        boolean shouldSetAnswerCommonCode;
        synchronized (mLock) {
            shouldSetAnswerCommonCode = mShouldSetAnswerToCommonCode;
        }
        if (shouldSetAnswerCommonCode) {
            setAnswerCommonCode(answer);

        } else {
            // Release the thread waiting for this answer
            synchronized (mLock) {
                mHasFinishedRequestingWifiConnection = false;
                if (mWaitLatch != null && mWaitLatch.getCount() > 0) {
                    mWaitLatch.countDown();
                }
            }
        }
    }

    /**
     * Ends the poll loop in connectMobileDeviceToAp, which notices the change within one 500 ms
     * interval.
     */
    public void notifyWifiConnectionFinish() {
        synchronized (mLock) {
            mHasFinishedRequestingWifiConnection = true;
        }
    }

    //region ALM
    public static void addAlmTag(int tag) {
        final AlmTracker almTracker = AlmTracker.getInstance();
        almTracker
                .addTag(getAlmTag(tag))
                .send();
    }

    /**
     * A Printer attaches its tracker name with value 1; any other object, including null, attaches
     * "None".
     */
    public static void addAlmTag(int tag, Object printer) {
        final String tagStr = getAlmTag(tag);
        final AlmTracker almTracker = AlmTracker.getInstance();
        if (printer instanceof Printer) {
            final String printerName = AlmTracker.getPrinterName((Printer) printer);
            almTracker
                    .addTagWithValue(tagStr, printerName, 1)
                    .send();
        } else {
            almTracker
                    .addTagWithValue(tagStr, "None", 1)
                    .send();
        }
    }

    /**
     * Returns the alm tag based on the value passed in.
     */
    private static String getAlmTag (int tag) {
        if (tag < 0 || ALM_TAGS.length < tag) {
            throw new IllegalStateException("");
        }
        return ALM_TAGS[tag];
    }
    //endregion

    //region GA
    public static void trackGaScreen(int screen) {
        AnalyticsTracker.trackScreen(getGaScreen(screen));
    }

    /**
     * Maps an index to its screen id; a negative index throws IllegalStateException.
     */
    private static String getGaScreen (int screen) {
        if (screen < 0 || GA_IDS.length < screen) {
            throw new IllegalStateException("");
        }
        return GA_IDS[screen];
    }

    //endregion

    //region Native callback
    public static void showDialog(final int dialog) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDialogShown(dialog);
            }
        });
    }

    /**
     * Passes the printer's model name, or the literal "NULL" for anything that is not a Printer.
     */
    public static void showDialog(final int dialog, Object printer) {
        if (printer instanceof Printer) {
            final Printer tempPrinter = (Printer) printer;
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onDialogWithText(dialog, tempPrinter.getModelName());
                }
            });
        } else {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onDialogWithText(dialog, "NULL");
                }
            });
        }
    }

    /**
     * Java picks this overload only when the argument's static type is String; a String held in an
     * Object variable goes to the printer overload and is shown as "NULL".
     */
    public static void showDialog(final int dialog, final String ssid) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDialogWithText(dialog, ssid);
            }
        });
    }

    public static void hideDialog(final int dialog) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDialogHidden(dialog);
            }
        });
    }

    public static void hideAllDialogs() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onAllDialogsHidden();
            }
        });
    }

    /**
     * The percentage is forwarded unchanged; prepareForBleSetup uses it with the PROGRESS_ values.
     */
    public static void notifyProgress(final int percent) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onProgressChanged(percent);
            }
        });
    }

    /**
     * Reports whether the Wi-Fi radio is on; this does not mean a network is connected.
     */
    public static boolean isWifiEnabled() {
        return WifiUtil.isWifiEnabled(MyApplication.getContext());
    }

    /**
     * Read without mLock; StartCommonCodeTask is the only place that clears it.
     */
    public static boolean isFirstCycle() {
        return mIsFirstCycle;
    }

    /**
     * Builds a new registry on each call and counts every registered printer, of any type.
     */
    public static int getRegisteredPrinterNumber() {
        final PrinterRegistry printerRegistry = new PrinterRegistry(MyApplication.getContext());
        final List<Printer> registeredPrinters = printerRegistry.getPrinters();
        return registeredPrinters.size();
    }
    //endregion

    //region BLE
    public static boolean isBleEnabled() {
        return BluetoothUtil.isBluetoothEnabled();
    }

    /**
     * Both the app's BLE switch and the device's hardware BLE feature must be present.
     */
    public static boolean isBleSupportMobileDevice() {
        return AppConstants.isBleFunctionAvailable() && BluetoothUtil.hasBleFeature();
    }

    /**
     * Blocks until the search reports finished, with the 5000 ms limit passed to the search
     * itself. The latch is created before the search starts, so an early finish cannot be missed.
     * An interrupt ends the wait early and returns whatever was collected. The result is the
     * shared list of up to 10 distinct BlePrinters.
     */
    @WorkerThread
    @NonNull
    public static Object searchPrinterViaBle() {
        synchronized (mLock) {
            mIsSearchFinished = false;
            mSearchedPrinterList.clear();
            mWaitLatch = new CountDownLatch(1);
        }

        // Start searching
        mSearchPrinterUseCase.search(mLeSearchCallback, PRINTER_SEARCH_TIMEOUT_MILLIS, false,
                new SearchFilter[]{new BleSearchFilter()});

        // Wait here for search finish notification
        try {
            mWaitLatch.await();
        } catch (InterruptedException e) {
            // ignore
        }

        synchronized (mLock) {
            mIsSearchFinished = true;
            return mSearchedPrinterList;
        }
    }

    /**
     * Search results arrive here; a finish releases the waiting search, while each found printer
     * is checked against the cap, its type and duplicates before it is added.
     */
    private static void handleOnLeSearchResult(boolean finished, Printer printer) {
        if (finished) {
            synchronized (mLock) {
                if (mWaitLatch != null) {
                    mWaitLatch.countDown();
                }
            }
        } else {
            synchronized (mLock) {
                // Printers beyond the tenth are dropped.
                if (mSearchedPrinterList.size() >= 10) {
                    return;
                }
            }

            if (!(printer instanceof BlePrinter)) {
                // Not a BLE-supported printer
                return;
            }

            synchronized (mLock) {
                // contains uses equals, so a printer reported again by the search is added only
                // once.
                if (mSearchedPrinterList.contains(printer)) {
                    // Skip printer that has been added to search list
                    return;
                }
            }

            synchronized (mLock) {
                mSearchedPrinterList.add(printer);
            }
        }
    }

    /**
     * Adapts the search events to handleOnLeSearchResult; the finish event passes a null printer,
     * which the finished branch never touches.
     */
    private static final SearchPrinterUseCase.SearchCallback
            mLeSearchCallback = new SearchPrinterUseCase.SearchCallback() {

        @WorkerThread
        @Override
        public void onSearchResult(Printer printer) {
            handleOnLeSearchResult(false, printer);
        }

        @WorkerThread
        @Override
        public void onSearchFinished() {
            handleOnLeSearchResult(true, null);
        }
    };

    /**
     * Reads the easy-print flag from the printer's BLE advertising data; any other type returns
     * false.
     */
    public static boolean isEasyPrintSupportedPrinter(Object printer) {
        if (!(printer instanceof BlePrinter)) {
            // Not a BLE printer
            return false;
        }

        return ((BlePrinter)printer).advertisingData.isEasyPrintSupported;
    }

    /**
     * On success, returns a GattIo that is ready for further steps: the printer is not registered,
     * the device name has been written and a valid key seed has been read and stored. On each
     * failure after the GattIo is created, it is terminated before null is returned. The caller
     * owns the returned GattIo and ends it with terminateGattIo.
     */
    public static Object checkPrinterAvailability(Object printer) {
        final GattIo gattIo = (GattIo) EasyPrintUseCase.isRegisteredBlePrinter(printer);
        if (gattIo == null) {
            return null;
        }

        if (!EasyPrintUseCase.writeMobileDeviceName(gattIo)) {
            gattIo.terminate();
            return null;
        }

        final byte[] keySeed = (byte[]) EasyPrintUseCase.readKeySeed(gattIo);
        if (keySeed == null) {
            gattIo.terminate();
            return null;
        }

        gattIo.setSeed(keySeed);
        return gattIo;
    }

    //endregion

    //region Wi-Fi Search

    public static Object getConnectingSsid() {
        final Context context = MyApplication.getContext();
        mConnectingSsid = WifiUtil.getSsid(context);

        if (mConnectingSsid == null) {
            return "";
        }

        final String localAddr = HexUtil.getIpAddress(context);
        if (localAddr == null) {
            return "";
        }

        // Remove the quotes around the SSID
        mConnectingSsid = mConnectingSsid.replace("\"", "");

        return mConnectingSsid;
    }

    /**
     * Works like searchPrinterViaBle, but runs three searches against the local address (SNMP,
     * network and DNS-SD) and collects NetworkPrinter or WirelessPrinter results, at most 10 of
     * them.
     */
    @WorkerThread
    @NonNull
    public static Object searchPrinterViaWifi() {
        synchronized (mLock) {
            mIsSearchFinished = false;
            mSearchedPrinterList.clear();
            mWaitLatch = new CountDownLatch(1);
        }

        // Create search methods then start searching
        final String localAddress = HexUtil.getLocalAddress(MyApplication.getContext());

        mSearchPrinterUseCase.search(mWifiSearchCallback, PRINTER_SEARCH_TIMEOUT_MILLIS, true,
                new SearchFilter[]{
                        new WifiSearchFilter(new SnmpSearch(localAddress)),
                        new WifiSearchFilter(new NetworkSearch(localAddress)),
                        new WifiSearchFilter(new DnssdSearch(localAddress)),
                });

        // Wait here for search finish notification
        try {
            mWaitLatch.await();
        } catch (InterruptedException e) {
            // ignore
        }

        synchronized (mLock) {
            mIsSearchFinished = true;
            return mSearchedPrinterList;
        }
    }

    /**
     * Accepts only network-capable printers and stamps their connection type before adding them.
     * registerPrinter later maps the type to a tracker tag: 0 to ConWifi, 1 to ConAP, 2 to
     * ConDirectWifiDirect.
     */
    private static void handleOnWifiSearchResult(boolean finished, Printer printer) {
        if (finished) {
            synchronized (mLock) {
                if (mWaitLatch != null) {
                    mWaitLatch.countDown();
                }
            }
        } else {
            synchronized (mLock) {
                if (mSearchedPrinterList.size() >= 10) {
                    return;
                }
            }

            if (!(printer instanceof NetworkPrinter) && !(printer instanceof WirelessPrinter)) {
                // Not a Network printer
                return;
            }

            synchronized (mLock) {
                if (mSearchedPrinterList.contains(printer)) {
                    // Skip printer that has been added to search list
                    return;
                }
            }

            // Update connecting type of printer
            if (printer instanceof WirelessPrinter) {
                final WirelessPrinter wifiPrinter = (WirelessPrinter) printer;
                // Type 1 means the printer matches the access point the phone is connected to, and
                // type 0 means it does not.
                if (wifiPrinter.isSameAsConnectedAP(MyApplication.getContext())) {
                    wifiPrinter.connectionType = 1;
                } else {
                    wifiPrinter.connectionType = 0;
                }
            } else if (printer instanceof NetworkPrinter) {
                NetworkPrinter networkPrinter = (NetworkPrinter) printer;
                // Connection type 2 is kept as it is
                if (networkPrinter.getConnectionType() != 2) {
                    if (networkPrinter.isSameAsConnectedAP(MyApplication.getContext())) {
                        networkPrinter.setConnectionType(1);
                    } else {
                        networkPrinter.setConnectionType(0);
                    }
                }
            }

            // Add the newly found printer
            synchronized (mLock) {
                mSearchedPrinterList.add(printer);
            }

        }
    }

    /**
     * Adapts the Wi-Fi search events to handleOnWifiSearchResult in the same way as
     * mLeSearchCallback.
     */
    private static final SearchPrinterUseCase.SearchCallback
            mWifiSearchCallback = new SearchPrinterUseCase.SearchCallback() {

        @WorkerThread
        @Override
        public void onSearchResult(Printer printer) {
            handleOnWifiSearchResult(false, printer);
        }

        @WorkerThread
        @Override
        public void onSearchFinished() {
            handleOnWifiSearchResult(true, null);
        }
    };
    //endregion

    public static Object canRegisterPrinter(Object printerObject) {
        if (!(printerObject instanceof Printer)) {
            return null;
        }

        // Skip registered printer
        final PrinterRegistry printerRegistry = new PrinterRegistry(MyApplication.getContext());
        final List<Printer> registeredPrinterList = printerRegistry.getPrinters();

        if (registeredPrinterList.contains((Printer) printerObject)) {
            return null;
        }

        if (printerObject instanceof NetworkPrinter) {
            final NetworkPrinter networkPrinter = (NetworkPrinter) printerObject;

            // For example, a printer with connection type 0 whose IVEC status is 1 is rejected
            // here.
            if (networkPrinter.getConnectionType() != 2
                    && !hasIvec(networkPrinter)) {
                return null;
            }

            if (printerObject instanceof IjCsPrinterExtension) {
                final IjCsPrinterExtension ijPrinter = (IjCsPrinterExtension)printerObject;
                // Both parts are required: a printer with capabilities but scanner type -1 is
                // rejected.
                if (ijPrinter.hasCapabilities()
                        && ijPrinter.getScannerType() != -1) {
                    // Both capabilities and scanner type are available
                    return printerObject;
                } else {
                    return null;
                }
            }
            else if (printerObject instanceof CapabilityPrinter) {
                if (((CapabilityPrinter) printerObject).hasCapabilities()) {
                    // Capability info is available
                    return printerObject;
                } else {
                    return null;
                }
            } else {
                // No information. Fetch it and wait for the result
                startFetchingCapabilities(networkPrinter);

                try {
                    mWaitLatch.await();
                } catch (InterruptedException e) {
                    // Nothing to do
                }

                synchronized (mLock) {
                    mIsFetchingInfoFinished = true;
                    return mInfoFetchedPrinter;
                }
            }
        } else if (printerObject instanceof WirelessPrinter) {
            return printerObject;
        }

        return null;
    }

    /**
     * Only IVEC status 2 counts; any other status, or a CLSS_Exception, gives false.
     */
    private static boolean hasIvec(NetworkPrinter networkPrinter) {
        try {
            int ivecStatus = CLSSUtility.hasIVEC(networkPrinter.getDeviceId());
            return ivecStatus == 2;
        } catch (CLSS_Exception e) {
            // Nothing to do
        }

        return false;
    }

    /**
     * The result and the latch are reset before fetch starts, so the callback always counts down
     * the new latch. The printer is kept only for result 0 with a non-null printer, but the latch
     * is released in every case.
     */
    private static void startFetchingCapabilities(NetworkPrinter networkPrinter) {
        synchronized (mLock) {
            mInfoFetchedPrinter = null;
            mIsFetchingInfoFinished = false;
            mWaitLatch = new CountDownLatch(1);
        }

        mFetchPrinterInfoUseCase.fetch(networkPrinter, new FetchPrinterInfoUseCase.FetchCallback() {
            @UiThread
            @Override
            public void onProgress(int percent) {
            }

            @UiThread
            @Override
            public void onInfoFetched(int result, Printer printer) {
                if (printer != null && result == 0) {
                    synchronized (mLock) {
                        mInfoFetchedPrinter = printer;
                    }
                }

                synchronized (mLock) {
                    if (mWaitLatch != null) {
                        mWaitLatch.countDown();
                    }
                }
            }
        });
    }


    /**
     * Runs printer setup and keeps the result only when it is an IjCsPrinterExtension. It then
     * marks the printer as connected through the access point: type 1, handover flag, AP-mode
     * setting 2, and the SSID of the current network. An interrupted setup returns null.
     */
    private static NetworkPrinter setUpPrinter(@NonNull NetworkPrinter targetPrinter) {
        try {
            targetPrinter = new PrinterSetupHelper().setUp(targetPrinter, false);
            if (!(targetPrinter instanceof IjCsPrinterExtension)) {
                return null;
            }
            // Record how the printer has been connected
            final Context context = MyApplication.getContext();
            targetPrinter.setConnectionType(1);
            targetPrinter.setWifiApChangedOnHandover(true);
            targetPrinter.setSettingByApMode(2);
            targetPrinter.setConnectedApparatusName(WifiUtil.getSsid(context));
            return targetPrinter;
        } catch (InterruptedException e) {
            // Setup has been interrupted
        }

        return null;
    }


    /**
     * Registers any Printer and returns true, or false for anything else. Tracker output: the
     * print history when it is not "None", the PrinterSelect tag, and one connection tag by type.
     * Types or values outside the switch cases add no connection tag.
     */
    public static boolean registerPrinter(Object printerObject) {
        if (!(printerObject instanceof Printer)) {
            return false;
        }

        final PrinterRegistry printerRegistry = new PrinterRegistry(MyApplication.getContext());
        final Printer printer = (Printer) printerObject;
        mPrinterManagerApplicationService.register(printer);

        // Registration result
        AlmTracker almTracker = AlmTracker.getInstance();
        String tStrPrinterHist = almTracker.getPrinterHistory(printer);
        if (!"None".equals(tStrPrinterHist)) {
            // Print history
            almTracker.setValue("RegPrinterHistory", tStrPrinterHist);
        }
        // Printer selection
        final String printerName = AlmTracker.getPrinterName(printer);
        almTracker.addTag("PrinterSelect");

        // Wi-Fi
        if (printer instanceof NetworkPrinter) {
            switch (((NetworkPrinter) printerObject).getConnectionType()) {
                case 0:
                    almTracker.addTagWithValue("ConWifi", printerName, 1);
                    break;
                case 1:
                    almTracker.addTagWithValue("ConAP", printerName, 1);
                    break;
                case 2:
                    almTracker.addTagWithValue("ConDirectWifiDirect", printerName, 1);
                    break;
            }
        } else if (printer instanceof WirelessPrinter) {
            switch (((WirelessPrinter) printerObject).connectionType) {
                case 0:
                    almTracker.addTagWithValue("ConWifi", printerName, 1);
                    break;
                case 1:
                    almTracker.addTagWithValue("ConAP", printerName, 1);
                    break;
            }
        }
        almTracker.send();

        return true;
    }

    //region Select Wireless Connection screen
    public static void enableBle() {
        BluetoothUtil.enableBluetooth();
        for (; ; ) {
            boolean isEnabled;
            try {
                Thread.sleep(BLE_ENABLE_POLLING_MILLIS);
                isEnabled = BluetoothUtil.isBluetoothEnabled();
            } catch (InterruptedException e) {
                return;
            }

            if (isEnabled) {
                // Enable done, return
                return;
            }
        }
    }
    //endregion

    //region 1.8 BLE
    public static int getBleAuthenticMethod(Object bleAuthenticMethod) {
        if (!(bleAuthenticMethod instanceof BlePrinter)) {
            return BLE_AUTHENTIC_METHOD_UNDEFINED;
        }

        switch (((BlePrinter) bleAuthenticMethod).advertisingData.authenticationMethod) {
            case 0:
                return BLE_AUTHENTIC_METHOD_PIN_CODE;
            case 1:
                return BLE_AUTHENTIC_METHOD_COMMON_KEY;
        }

        return BLE_AUTHENTIC_METHOD_UNDEFINED;
    }

    public static boolean hasWcButton(Object wcButton) {
        if (!(wcButton instanceof BlePrinter)) {
            return false;
        }

        return ((BlePrinter) wcButton).advertisingData.hasWcButton;
    }

    /**
     * Returns null for a non-BLE printer, for a missing address, or when any registered
     * NetworkPrinter has the same Bluetooth address. Otherwise it returns a new GattIo for that
     * address, which the caller must terminate.
     */
    public static Object isRegisteredBlePrinter(Object printerObject) {
        // Skip printer that is NOT BLE printer
        if (!(printerObject instanceof BlePrinter)) {
            return null;
        }

        // Get target BLE device address
        String address = ((BlePrinter) printerObject).advertisingData.address;
        if (address == null) {
            return null;
        }

        // Skip registered printer
        final PrinterRegistry printerRegistry = new PrinterRegistry(MyApplication.getContext());
        List<Printer> registeredPrinterList = printerRegistry.getPrinters();

        for (int i = 0; i < registeredPrinterList.size(); i++) {
            Printer registeredPrinter = registeredPrinterList.get(i);

            if (registeredPrinter instanceof NetworkPrinter) {
                // Extract target BLE device address
                final String bleAddress = ((NetworkPrinter) registeredPrinter).getBluetoothAddress();

                if (address.equals(bleAddress)) {
                    // Target BLE device address is being registered
                    // then skip target BLE device
                    return null;
                }
            }
        }

        // BLE device which is NOT being registered
        return new GattIo(address);
    }

    /**
     * Only records the BLE printer for StartCommonCodeTask's onLePrinterFound post. The GattIo
     * argument is only type-checked, and nothing changes unless both types match.
     */
    public static void start18BlePairingAndSetup(Object printerObject,
                                                 Object connectionPrinterObject) {
        if (!(printerObject instanceof BlePrinter)
                || !(connectionPrinterObject instanceof GattIo)) {
            return;
        }

        mLePrinter = (BlePrinter) printerObject;
    }
    //endregion

    //region Printer CLS
    public static Object searchSetupSsid() {
        WifiConnectionHelper wifi = new WifiConnectionHelper(MyApplication.getContext());
        final ArrayList<String> ssids = wifi.findSetupSsids(true);

        if (ssids.size() > 0) {
            return ssids.get(0);
        }

        final ArrayList<String> unconfigureds = wifi.findSetupSsids(false);
        if (unconfigureds.size() == 0) {
            return null;
        }
        return unconfigureds.get(0);
    }

    public static void terminateGattIo(Object gattIoObject) {
        if (!(gattIoObject instanceof GattIo)) {
            return;
        }

        final GattIo gattIo = (GattIo) gattIoObject;
        gattIo.terminate();
    }

    /**
     * Success means no GattException or interrupt was thrown; an interrupt returns false without
     * restoring the thread's interrupt flag.
     */
    public static boolean writeMobileDeviceName(Object gattIoObject) {
        if (!(gattIoObject instanceof GattIo)) {
            return false;
        }

        // The write returns nothing
        // if no exception is thrown, it is considered successful
        try {
            final GattIo gattIo = (GattIo) gattIoObject;
            GattCommands.writeMobileDeviceName(gattIo);
        } catch (GattException | InterruptedException e) {
            return false;
        }
        return true;
    }

    /**
     * A GattException reads the same as "not soft on".
     */
    public static boolean isPrinterSoftOn(Object gattIoObject) {
        if (!(gattIoObject instanceof GattIo)) {
            return false;
        }

        try {
            final GattIo gattIo = (GattIo) gattIoObject;
            return GattCommands.isSoftOn(gattIo);
        } catch (GattException e) {
            return false;
        }
    }

    /**
     * Posted like the dialog methods, so the navigation changes on the main thread in call order.
     */
    public static void showWcButtonPressingNavigation() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onWcButtonNavigationShown();
            }
        });
    }

    /**
     * Returns null when the read throws or when GattCommands rejects the seed, so callers only
     * ever receive a validated seed.
     */
    public static Object readKeySeed(Object gattIoObject) {
        if (!(gattIoObject instanceof GattIo)) {
            return null;
        }

        byte[] keySeed = null;
        try {
            final GattIo gattIo = (GattIo) gattIoObject;
            keySeed = GattCommands.readKeySeed(gattIo);
        } catch (GattException e) {
            return null;
        }

        if (!GattCommands.isValidKeySeed(keySeed)) {
            return null;
        }

        return keySeed;
    }

    public static void hideWcButtonPressingNavigation() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onWcButtonNavigationHidden();
            }
        });
    }

    /**
     * Seed handling, traced: if the GattIo already holds a native seed, that seed is kept and
     * seedObject is ignored. If it has none, a byte[] seedObject is stored. If it has none and
     * seedObject is not a byte[], the method returns false before pairing. Pairing succeeds only
     * when PairingSequence.pair returns 0.
     */
    public static boolean executeOriginalPairing(Object gattIoObject, Object seedObject) {
        if (!(gattIoObject instanceof GattIo)) {
            return false;
        }

        byte[] seed = null;
        if (seedObject instanceof byte[]) {
            seed = (byte[]) seedObject;
        }

        if (seed == null) {
            byte[] jniSeed = GattIo.jniGetSeed(((GattIo) gattIoObject).nativeHandle);
            if (jniSeed == null) {
                return false;
            }
        }

        final GattIo gattIo = (GattIo) gattIoObject;

        if (GattIo.jniGetSeed(gattIo.nativeHandle) == null) {
            gattIo.setSeed(seed);
        }

        return PairingSequence.pair(gattIo) == 0;
    }

    /**
     * Copies the GATT version and seed from the native GattIo into the BlePrinter.
     * registerBlePrinterAsEasyRegistration later moves them onto the registered printer.
     */
    public static void setGattVersionAndKeySeedToPrinter(Object printerObject,
                                                         Object gattIoObject) {
        if (!(printerObject instanceof BlePrinter)
                || !(gattIoObject instanceof GattIo)) {
            return;
        }

        final BlePrinter printer = (BlePrinter) printerObject;
        final GattIo gattIo = (GattIo) gattIoObject;

        printer.gattVersion = GattIo.jniGetGattVersion(gattIo.nativeHandle);
        printer.seed = GattIo.jniGetSeed(gattIo.nativeHandle);
    }

    /**
     * Any nonzero auto power-on state counts as enabled.
     */
    public static boolean isPrinterAutoPowerOnEnabled(Object gattIoObject) {
        if (!(gattIoObject instanceof GattIo)) {
            return false;
        }

        final GattIo gattIo = (GattIo) gattIoObject;
        return new PrinterAutoPowerOn(gattIo).getAutoPowerOnState()
                != 0;
    }

    /**
     * Repeats the enable request until it returns 0, with no delay and no limit, so the calling
     * thread stays here for as long as the printer refuses.
     */
    public static void enablePrinterAutoPowerOn(Object gattIoObject) {
        if (!(gattIoObject instanceof GattIo)) {
            return;
        }

        final GattIo gattIo = (GattIo) gattIoObject;
        PrinterAutoPowerOn autoPowerOn = new PrinterAutoPowerOn(gattIo);
        // Retry until the printer accepts the setting
        while (autoPowerOn.enableAutoPowerOn()
                != 0) {
        }
    }

    /**
     * This getter and the four after it return null for a non-GattIo and otherwise pass the value
     * EasyPrintHelper reads from the printer straight through.
     */
    public static Object getDirectSsid(Object gattIoObject) {
        if (!(gattIoObject instanceof GattIo)) {
            return null;
        }

        return EasyPrintHelper.getDirectSsid((GattIo) gattIoObject);
    }

    public static Object getDirectPassword(Object gattIoObject) {
        if (!(gattIoObject instanceof GattIo)) {
            return null;
        }

        return EasyPrintHelper.getDirectPassword((GattIo) gattIoObject);
    }

    public static Object getForcedApModeSsid(Object gattIoObject) {
        if (!(gattIoObject instanceof GattIo)) {
            return null;
        }

        return EasyPrintHelper.getForcedApModeSsid((GattIo) gattIoObject);
    }

    public static Object getForcedApModePassword(Object gattIoObject) {
        if (!(gattIoObject instanceof GattIo)) {
            return null;
        }

        return EasyPrintHelper.getForcedApModePassword((GattIo) gattIoObject);
    }

    public static Object getSerialNumber(Object gattIoObject) {
        if (!(gattIoObject instanceof GattIo)) {
            return null;
        }

        return EasyPrintHelper.getSerialNumber((GattIo) gattIoObject);
    }

    /**
     * -1 marks a wrong argument type; other values come from ClsSetupState.
     */
    public static int getClsSetupExecutionState(Object gattIoObject) {
        if (!(gattIoObject instanceof GattIo)) {
            return -1;
        }

        return ClsSetupState.getExecutionState((GattIo) gattIoObject);
    }

    public static boolean finishClsMode(Object gattIoObject) {
        if (!(gattIoObject instanceof GattIo)) {
            return false;
        }

        return EasyPrintHelper.finishClsMode((GattIo) gattIoObject);
    }

    public static boolean launchForcedApMode(Object gattIoObject) {
        if (!(gattIoObject instanceof GattIo)) {
            return false;
        }

        return EasyPrintHelper.launchForcedApMode((GattIo) gattIoObject);
    }

    /**
     * Android 10 and later: the registering dialog is hidden, the user is asked to connect, and
     * the thread polls until notifyWifiConnectionFinish; success means getConnectingSsid now
     * equals ssid, and on a mismatch the connector is disconnected. Earlier versions connect and
     * then wait for the SSID, each step limited to 30000 ms, and return false after an interrupt.
     */
    public static boolean connectMobileDeviceToAp(String ssid, String key) {
        // Performs Wi-Fi connection
        boolean isConnectDone;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onDialogHidden(DIALOG_REGISTING_PRINTER);
                }
            });

            // Wait until the connection request has been handled
            synchronized (mLock) {
                // The flag is cleared before the request goes out, so a notifyWifiConnectionFinish
                // that arrives quickly cannot be overwritten by this line.
                mHasFinishedRequestingWifiConnection = false;
            }

            // Called directly on this worker thread rather than posted, unlike the other Callback
            // methods.
            mCallback.onWifiConnectionRequested();
            MobileApConnector.connect(MyApplication.getContext(), ssid, key);

            try {
                for (; ; ) {
                    Thread.sleep(MOBILE_DEVICE_SETTING_POLLING_MILLIS);
                    synchronized (mLock) {
                        if (mHasFinishedRequestingWifiConnection) {
                            break;
                        }
                    }
                }
            } catch (InterruptedException e) {
                // ignored
            }

            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onDialogShown(DIALOG_REGISTING_PRINTER);
                }
            });

            // getConnectingSsid returns "" when there is no IP address, so an SSID without an
            // address counts as not connected.
            isConnectDone = ssid.equals(EasyPrintUseCase.getConnectingSsid());

            if (!isConnectDone) {
                MobileApConnector.disconnect(MyApplication.getContext());
            }

            return isConnectDone;
        } else {
            // The second argument is true only when ssid is not a setup SSID according to
            // SetupUtil.
            WifiConnectionHelper wifi =
                    new WifiConnectionHelper(
                            MyApplication.getContext(),
                            !SetupUtil.isSetupSsid(ssid));

            // Step 1 : Startup Wi-Fi connection
            final boolean isStarted = wifi.connect(ssid, key, WIFI_SETTING_TIMEOUT_MILLIS);
            if (Thread.currentThread().isInterrupted()) {
                // Return when thread has been interrupted
                return false;
            }

            if (!isStarted) {
                return false;
            }

            // Step 2: Wait until SSID is expected one
            isConnectDone = wifi.waitForSsid(ssid, WIFI_SETTING_TIMEOUT_MILLIS);
            if (Thread.currentThread().isInterrupted()) {
                // Return when thread has been interrupted
                return false;
            }

            if (!isConnectDone) {
                return false;
            }
        }

        return true;
    }

    /**
     * The network session is held only around the search and setup, and the finally block releases
     * it. An interrupted acquire restores the interrupt flag and returns without releasing, since
     * nothing was acquired. The result is the set-up printer, or null.
     */
    public static Object searchForcedApModePrinterViaWifi(String mobileApSsid) {
        if (mobileApSsid == null) {
            return null;
        }

        try {
            NetworkSession.acquire(USAGE_SEARCH_FORCED_AP_MODE_PRINTER);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }

        try {
            final ForcedApPrinterSearch search = new ForcedApPrinterSearch();
            Printer printer = search.search(WIFI_SETTING_TIMEOUT_MILLIS,
                    HexUtil.getLocalAddress(MyApplication.getContext()), mobileApSsid);

            if (printer instanceof NetworkPrinter) {
                // setUpPrinter may itself return null, which is passed back unchanged.
                printer = setUpPrinter((NetworkPrinter) printer);
            } else {
                return null;
            }

            return printer;
        } catch (InterruptedException e) {
            // Do nothing. Return null
            return null;
        } finally {
            NetworkSession.release(USAGE_SEARCH_FORCED_AP_MODE_PRINTER);
        }
    }

    /**
     * Returns Boolean.FALSE on a type mismatch or an empty credential string, and otherwise the
     * registered printer object. A null string is not equal to "", so null credentials pass this
     * check.
     */
    @WorkerThread
    public static Object registerBlePrinterAsEasyRegistration(Object ipPrinterObj,
                                                              Object blePrinterObj,
                                                              String directSsid, String directPassword,
                                                              String apModeSsid, String apModePassword) {
        if (!(ipPrinterObj instanceof IjCsPrinterExtension)
                || !(blePrinterObj instanceof BlePrinter)
                || "".equals(directSsid)
                || "".equals(directPassword)
                || "".equals(apModeSsid)
                || "".equals(apModePassword)) {
            return Boolean.FALSE;
        }

        final IjCsPrinterExtension ipPrinter = (IjCsPrinterExtension) ipPrinterObj;
        // Copies the BLE bonding data, which prepareForBleSetup and
        // setGattVersionAndKeySeedToPrinter fill in, onto the network printer before it is
        // registered.
        ipPrinter.setLeBonded(true);

        final BlePrinter blePrinter = (BlePrinter) blePrinterObj;
        ipPrinter.setGattVersion(blePrinter.gattVersion);
        ipPrinter.setLeSeed(blePrinter.seed);
        ipPrinter.setHasWcButton(blePrinter.advertisingData.hasWcButton);
        ipPrinter.setLeAuthentication(blePrinter.advertisingData.authenticationMethod);

        ipPrinter.setDirectSsid(directSsid);
        ipPrinter.setDirectPassword(directPassword);
        ipPrinter.setForcedApModeSsid(apModeSsid);
        ipPrinter.setForcedApModePassword(apModePassword);
        ipPrinter.setIsEasyRegistration(true);

        // register Printer
        final PrinterRegistry printerRegistry = new PrinterRegistry(MyApplication.getContext());
        // The same service that registerPrinter uses; the printer registered here carries the
        // easy-registration flag and the credentials set above.
        mPrinterManagerApplicationService.register(ipPrinter);

        // Registration result
        AlmTracker almTracker = AlmTracker.getInstance();
        String tStrPrinterHist = almTracker.getPrinterHistory(ipPrinter);
        if (!"None".equals(tStrPrinterHist)) {
            // Print history
            almTracker.setValue("RegPrinterHistory", tStrPrinterHist);
        }
        // AP connection
        almTracker.addTagWithValue("ConAP", ipPrinter.getModelName(), 1);
        almTracker.send();

        return ipPrinterObj;
    }

    /**
     * Any non-network printer reports success without contacting a printer.
     */
    public static boolean closeForcedApMode(Object printerObj) {
        if (!(printerObj instanceof NetworkPrinter)) {
            // Do not close Forced AP Mode
            return true;
        }

        return ForcedApModeController.close((NetworkPrinter) printerObj);
    }

    /**
     * Returns false only when the pre-Android 10 disconnect fails. It then polls until Wi-Fi
     * reports enabled, with no limit; an interrupt also returns true.
     */
    public static boolean clearMobileDeviceApSetting() {
        // Performs disconnection from AP
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MobileApConnector.disconnect(MyApplication.getContext());
        } else {
            WifiConnectionHelper wifi = new WifiConnectionHelper(MyApplication.getContext(), true);
            if (!wifi.disconnect()) {
                return false;
            }
        }

        // Wait until Wifi is on
        for (; ; ) {
            try {
                Thread.sleep(MOBILE_DEVICE_SETTING_POLLING_MILLIS);
            } catch (InterruptedException e) {
                // Interrupted
                return true;
            }

            if (EasyPrintUseCase.isWifiEnabled()) {
                // Wi-Fi has been turned on, return
                return true;
            }
        }
    }

    /**
     * True only below Android 10, which is the version where connectMobileDeviceToAp switches to
     * the request-and-wait path.
     */
    public static boolean isEasyRegistrationSuitableMobileDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    /**
     * Runs the BLE setup steps in order, posting progress before each: pair, read device info,
     * copy version and seed, check auto power-on. When auto power-on is off, the registering
     * dialog is replaced by a prompt and the thread waits for setAnswer. Whatever answer is given,
     * the code then enables auto power-on and shows the registering dialog again.
     */
    @WorkerThread
    public static boolean prepareForBleSetup(Object gattIoObject, Object blePrinterObj) {
        if (!(gattIoObject instanceof GattIo)
                || !(blePrinterObj instanceof  BlePrinter)) {
            return false;
        }

        final GattIo gattIo = (GattIo) gattIoObject;
        final BlePrinter blePrinter = (BlePrinter) blePrinterObj;

        notifyProgress(PROGRESS_EXECUTE_ORIGINAL_PAIRING);
        // The GattIo's own native seed is passed, so pairing fails here when no seed was stored
        // earlier, as checkPrinterAvailability does.
        if (!executeOriginalPairing(gattIoObject,
                GattIo.jniGetSeed(gattIo.nativeHandle))) {
            return false;
        }

        try {
            blePrinter.deviceInfo = (GattCommands.readDeviceInfo(gattIo));
        } catch (GattException e) {
            return false;
        }

        notifyProgress(PROGRESS_SET_GAT_VERSION_AND_KEY_SEED_TO_PRINTER);
        setGattVersionAndKeySeedToPrinter(blePrinterObj, gattIoObject);

        notifyProgress(PROGRESS_IS_PRINTER_AUTO_POWER_ON_ENABLED);
        if (!isPrinterAutoPowerOnEnabled(gattIoObject)) {
            EasyPrintUseCase.hideDialog(EasyPrintUseCase.DIALOG_REGISTING_PRINTER);

            synchronized (mLock) {
                // The next answer releases this thread instead of going to the common code
                mShouldSetAnswerToCommonCode = false;
                // The latch is created before the prompt is shown, so an answer cannot arrive
                // before there is a latch to release.
                mWaitLatch = new CountDownLatch(1);
            }
            EasyPrintUseCase.showDialog(EasyPrintUseCase.DIALOG_PRINTER_AUTO_ON);

            try {
                mWaitLatch.await();
            } catch (InterruptedException e) {
                synchronized (mLock) {
                    // Routing is restored on both exit paths, so later answers go back to the
                    // native flow.
                    mShouldSetAnswerToCommonCode = true;
                }
                return false;
            }
            synchronized (mLock) {
                mShouldSetAnswerToCommonCode = true;
            }

            notifyProgress(PROGRESS_ENABLE_PRINTER_AUTO_POWER_ON);
            enablePrinterAutoPowerOn(gattIoObject);
            EasyPrintUseCase.showDialog(EasyPrintUseCase.DIALOG_REGISTING_PRINTER);
        }

        // Recorded only on full success, for StartCommonCodeTask's BLE result posts.
        mLePrinter = blePrinter;

        return true;
    }
    //endregion

    public static int getArrayLength(ArrayList<Object> array) {
        return array.size();
    }

    public static Object getArrayElement(ArrayList<Object> array, int i) {
        return array.get(i);
    }

    //region Export methods
    private static native int initializeCommonCode();
    private static native int startCommonCode();
    private static native int stopCommonCode();
    private static native void setAnswerCommonCode(int answer);

    /**
     * Runs the native flow through the UseCase base, closes the app session, and then posts the
     * result. onCommonCodeResult is posted before the result-specific post, so the UI handles them
     * in that order. mConnectingSsid and mLePrinter are read when each Runnable runs, not when it
     * is queued.
     */
    final static class StartCommonCodeTask implements Callable {
        @Override
        public Object call() {
            final int result = EasyPrintUseCase.startCommonCode();
            AppSessionManager.getInstance(MyApplication.getContext()).stop();

            EasyPrintUseCase.mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onCommonCodeResult(result);
                }
            });
            // RESULT_WIFI_DISABLED leaves mIsFirstCycle true, so the next run still counts as the
            // first cycle.
            if (result != RESULT_WIFI_DISABLED) {
                EasyPrintUseCase.mIsFirstCycle = false;
            }
            if (result == RESULT_EXECUTE_CLS_VIA_WIFI) {
                EasyPrintUseCase.mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onWifiConnected(EasyPrintUseCase.mConnectingSsid);
                    }
                });
            } else if (result == RESULT_START_18_BLE_PAIRING_AND_SETUP) {
                EasyPrintUseCase.mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onLePrinterFound(EasyPrintUseCase.mLePrinter);
                    }
                });
            } else if (result == RESULT_EXECUTE_CLS_VIA_BLE) {
                EasyPrintUseCase.mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onLePrinterRegistered(EasyPrintUseCase.mLePrinter);
                    }
                });
            }

            return null;
        }
    }

    /**
     * Every method runs on the main thread through mUiHandler except onWifiConnectionRequested,
     * which connectMobileDeviceToAp calls on its own worker thread.
     */
    public interface Callback {
        @UiThread
        void onAllDialogsHidden();

        @UiThread
        void onDialogHidden(final int dialog);

        @UiThread
        void onDialogShown(final int dialog);

        @UiThread
        void onProgressChanged(final int percent);

        @UiThread
        void onWifiConnected(String ssid);

        /**
         * Called off the main thread. The flow waits until notifyWifiConnectionFinish is called,
         * so an implementation must call it once the connection attempt ends.
         */
        void onWifiConnectionRequested();

        @UiThread
        void onCommonCodeResult(int result);

        @UiThread
        void onLePrinterRegistered(BlePrinter printer);

        @UiThread
        void onDialogWithText(final int dialog, final String text);

        @UiThread
        void onWcButtonNavigationHidden();

        @UiThread
        void onWcButtonNavigationShown();

        @UiThread
        void onLePrinterFound(BlePrinter printer);
    }
    //endregion
}
