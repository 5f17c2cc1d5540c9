/*
 * Application entry point that sets up the whole process once at start: it records the singleton
 * used by getAppContext, creates the analytics tracker only with consent, loads the native
 * libraries and registers listeners, job listers and a copy-settings resource factory with the
 * SDK. It then resets and initializes the print library under PrintLibraryState.lock, sets up the
 * image cache and shared store, starts two background components and records install and version
 * history in preferences. getTracker and setTrackingEnabled share the static tracker fields,
 * guarded by synchronization on the application object.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.application;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.annotation.Nullable;

import tracking.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.image.CNMLImageCacheManager;
import jp.co.fenrovex.android.cnml.print.CNMLPrintLibrary;
import jp.co.fenrovex.android.cnml.type.CNMLWifiFindModeType;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopySettings;

import analytics.AnalyticsEvent;
import analytics.AppInfo;
import analytics.ScreenTracker;

import cnmldevice.DeviceFactory;
import cnmldevice.DeviceFilter;
import cnmldevice.DeviceUpdateKey;

import datastore.SharedStore;
import datastore.SharedStoreHolder;

import destination.DestinationGenerator;

import device.ConnectionEventHandler;
import device.PrinterDevice;
import device.PrinterEventHandler;
import device.SocketEventListeners;

import devicecheck.DeviceChecker;

import errors.ErrorCodes;

import eventlog.SocketEventLogger;

import imagecache.ImageCacheProvider;

import joblist.JobListerFactory;

import jobregistry.PrintJobRegistry;

import preference.AppPreferenceStore;
import preference.PreferenceStore;

import printjobs.PrintJobListerFactory;

import printlib.PrintLibraryState;

import printmodule.FunctionModule;

import sdkconfig.SdkConfig;

import setup.EventLoggerBuilder;
import setup.SurveyStoreFactoryLegacy;

import x.c_2;
import x.j_2;

public class MyApplication extends Application {
    /**
     * Assigned at the start of onCreate; getAppContext depends on it.
     */
    public static MyApplication instance;

    /**
     * Throws instead of returning null when called before onCreate has run.
     */
    public static Context getAppContext() {
        if (instance != null) {
            return instance.getApplicationContext();
        } else {
            throw new UnsupportedOperationException("MyApplication instance has not been created yet");
        }
    }

    // Googleアナリティクスのトラッカー
    public static c_2 tracker;
    public static j_2 publishingTracker;

    /**
     * アプリア解析送信用 Googleアナリティクス プロパティ取得
     *
     * @return プロパティ
     */
    @Nullable
    public j_2 getTracker() {
        // Returns null unless a tracker exists, analytics is not disabled and the consent state is
        // 1; the nested block re-locks the same monitor, which Java allows.
        synchronized (this) {
            if (tracker == null) {
                return null;
            }
            if (AppInfo.isAnalyticsDisabled()) {
                return null;
            }
            if (AnalyticsEvent.getInstance().getConsentState() != 1) {
                return null;
            }

            // The result of tracker.b with the publishing XML resource is cached, so later calls
            // return the same object until publishingTracker is cleared.
            if (publishingTracker == null) {
                synchronized (this) {
                    String tag = AppInfo.TAG;
                    publishingTracker = tracker.b(R.xml.global_tracker_publishing);
                }
            }

            return publishingTracker;
        }
    }

    /**
     * アプリア解析送信用 Googleアナリティクス オプトアウト設定
     *
     * @param optOut オプトアウトフラグ
     */
    public synchronized void setTrackingEnabled(boolean optOut) {
        // With a tracker present the flag is stored in tracker.j, and a true value also triggers
        // the tracker.d.zzf().zzg() call.
        if (tracker != null) {
            tracker.j = optOut;
            if (tracker.j) {
                tracker.d.zzf().zzg();
            }
        } else {
            // Without a tracker, one is created only when optOut is false and analytics is not
            // disabled; opting out never creates it.
            if (!optOut && !AppInfo.isAnalyticsDisabled()) {
                tracker = c_2.a(this);
            }
        }
    }

    /**
     * アプリ生成時処理
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code run later in onCreate, and elsewhere, can use getAppContext.
        instance = this;

        // Enabled only when the consent state is exactly 1; any other value disables it.
        boolean trackerEnabled = !(AnalyticsEvent.getInstance().getConsentState() != 1);
        AnalyticsTracker.setEnabled(trackerEnabled);

        if (!AppInfo.isAnalyticsDisabled()) {
            if (AnalyticsEvent.getInstance().getConsentState() == 1) {
                synchronized (this) {
                    tracker = c_2.a(this);
                }
            }
        }

        // The native libraries are loaded before the SDK setup below.
        System.loadLibrary("sdk-core");
        System.loadLibrary("sdk-extension");

        System.loadLibrary("SnmpCommLib");
        System.loadLibrary("pli");

        DeviceChecker.initialize(this);

        FunctionModule module = new FunctionModule();
        PrinterDevice.setFunctionModule(module);
        PrinterDevice.setFunctionModule(module);
        // Socket event logging and destination generation are registered as listeners, and two job
        // lister factories are added to the registry.
        SocketEventLogger eventLogger = SocketEventLogger.INSTANCE;
        ((ArrayList) SocketEventListeners.listeners).add(eventLogger);
        DestinationGenerator destinationGenerator = DestinationGenerator.INSTANCE;
        ((ArrayList) SocketEventListeners.listeners).add(destinationGenerator);
        JobListerFactory jobListFactory = new JobListerFactory();
        ((ArrayList) PrintJobRegistry.factories).add(jobListFactory);
        PrintJobListerFactory printJobFactory = new PrintJobListerFactory();
        ((ArrayList) PrintJobRegistry.factories).add(printJobFactory);

        PrinterEventHandler.listener = new PrinterEventHandler.Listener() {
        };
        ConnectionEventHandler.listener = new ConnectionEventHandler.Listener() {
        };
        // Both methods map the same modes to resources: 1 size, 2 media, 3 magnification, 4 fixed
        // magnification, 6 density, 8 quality; modes such as 0, 5 or 7 throw
        // IllegalArgumentException.
        CLSSCopySettings.setResourceFactory(new CLSSCopySettings.ResourceFactory() {
            @Override
            public int[] getClssIdArray(final int mode) {
                final Resources resources = MyApplication.this.getResources();
                final int[] arr;
                switch (mode) {
                    case 1:
                        arr = resources.getIntArray(R.array.list_csize_clssid);
                        break;
                    case 2:
                        arr = resources.getIntArray(R.array.list_cmedia_clssid);
                        break;
                    case 3:
                        arr = resources.getIntArray(R.array.list_cmag_clssid);
                        break;
                    case 4:
                        arr = resources.getIntArray(R.array.list_cfixedmag_clssid);
                        break;
                    case 6:
                        arr = resources.getIntArray(R.array.list_cdensity_clssid);
                        break;
                    case 8:
                        arr = resources.getIntArray(R.array.list_cquality_clssid);
                        break;
                    default:
                        throw new IllegalArgumentException("invalid type");
                }
                return arr;
            }

            @Override
            public String[] getLocalizedStringArray(final int mode) {
                final Resources resources = MyApplication.this.getResources();
                final String[] stringArray;
                switch (mode) {
                    case 1:
                        stringArray = resources.getStringArray(R.array.list_csize);
                        break;
                    case 2:
                        stringArray = resources.getStringArray(R.array.list_cmedia);
                        break;
                    case 3:
                        stringArray = resources.getStringArray(R.array.list_cmag);
                        break;
                    case 4:
                        stringArray = resources.getStringArray(R.array.list_cfixedmag);
                        break;
                    case 6:
                        stringArray = resources.getStringArray(R.array.list_cdensity);
                        break;
                    case 8:
                        stringArray = resources.getStringArray(R.array.list_cquality);
                        break;
                    default:
                        throw new IllegalArgumentException("invalid type");
                }
                return stringArray;
            }
        });

        // Called only for its side effect of creating the ScreenTracker singleton.
        ScreenTracker.getInstance();

        // 許可ダイアログ対応
        SharedPreferences pref = getSharedPreferences("permission", Context.MODE_PRIVATE);
        // If the confirming flag was left true, three permissions are stored as confirmed and the
        // flag is cleared, each through its own applied edit.
        if (pref.getBoolean("permission_confirming_state", false)) {
            Set<String> confirmedPermissionSet = new HashSet<>();
            confirmedPermissionSet.add(Manifest.permission.ACCESS_FINE_LOCATION);
            confirmedPermissionSet.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            confirmedPermissionSet.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            pref.edit().putStringSet("confirmed_permission", confirmedPermissionSet).apply();
            pref.edit().putBoolean("permission_confirming_state", false).apply();
        }
        // The context has to be set before init, and the shared store below reads it back from
        // SdkConfig.
        SdkConfig.context = getApplicationContext();
        SdkConfig.init();

        // All SDK logging, file logging, dump and trace output are switched off after init.
        CNMLACmnLog.setLevel(10);
        SdkConfig.logEnabled = false;
        SdkConfig.fileLogEnabled = false;
        SdkConfig.dumpEnabled = false;
        SdkConfig.traceEnabled = false;

        Context context = getApplicationContext();
        // Terminating before initialize lets a repeated onCreate start from a clean library state;
        // the lock keeps this sequence whole.
        synchronized (PrintLibraryState.lock) {
            CNMLPrintLibrary.terminate();

            HashMap<String, Object> params = new HashMap<>();
            params.put("optional_operation_key",
                    new HashMap<String, Class>());

            ArrayList<Integer> list = new ArrayList<>();
            list.add(Integer.valueOf(4));
            list.add(Integer.valueOf(5));
            list.add(Integer.valueOf(7));
            list.add(Integer.valueOf(8));
            list.add(Integer.valueOf(9));
            list.add(Integer.valueOf(0));
            list.add(Integer.valueOf(1));
            list.add(Integer.valueOf(2));
            list.add(Integer.valueOf(3));
            list.add(Integer.valueOf(6));
            list.add(Integer.valueOf(10));
            params.put("use_dirs_key_list", list);
            params.put("temporary_filepath_prefix", "");
            params.put("device_factory", new DeviceFactory());
            params.put("device_update_key", new DeviceUpdateKey());
            params.put("device_filter", new DeviceFilter());
            Boolean printFlg = Boolean.TRUE;
            params.put("use_skip_print_progress_preview", printFlg);
            ArrayList<String> printerKeyArrayList = new ArrayList<>();
            printerKeyArrayList.add("AllowsSelfSignedCertificate");
            printerKeyArrayList.add("ConfirmedSelfSignedCertificate");
            printerKeyArrayList.add("RemoteAccessPassword");

            printerKeyArrayList.add("BluetoothAddress");
            printerKeyArrayList.add("BLEDeviceName");
            printerKeyArrayList.add("PublicKey");
            printerKeyArrayList.add("LastConnectedType");
            printerKeyArrayList.add("BleRssiOffset");
            printerKeyArrayList.add("BleTouchLikeRssiDistance");
            printerKeyArrayList.add("WifiDirectConnection");
            params.put("optional_device_preference_key",
                    printerKeyArrayList);

            // Passes the directory keys, an empty temp file prefix, the device factory, update
            // key, filter, the progress-preview skip flag and the extra per-device preference
            // keys.
            CNMLPrintLibrary.initialize(context, params);

            // IPV4指定
            CNMLPrintLibrary.setWifiFindMode(CNMLWifiFindModeType.IPV4);

            // 印刷進捗プレビューをすべてスキップ
            CNMLPrintLibrary.setSkipAllPrintProgressPreviewFlag(true);

            // Device information files are set up only once, tracked by
            // PrintLibraryState.initialized; the version, revision and ABI getters are called and
            // their results dropped.
            if (!PrintLibraryState.initialized) {
                CNMLPrintLibrary.setupDeviceInformationFiles(context);
                PrintLibraryState.initialized = true;

                CNMLPrintLibrary.getVersionString();
                CNMLPrintLibrary.getRevision();
                CNMLPrintLibrary.getNativeModuleAbiName();
            }
        }
        // The cache manager is built with the app's ImageCacheProvider and initialized before use.
        CNMLImageCacheManager cacheManager =
                CNMLImageCacheManager.getInstance(new ImageCacheProvider());
        cacheManager.initialize();

        Context context1 = SdkConfig.context;
        SharedStore sharedStore;
        // Lazy singleton under the class lock; if the constructor throws, the error is logged and
        // instance stays null, so the holder receives null.
        synchronized (SharedStore.class) {
            if (SharedStore.instance == null) {
                try {
                    SharedStore.instance = new SharedStore(context1);
                } catch (Exception e) {
                    CNMLACmnLog.out(e);
                }
            }
            sharedStore = SharedStore.instance;
        }
        SharedStoreHolder.store = sharedStore;

        // Each builder is created with this application, and the object it creates is started at
        // once.
        new SurveyStoreFactoryLegacy(this).create().start();
        new EventLoggerBuilder(this).create().start();

        PreferenceStore storage = new AppPreferenceStore(this);
        int currentVersion = AppInfo.getVersionCode();
        // -1 means the key was never written.
        int previousVersion = storage.preferences.getInt("key_current_version", -1);
        int baseCode = ErrorCodes.baseCode;
        int firstInstalledVersion = storage.preferences.getInt("key_first_install_version", -1);

        // Stored only on first run: a version code of 210000 is recorded as -2, any other code as
        // itself, e.g. 211000 stays 211000.
        if (firstInstalledVersion == -1) {
            storage.putInt("key_first_install_version", currentVersion == 210000
                    ? -2
                    : currentVersion);
        }
        // On a version change the old code becomes key_previous_version (-1 from a fresh install
        // is stored as -2) and the new code is saved; e.g. 100 to 200 stores previous 100 and
        // current 200.
        if (currentVersion != previousVersion) {
            storage.putInt("key_previous_version", previousVersion == -1
                    ? -2
                    : previousVersion);
            storage.putInt("key_current_version", currentVersion);
        }
    }
}
