/*
 * Bootstraps process-wide state when the Android application starts. onCreate sets the static
 * instance, loads native libraries, fills static registries and resource callbacks, and
 * re-initialises the print library under LibraryState.lock. It then resets proxy and cookie state,
 * creates the shared PrintSession, records install and update flags in the AppVersion preferences,
 * and hands a new AppRepository to a background warm-up coroutine. getAppContext works only after
 * onCreate has set instance.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.model.application;

import app.agreement.AgreementManager;
import app.print.cache.PrintImageCache;
import app.capability.PrinterSettingsSummary;
import app.lantedor.PrintSupportFilter;
import app.lantedor.ScanSupportFactory;
import app.lantedor.UpdateKeyList;
import app.media.MimeTypes;
import app.network.SessionState;
import app.printer.notify.ServerUrls;
import app.prefs.AgreementSettings;
import app.prefs.AnalyticsLoggerBase;
import printer.PrinterFactory;
import print.job2.PrintJobFactory;
import printlib.LibraryState;
import app.printer4.PrintHelper;
import app.printer4.PrintSession;
import device.status.ProxyUtil;
import print.session.SessionRegistry;
import repository.AppRepository;
import request.ServiceProvider;
import settings.SecurePrefs;
import app.support.ResourceHelper;
import app.cv.attestation.WarmUpAsyncContinuation;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import U8.ConfigHolder;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.image.CNMLImageCacheManager;
import jp.co.fenrovex.android.cnml.print.CNMLPrintLibrary;
import jp.co.fenrovex.android.cnml.type.CNMLWifiFindModeType;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.Registry;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.ValueSupplier;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjPrinterFactory;

import app.printpreview2.PrintJobState;

public class MyApplication extends Application {

    /**
     * Assigned at the start of onCreate; getInstance returns it as is, while getAppContext refuses
     * to run while it is null.
     */
    public static MyApplication instance;

    /**
     * Null until the end of onCreate, where it is built with the IO dispatcher and handed to the
     * warm-up coroutine.
     */
    public AppRepository repository;

    /** The running application; null before onCreate. */
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Called before onCreate it throws UnsupportedOperationException rather than returning null,
     * so early static code fails at the call site.
     */
    public static Context getAppContext() {
        if (instance == null) {
            throw new UnsupportedOperationException("MyApplication instance has not been created yet");
        }
        return instance.getApplicationContext();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Must come before the getAppContext call just below, which would otherwise throw.
        instance = this;

        final Context context = MyApplication.getAppContext();
        AgreementManager.INSTANCE.applyPreferences(new AgreementSettings(context));

        // Loaded before any SDK registry or CNMLPrintLibrary setup that follows; if a library
        // cannot be found, System.loadLibrary throws UnsatisfiedLinkError and onCreate stops here.
        System.loadLibrary("sdk-core");
        System.loadLibrary("sdk-extension");
        System.loadLibrary("SnmpCommLib");
        System.loadLibrary("pli");

        MimeTypes.initPaths(this);

        final PrinterSettingsSummary summary = new PrinterSettingsSummary();
        PrinterDevice.setFunctionModule(summary);
        PrinterDevice.setFunctionModule(summary);

        // The static registries are appended to rather than replaced, so each onCreate adds two
        // printer factories and two session listeners next to whatever they already hold.
        Registry.items.add(IjPrinterFactory.instance);
        Registry.items.add(PrinterFactory.INSTANCE);
        SessionRegistry.listeners.add(new PrintJobFactory());
        SessionRegistry.listeners.add(new app.print.job.PrintJobFactory());
        ConfigHolder.configHandler = new ConfigHandler();
        ResourceHelper.errorLogger = new ErrorLogger();

        ValueSupplier.holder = new PrinterListener();

        // Lets CLSSCopySettings fetch copy-setting id arrays and matching label arrays from app
        // resources. Both methods accept codes 1, 2, 3, 4, 6 and 8, each mapped to a resource
        // pair, e.g. 2 gives paper type ids here and paper type labels below; any other code, such
        // as 5 or 7, throws IllegalArgumentException.
        CLSSCopySettings.setResourceFactory(new CLSSCopySettings.ResourceFactory() {
            @Override
            public int[] getClssIdArray(final int type) {
                final Resources res = MyApplication.this.getResources();

                switch (type) {
                    case 1:
                        return res.getIntArray(R.array.clss_copy_paper_size_ids);
                    case 2:
                        return res.getIntArray(R.array.clss_copy_paper_type_ids);
                    case 3:
                        return res.getIntArray(R.array.clss_copy_magnification_ids);
                    case 4:
                        return res.getIntArray(R.array.clss_copy_fixed_magnification_ids);
                    case 6:
                        return res.getIntArray(R.array.clss_copy_density_ids);
                    case 8:
                        return res.getIntArray(R.array.clss_copy_quality_ids);
                    default:
                        throw new IllegalArgumentException("invalid type");
                }
            }

            @Override
            public String[] getLocalizedStringArray(final int type) {
                // Must stay in step with getClssIdArray: a code added to one switch without the
                // other makes that method throw for it.
                final Resources res = MyApplication.this.getResources();

                switch (type) {
                    case 1:
                        return res.getStringArray(R.array.clss_copy_paper_size_labels);
                    case 2:
                        return res.getStringArray(R.array.clss_copy_paper_type_labels);
                    case 3:
                        return res.getStringArray(R.array.clss_copy_magnification_labels);
                    case 4:
                        return res.getStringArray(R.array.clss_copy_fixed_magnification_labels);
                    case 6:
                        return res.getStringArray(R.array.clss_copy_density_labels);
                    case 8:
                        return res.getStringArray(R.array.clss_copy_quality_labels);
                    default:
                        throw new IllegalArgumentException("invalid type");
                }
            }
        });

        // Read from the private "permission" store: when a confirmation is still marked pending,
        // location and both external storage permissions are stored as confirmed and the pending
        // flag is cleared, so later starts skip this block.
        SharedPreferences perm = super.
                getSharedPreferences("permission", Context.MODE_PRIVATE);

        if (perm.getBoolean("permission_confirming_state", false)) {
            Set<String> confirmed = new HashSet<String>();
            confirmed.add(Manifest.permission.ACCESS_FINE_LOCATION);
            confirmed.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            confirmed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            perm.edit().putStringSet("confirmed_permission", confirmed).apply();
            perm.edit().putBoolean("permission_confirming_state", false).apply();
        }

        // コネクション情報をクリアしておく
        SessionState.reset();
        SessionState.activeDevice = null;

        // ログのレベルを設定
        CNMLACmnLog.setLevel(10);

        // CNMLPrintLibrary の initialize. 起動中に一度だけ呼ぶ
        final Context applicationContext = getApplicationContext();
        // Held by LibraryState.lock so this setup cannot interleave with other code using the same
        // lock; terminate runs before initialize every time, so initialize always starts from a
        // torn-down library.
        synchronized (LibraryState.lock) {
            CNMLPrintLibrary.terminate();

            // パラメータを用意設定
            final HashMap<String, Object> paramMap = new HashMap<>();
            paramMap.put("optional_operation_key", new HashMap<>());

            final ArrayList<Integer> dirsKeyList = new ArrayList<>();
            dirsKeyList.add(4);
            dirsKeyList.add(5);
            dirsKeyList.add(7);
            dirsKeyList.add(8);
            dirsKeyList.add(9);
            dirsKeyList.add(0);
            dirsKeyList.add(1);
            dirsKeyList.add(2);
            dirsKeyList.add(3);
            dirsKeyList.add(6);
            dirsKeyList.add(10);
            paramMap.put("use_dirs_key_list", dirsKeyList);
            paramMap.put("temporary_filepath_prefix", "");

            paramMap.put("device_factory", new ScanSupportFactory());
            paramMap.put("device_update_key", new UpdateKeyList());
            paramMap.put("device_filter", new PrintSupportFilter());
            paramMap.put("use_skip_print_progress_preview", true);

            ArrayList<String> deviceOptionalPreferences = new ArrayList<>();
            deviceOptionalPreferences.add("AllowsSelfSignedCertificate");
            deviceOptionalPreferences.add("ConfirmedSelfSignedCertificate");
            deviceOptionalPreferences.add("RemoteAccessPassword");
            deviceOptionalPreferences.add("AllowsApiForAppolonAvailability");
            deviceOptionalPreferences.add("LastConnectedType");
            deviceOptionalPreferences.add("WebDAVPort");
            deviceOptionalPreferences.add("WifiDirectConnection");
            paramMap.put("optional_device_preference_key", deviceOptionalPreferences);

            // パラメータを設定
            CNMLPrintLibrary.initialize(applicationContext, paramMap);

            CNMLPrintLibrary.setWifiFindMode(CNMLWifiFindModeType.IPV4);

            // 印刷プログレスプレビュー画面を起動しない場合は
            // CNMLPrintLibraryに設定する
            CNMLPrintLibrary.setSkipAllPrintProgressPreviewFlag(true);

            // Device information files are set up only while LibraryState.initialized is false;
            // the flag is set inside the lock, so later passes skip this branch even though
            // terminate and initialize above run on every pass.
            if (!LibraryState.initialized) {
                CNMLPrintLibrary.setupDeviceInformationFiles(applicationContext);
                LibraryState.initialized = true;

                // version_nameの取得
                String versionName = CNMLPrintLibrary.getVersionString();
                // revisionの取得
                String revision = CNMLPrintLibrary.getRevision();
                // Native moduleのABI名の取得
                String abiName = CNMLPrintLibrary.getNativeModuleAbiName();
            }
        }

        // プロキシ設定の初期化
        ProxyUtil.proxyEnabled = false;
        ProxyUtil.overrideHost = "";
        ProxyUtil.overridePort = "";
        ProxyUtil.proxyUser = "";
        ProxyUtil.proxyPassword = "";

        CNMLImageCacheManager.getInstance(new PrintImageCache()).initialize();

        // セッションのインスタンス生成
        final PrintSession session;
        // Checked under the PrintSession class lock so only one session is created; if
        // construction throws, the exception is logged and instance stays null, which then also
        // becomes PrintHelper.session.
        synchronized (PrintSession.class) {
            if (PrintSession.instance == null) {
                try {
                    PrintSession.instance = new PrintSession(MyApplication.getAppContext());
                } catch (Exception e) {
                    CNMLACmnLog.out(e);
                }
            }
            session = PrintSession.instance;
        }

        PrintHelper.session = session;

        try {
            // Empties the store of the current default CookieManager; if the default is null or of
            // another type, the resulting exception is ignored and the fresh manager below
            // replaces it anyway.
            CookieManager manager =  (CookieManager) CookieHandler.getDefault();
            CookieStore store = manager.getCookieStore();
            store.removeAll();  //すべてのクッキーを削除
        } catch(Exception e){
        }

        // Installs a new default CookieManager with its in-memory store and default policy for all
        // later java.net cookie handling.
        CookieHandler.setDefault(new java.net.CookieManager());

        // 製品情報更新時間を設定
        PrintJobState printJobState = PrintJobState.instance;
        // The update timestamp is copied into the shared job state only when a printer is already
        // set; otherwise the previous value stays.
        CNMLDevice printer = printJobState.printer;
        if(printer != null){
            printJobState.updateTimestamp = printer.getAdditionalUpdateTimestampForPrint();
        }


        final AnalyticsLoggerBase preference = new AnalyticsLoggerBase(this, "AppVersion");
        final int currentVersionCode = ServerUrls.getVersionCode();
        final SharedPreferences versionPrefs = preference.preferences;
        final int storedVersionCode = versionPrefs.getInt("key_current_version", -1);

        // In these preferences -1 means the key was never written, so this runs only once: the
        // first install version is the current version code, except that 210000 is stored as -2.
        if (versionPrefs.getInt("key_first_install_version", -1) == -1) {
            int firstInstallVersion = -2;
            if(currentVersionCode != 210000) {
                firstInstallVersion = currentVersionCode;
            }
            preference.put(firstInstallVersion, "key_first_install_version");
        }

        // Same code as stored is a normal launch. Otherwise, e.g. stored 200 and current 210, the
        // launch is flagged as first after update, 200 is saved as previous and 210 as current; on
        // a fresh install stored is -1, so previous becomes -2 and the secure string is left
        // alone.
        if (currentVersionCode == storedVersionCode) {
            preference.put(Boolean.FALSE, "key_first_launch_after_update");
        } else {
            if (storedVersionCode != -1) {
                // バージョンアップであることを記録する
                new SecurePrefs();
                // Reached only on an upgrade from a recorded version, setting the secure
                // "webdavnoninst" value to "0".
                SecurePrefs.putSecureString("webdavnoninst", "0");
            }
            preference.put(Boolean.TRUE, "key_first_launch_after_update");
            preference.put(storedVersionCode == -1 ? -2 : storedVersionCode, "key_previous_version");
            preference.put(currentVersionCode, "key_current_version");
        }

        repository = new AppRepository(this, Dispatchers.getIO());

        // Launches the warm-up continuation in a new scope built from ServiceProvider's builder
        // context plus the Default dispatcher; launch does not block, so onCreate returns while
        // warm-up may still be running.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(kotlin.coroutines.CoroutineContext.Element.DefaultImpls.plus(ServiceProvider.createBuilder(), Dispatchers.getDefault())), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new WarmUpAsyncContinuation(repository, null));
    }

}
