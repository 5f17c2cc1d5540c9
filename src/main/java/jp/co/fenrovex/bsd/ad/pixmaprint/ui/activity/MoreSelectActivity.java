/*
 * Builds and runs the "more" function menu for the selected apparatus. onCreate loads the
 * apparatus, the analytics recorder, the dependencies and a view model. onResume and
 * onConfigurationChanged call updateFunctionList, which decides which entries apply and inflates
 * one row per entry. Most row listeners log analytics and then open a web address through openUrl,
 * launch another installed app by intent, or show an install prompt when that launch throws
 * ActivityNotFoundException. Several listeners first go through navigateToInfraSetup and do their
 * real work in an onProceed callback. The dialog fields are shared with onPause, which dismisses
 * and clears them.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import ac.MoreSelectViewModel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.StoreGuideDialogFragment;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

import mb.ConfigHolder;
import na.Dependencies;
import app.dialog.AlertDialogBuilder;
import md.DialogHelper;
import u3.ApparatusInfo;
import u9.Analytics;
import u9.AnalyticsHelper;
import u9.AnalyticsTracker;
import ka.EventLogger;
import ma.AnalyticsEvent;
import q9.ApparatusLogger;
import qb.ActionLogger;
import dc.LaunchCallback;
import dc.PrinterCapabilities;
import uc.ApparatusRepository;
import uc.InkjetPrinter;
import le.CpbPrinter;
import ia.DependencyBuilder;
import ia.ServiceBuilder;
import ga.ConfigStore;
import ca.PreferenceStore;
import oa.CloudModelEntry;
import pa.ModelFilter;
import d.FilterResult;
import va.WebUrlBuilder;
import util.ViewUtil;

import yb.DismissListener;
import yb.DismissNengajoListener;
import yb.InstallCpbListener;
import yb.InstallCreativeParkListener;
import yb.InstallDiscLabelAppListener;
import yb.InstallNengajoListener;
import yb.ViewModelObserver;

/**
 *  機能選択（その他）画面.
 */
public class MoreSelectActivity extends ToolbarActivity {

    public static final int NONE = 0;

    /**
     * Dismissed if showing and then set to null by dismissAlertDialog during onPause, so a dialog
     * kept here does not stay open on a paused screen.
     */
    public AlertDialog alertDialog;
    /**
     * Built in onCreate by ServiceBuilder. Listeners call record on it with an AnalyticsEvent, so
     * it must be set before any row exists; rows are only added after onCreate has run.
     */
    public ConfigHolder analytics;
    /**
     * Obtained from ViewModelProvider in onCreate. Changes to its pages value go to a
     * ViewModelObserver that holds this activity, with this activity as lifecycle owner.
     */
    public MoreSelectViewModel viewModel;
    /**
     * Built in onCreate. updateFunctionList casts its appConfig to ConfigStore to read the cloud
     * model lists kept in preferences.
     */
    public Dependencies dependencies;
    public DialogHelper dialogHelper;

    /**
     * Both pause dialogs are dismissed if showing and then nulled in onPause, so a later pause
     * finds null and skips them.
     */
    public Dialog pauseDialog;
    public Dialog secondPauseDialog;

    /**
     * Closed and cleared by dismissFunctionDialog when the screen pauses.
     */
    public Dialog functionDialog;

    /**
     * Set in onCreate from ApparatusRepository and read by every listener and by
     * updateFunctionList. Several listeners cast it without a check. Their rows are added only
     * after updateFunctionList has confirmed the matching type, for example InkjetPrinter for the
     * manual and cloud rows.
     */
    public ApparatusInfo apparatus = null;

    /** 取扱説明書リンク */
    public View.OnClickListener howToManualListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The tap is logged through ApparatusLogger and HOW_TO_MANUAL is recorded before any
            // navigation, so both are counted even when no browser opens.
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
            ApparatusLogger.logAction(apparatus, analyticsTracker,
                    "ShowMoreHowToManual", 1);

            analytics.record(AnalyticsEvent.HOW_TO_MANUAL);

            final String osVersion = AnalyticsHelper.getOsVersion();
            // Only spaces are replaced, so the name fits the query string. For example a model
            // name "X Y" is sent as "X%20Y".
            final String deviceModel = apparatus.getModelName().replace(" ", "%20");
            // The cast holds because the HOW_TO_MANUAL row is only added for an InkjetPrinter
            // whose getPdrID is neither null nor empty.
            final String pdr = ((InkjetPrinter)apparatus).getPdrID();
            final String url =
                "http://rs.redirect.example/rd.cgi?FNC=CPIS_MANUAL&CHA=UF&OSV=%s&DEV=%s&RES=%s&CNM_SEP=1"
                        + "&OSV=%s&DEV=%s&CNM_SEP=0&OSV=%s&DEV=%s";

            // The seven %s slots are filled in order: OS version, model and PDR ID for the first
            // segment, then OS version and model for each of the two later segments.
            String openUrl = String.format(url, osVersion, deviceModel, pdr, osVersion, deviceModel, osVersion, deviceModel);
            // openUrl sends an ACTION_VIEW intent and falls back to the browser error dialog if no
            // activity handles it.
            openUrl(MoreSelectActivity.this, openUrl);
        }
    };

    /** クラウドプリントリンク */
    public View.OnClickListener cloudListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The SSE_CLOUD row is only added for an InkjetPrinter, so this cast matches the row.
            final InkjetPrinter printer = (InkjetPrinter)apparatus;
            // navigateToInfraSetup receives request code 3, the code onActivityResult checks
            // before logging InfraGuideOK. The logging, the CLOUD record and the Wi-Fi connect
            // thread all run inside onProceed, so none of them happen unless that callback is
            // invoked.
            navigateToInfraSetup(printer, new ProceedCallback() {
                @Override
                public void onProceed() {
                    ActionLogger.logAction(printer, AnalyticsTracker.getInstance(),
                            "ShowMoreCloud", 1);
                    analytics.record(AnalyticsEvent.CLOUD);
                    // The connect thread is given a WifiConnectCallback bound to this activity and
                    // to the same printer that was passed to the setup step.
                    startWifiConnectThread(printer,
                            new WifiConnectCallback(MoreSelectActivity.this, printer));
                }
            }, 3, true, false);
        }
    };

    /** クラウドプリント紹介リンク */
    public View.OnClickListener cloudIntroductionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Runs from the right-hand icon of the SSE_CLOUD row, which addItemWithSubtitle wires
            // as the secondary listener. Unlike cloudListener it does not pass through
            // navigateToInfraSetup.
            final InkjetPrinter printer = (InkjetPrinter)apparatus;
            final String deviceModel = apparatus.getModelName().replace(" ", "%20");
            // ログ取得
            ActionLogger.logAction(printer, AnalyticsTracker.getInstance(),
                    "ShowMoreCloudIntroduction", 1);

            final String osVersion = AnalyticsHelper.getOsVersion();
            final String url =
                "http://rs.redirect.example/rd2.cgi?FNC=PSO_CLOUD_LAT2_DEV&OSV=%s&DEV=%s";

            // Two slots: the OS version, then the model name with spaces written as %20.
            String openUrl = String.format(url, osVersion, deviceModel);
            openUrl(MoreSelectActivity.this, openUrl);
        }
    };

    /** 会員サービスリンク */
    public View.OnClickListener memberServiceListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            final Analytics analytics = Analytics.getInstance();
            // The event is sent before the type check, so the tap is counted even when the method
            // returns below without opening anything.
            analytics.sendEvent("ShowMoreMemberService", apparatus.getModelName(), 1L);

            // Anything other than an InkjetPrinter, including null, returns here. The
            // MEMBER_SERVICE row is itself only added for an IjCsPrinterExtension with a non-empty
            // PDR ID.
            if (!(apparatus instanceof InkjetPrinter)) {
                return;
            }

            final InkjetPrinter printer = (InkjetPrinter)apparatus;

            final Context context = getApplicationContext();
            // Four slots: the OS version, the model with spaces as %20, the PDR ID, and a country
            // code produced by the anonymous helper object below.
            final String nsdk = String.format(
                "https://rs.redirect.example/rd.cgi?FNC=PPS2_INFO&CHA=CPIS&OSV=%s&DEV=%s&RES=%s&ARA=%s",
                    AnalyticsHelper.getOsVersion(),
                    printer.getModelName().replace(" ", "%20"),
                    printer.getPdrID(),
                    new Object() {
                        // Returns the country of the first configured locale. It uses getLocales
                        // on API 24 (N) and later and the older locale field before that. If
                        // reading the configuration throws NullPointerException, it uses the JVM
                        // default locale's country instead. For example a ja_JP locale yields
                        // "JP".
                        String getLocalizeId() {
                            Configuration config;
                            try {
                                config = context.getResources().getConfiguration();
                            } catch (NullPointerException e) {
                                return Locale.getDefault().getCountry();
                            }
                            Locale locale;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                locale = config.getLocales().get(0);
                            } else {
                                locale = config.locale;
                            }
                            return locale.getCountry();
                        }
                    }.getLocalizeId());

            // The built address and two labels go to openUrlInBrowser from the parent class.
            openUrlInBrowser(nsdk, "MembershipServicePage", "LaunchIkkyu");
        }
    };

    /** 年賀状作成アプリリンク */
    public View.OnClickListener newYearsCardListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any apparatus other than InkjetPrinter, including null, skips navigateToInfraSetup
            // and launches the app at once. An InkjetPrinter waits for onProceed first.
            if (!(apparatus instanceof InkjetPrinter))  {
                launchNengajo(MoreSelectActivity.this);
                return;
            }

            InkjetPrinter printer = (InkjetPrinter)apparatus;
            navigateToInfraSetup(printer, new ProceedCallback() {
                @Override
                public void onProceed() {
                    launchNengajo(MoreSelectActivity.this);
                }
            }, 3, false, false);
        }
    };

    /** Creative Park リンク */
    public View.OnClickListener creativeParkListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The CREATIVE_PARK row requires an InkjetPrinter, so the cast matches the row.
            final InkjetPrinter printer = (InkjetPrinter)apparatus;
            navigateToInfraSetup(printer, new ProceedCallback() {
                @Override
                public void onProceed() {
                    try {
                        final String manual_url = "canonij6://?version=100";
                        Uri uri = Uri.parse(manual_url);
                        // An ACTION_SEND intent carrying a custom-scheme URI. If
                        // launchIntentSafely throws ActivityNotFoundException, the catch below
                        // runs instead of the installed-event logging.
                        Intent i = new Intent(Intent.ACTION_SEND, uri);

                        launchIntentSafely(i, new LaunchCallback(), "LaunchCP");

                        // The installed event is only logged after launchIntentSafely has returned
                        // without throwing.
                        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
                        analyticsTracker.logEvent("ShowMoreCPInstalled",
                                AnalyticsTracker.toCommonParams(printer),
                                1);
                        analyticsTracker.send();
                    } catch (ActivityNotFoundException e) {
                        // The prompt is built first, then the not-installed event is sent, then
                        // the prompt is shown. Yes goes to InstallCreativeParkListener. No has a
                        // null listener, so it only closes the dialog.
                        Dialog dialog = new AlertDialogBuilder(MoreSelectActivity.this)
                                .setTitle(null)
                                .setMessage(getString(R.string.n107_3_install_oip_app_for_func))
                                .setPositiveButton(R.string.n69_28_yes, new InstallCreativeParkListener(MoreSelectActivity.this))
                                .setNegativeButton(R.string.n69_29_no, null)
                                .create();

                        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
                        analyticsTracker.logEvent("ShowMoreCPNotInstalled",
                                AnalyticsTracker.toCommonParams(printer),
                                1);
                        analyticsTracker.send();

                        dialog.show();
                    }

                    // Recorded after both branches, so the installed and the missing cases are
                    // each counted.
                    analytics.record(AnalyticsEvent.CREATIVE_PARK);
                }
            }, 3, false, false);
        }
    };

    /** CDレーベルプリントリンク */
   public View.OnClickListener discLabelPrintListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // DISC_LABEL_PRINT is only shown for an IjCsPrinterExtension, so this cast matches the
            // row.
            final IjCsPrinterExtension printer = (IjCsPrinterExtension)apparatus;

            // Recorded before navigateToInfraSetup, so the tap counts even if onProceed never
            // runs.
            analytics.record(AnalyticsEvent.DISC_LABEL_PRINT);
            navigateToInfraSetup(printer, new ProceedCallback() {
               @Override
               public void onProceed() {
                   boolean isSupportDlp;
                   try {
                       // If the model support check throws CLSS_Exception, the model is treated as
                       // unsupported.
                       isSupportDlp = CLSSUtility.isSupportSupportDlp(apparatus.getModelName());
                   } catch (CLSS_Exception e) {
                       isSupportDlp = false;
                   }

                   PackageManager packageManager = getPackageManager();
                   // A null PackageManager throws RuntimeException here, which ends onProceed
                   // before any app is queried.
                   if (packageManager == null) {
                       throw new RuntimeException();
                   }

                   boolean supportExistConnectionDlp = false;
                   String url = "canonij4://?version=100";
                   Uri uri = Uri.parse(url);
                   Intent appIntent = new Intent(Intent.ACTION_SEND, uri);
                   // queryIntentActivities with MATCH_DEFAULT_ONLY lists the activities that
                   // accept this intent. A non-empty list marks the first app as present.
                   List<?> appList = packageManager.queryIntentActivities(appIntent, PackageManager.MATCH_DEFAULT_ONLY);
                   if (appList.size() > 0) {
                       supportExistConnectionDlp = true;
                   }

                    boolean supportExistEPPE = false;
                    url = "canonijeppeditor://eppeditor?version=133";
                    uri = Uri.parse(url);
                    // appIntent is reassigned to the second scheme's intent. That same object is
                    // the one launched later in the EPPE branch.
                    appIntent = new Intent(Intent.ACTION_SEND, uri);
                    appList = packageManager.queryIntentActivities(appIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (appList.size() > 0) {
                        supportExistEPPE = true;
                    }

                   // サポートしている かつ DLPがインストールされていたら、DLP起動
                   if (isSupportDlp && supportExistConnectionDlp) {
                       try {
                           String dlp_url = "canonij4://?version=100";
                           Uri dlp_uri = Uri.parse(dlp_url);
                           Intent i = new Intent(Intent.ACTION_SEND, dlp_uri);
                           launchIntentSafely(i, new LaunchCallback(), "LaunchDLP");
                           
                           AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
                           analyticsTracker.logEvent("ShowMoreDiscLabelPrintDLPInstalled",
                                   AnalyticsTracker.toCommonParams(apparatus),
                                   1);
                           analyticsTracker.send();

                           return;
                       } catch (ActivityNotFoundException e) {
                           // 起動できなければEPPEを試す
                       }
                   }
                   // EPPEがインストールされていたらEPPE起動
                   if (supportExistEPPE) {
                       try {
                           launchIntentSafely(appIntent, new LaunchCallback(), "LaunchEPPE");
                           
                           AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
                           analyticsTracker.logEvent("ShowMoreDiscLabelPrintEPPEditorInstalled",
                                   AnalyticsTracker.toCommonParams(apparatus),
                                   1);
                           analyticsTracker.send();

                           return;
                       } catch (ActivityNotFoundException e) {
                           // 起動できなければインストール促進ポップアップへ
                       }
                   }

                   // いずれも起動できなかったら、ディスクレーベルプリントアプリインストール促進ポップアップを表示
                   Dialog dialog = new AlertDialogBuilder(MoreSelectActivity.this)
                           .setTitle(null)
                           .setMessage(getString(R.string.n107_3_install_oip_app_for_func))
                           .setPositiveButton(R.string.n69_28_yes, new InstallDiscLabelAppListener(MoreSelectActivity.this))
                           .setNegativeButton(R.string.n69_29_no, new DismissListener(MoreSelectActivity.this))
                           .create();
                   
                   AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
                   analyticsTracker.logEvent("ShowMoreDiscLabelPrintNotInstalled",
                           AnalyticsTracker.toCommonParams(apparatus),
                           1);
                   analyticsTracker.send();

                   dialog.show();
               }
            }, 3, false, false);
        }
    };

    /** ポスターアーティストのリンククリック時のリスナ */
    public final View.OnClickListener posterArtistListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Analytics analytics = Analytics.getInstance();
            // The event is sent before building the address, so it is counted even when the try
            // block below fails.
            analytics.sendEvent("ShowMorePosterArtistWeb", apparatus.getModelName(), 1L);

            try {
                // WebUrlBuilder derives the address from the apparatus. The PA_WEB row is only
                // shown when the model is in the filtered poster artist model list.
                String url = new WebUrlBuilder(apparatus).url;
                // Any exception from building or opening the address is ignored, so the tap then
                // shows nothing.
                openUrl(MoreSelectActivity.this, url);
            } catch (Exception e) {
                // do nothing
            }
        }
    };

    /** アプリコットクリック時のリスナ */
    public View.OnClickListener apricotListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The APRICOT event is recorded before the installed check, so both outcomes are
            // counted.
            analytics.record(AnalyticsEvent.APRICOT);

            PackageManager pm = getPackageManager();
            // Presence is checked by resolving an ACTION_VIEW intent for the custom scheme. The
            // same intent is launched when at least one activity matches.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("canonijrpphotoservice://"));
            List<ResolveInfo> list = pm.queryIntentActivities(
                    intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() != 0) {
                // アプリコットがインストールされている場合
                    launchIntentSafely(intent, new LaunchCallback(), "LaunchApricot");

                    AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
                    ApparatusLogger.logAction(apparatus, analyticsTracker,
                            "ShowMoreApricotInstalled", 1);

                } else {
                    // アプリコットがインストールされていない場合

                    AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
                    ApparatusLogger.logAction(apparatus, analyticsTracker,
                            "ShowMoreApricotNotInstalled", 1);

                    // アプリインストールを促すダイアログを表示する
                    FragmentManager manager = getSupportFragmentManager();
                    // When no activity matches, a StoreGuideDialogFragment is shown through the
                    // support FragmentManager under the tag store_guide_dialog, with
                    // key_args_app_id set to 1 in its arguments.
                    final StoreGuideDialogFragment dialogFragment = new StoreGuideDialogFragment();

                    // アプリコットの場合
                    Bundle args = new Bundle();
                    args.putInt("key_args_app_id", 1);
                    dialogFragment.setArguments(args);

                    dialogFragment.show(manager,
                            "store_guide_dialog");
                }
        }
    };

    /** Atelierクリック時のリスナ */
    public View.OnClickListener atelierListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The ATELIER row needs an IjCsPrinterExtension, so the cast matches the row.
            final IjCsPrinterExtension printer = (IjCsPrinterExtension)apparatus;
            analytics.record(AnalyticsEvent.ATELIER);

            // This is the only navigateToInfraSetup call in this class whose last flag is true;
            // the other calls pass false there.
            navigateToInfraSetup(printer, new ProceedCallback() {
                @Override
                public void onProceed() {

                    final PackageManager pm = getPackageManager();
                    try {
                        // ATELIERをインストール済みの場合、PackageInfoを取得する。
                        PackageInfo packageInfo = pm.getPackageInfo(
                                "jp.co.fenrovex.bsd.ad.pixusatelier",
                                PackageManager.GET_ACTIVITIES);

                        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
                        analyticsTracker.logEvent("ShowMoreAtelierInstalled",
                                AnalyticsTracker.toCommonParams(apparatus),
                                1);
                        analyticsTracker.send();

                        Intent atelierTargetIntent =
                                new Intent();
                        // Targets an explicit activity by package and class name instead of
                        // resolving an action.
                        atelierTargetIntent.setClassName("jp.co.fenrovex.bsd.ad.pixusatelier",
                                "jp.co.fenrovex.bsd.ad.pixusatelier.EulaActivity");
                        // nRet starts at -1. If getAtelierRequestVersionInfo throws
                        // CLSS_Exception, nRet keeps -1 and the final else returns without
                        // launching or showing anything.
                        int nRet = -1;
                        try {
                            nRet = CLSSUtility.getAtelierRequestVersionInfo(printer.getModelName(),
                                    Integer.valueOf(((IjCsPrinterExtension)apparatus).getPdrID()));
                        } catch (CLSS_Exception e) {
                            e.toString();
                        }

                        // Each level maps to a minimum app version that is also sent as an extra.
                        // Level 0 has no minimum and sends 100. Levels 1, 2 and 3 need versionCode
                        // of at least 130, 140 and 150 and send that number. For example, level 2
                        // with an installed versionCode of 135 fails 135 < 140, so the install
                        // dialog appears and nothing launches; with 145 the extra is 140.
                        if (nRet == 0) {
                            atelierTargetIntent.putExtra("params.ATELIER_REQUEST_VERSION", 100);
                        } else if (nRet == 1) {
                            if (packageInfo.versionCode < 130) {
                                showAtelierInstallDialog(MoreSelectActivity.this);
                                return;
                            }
                            atelierTargetIntent.putExtra("params.ATELIER_REQUEST_VERSION", 130);
                        } else if (nRet == 2) {
                            if (packageInfo.versionCode < 140) {
                                showAtelierInstallDialog(MoreSelectActivity.this);
                                return;
                            }
                            atelierTargetIntent.putExtra("params.ATELIER_REQUEST_VERSION", 140);
                        } else if (nRet == 3) {
                            if (packageInfo.versionCode < 150) {
                                showAtelierInstallDialog(MoreSelectActivity.this);
                                return;
                            }
                            atelierTargetIntent.putExtra("params.ATELIER_REQUEST_VERSION", 150);
                        } else {
                            // Any other level, including the initial -1, returns with no launch
                            // and no dialog.
                            return;
                        }

                        // An ActivityNotFoundException at launch is caught and has no visible
                        // effect.
                        try {
                            launchIntentSafely(atelierTargetIntent,
                                    new LaunchCallback(), "LaunchAtelier");
                        } catch (ActivityNotFoundException e) {
                            e.toString();
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        // 未インストール
                        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
                        // Not installed: this event is logged and then the store prompt from
                        // showAtelierInstallDialog is shown.
                        analyticsTracker.logEvent("ShowMoreAtelierNotInstalled",
                                AnalyticsTracker.toCommonParams(apparatus),
                                1);
                        analyticsTracker.send();

                        showAtelierInstallDialog(MoreSelectActivity.this);
                    }
                }
            }, 3, false, true);
        }
    };

    /** FAQマニュアルリンク */
    public View.OnClickListener faqListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
            // The tap is logged and FAQ is recorded before the address is built, whatever
            // apparatus is selected.
            ApparatusLogger.logAction(apparatus, analyticsTracker,
                    "ShowMoreWebManual", 1);

            analytics.record(AnalyticsEvent.FAQ);

            final String osVersion = AnalyticsHelper.getOsVersion();
            String url = null;
            // Only an InkjetPrinter provides a model and PDR ID. Anything else, including null,
            // fills all seven slots with Unknown, so the FAQ row works without a printer.
            if(apparatus instanceof InkjetPrinter) {
                // InkjetPrinterの場合
                InkjetPrinter printer = (InkjetPrinter)apparatus;
                final String deviceModelName = printer.getModelName().replace(" ", "%20");
                final String pdrID = printer.getPdrID();
                // In a format string %% produces a literal %, so %%2F becomes %2F and the nested
                // path stays percent-encoded in the final address. The seven %s slots take OS
                // version, model and PDR ID, then OS version and model twice.
                final String format =
                    "http://rs.redirect.example/rd.cgi?FNC=PPS2_FAQ&OSV=%s&DEV=%s&RES=%s&CNM_SEP=1"
                    + "&OSV=%s&DEV=%s&CTN=PTL%%2Fifportal.php%%3Fid%%3Dcpis-faq-us&CNM_SEP=0"
                    + "&OSV=%s&DEV=%s&CTN=PTL%%2Fifportal.php%%3Fid%%3Dcpis-faq";
                url = String.format(format, osVersion, deviceModelName, pdrID, osVersion, deviceModelName, osVersion, deviceModelName);
            } else {
                // プリンター未選択の場合
                final String unknown = "Unknown";
                final String format =
                    "http://rs.redirect.example/rd.cgi?FNC=PPS2_FAQ&OSV=%s&DEV=%s&RES=%s&CNM_SEP=1"
                    + "&OSV=%s&DEV=%s&CTN=PTL%%2Fifportal.php%%3Fid%%3Dcpis-faq-us&CNM_SEP=0"
                    + "&OSV=%s&DEV=%s&CTN=PTL%%2Fifportal.php%%3Fid%%3Dcpis-faq";
                url = String.format(format, osVersion, unknown, unknown, osVersion, unknown, osVersion, unknown);
            }

            // This listener builds its own intent and error dialog instead of calling openUrl,
            // with the same message and the same single OK button.
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            try {
                launchIntentSafely(i, new LaunchCallback(), "LaunchBrowser");
            } catch (ActivityNotFoundException e) {
                new AlertDialogBuilder(MoreSelectActivity.this)
                    .setMessage(R.string.n22_21_msg_cant_open_web_browser)
                    .setPositiveButton(R.string.n7_18_ok, null)
                    .show();
            }
        }
    };

    /** Print Business Appリンク */
    public final View.OnClickListener printBusinessListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // An explicit component by package and class name. If launchIntentSafely throws
                // ActivityNotFoundException, the catch shows the install prompt.
                Intent i = new Intent();

                i.setClassName("jp.co.fenrovex.oip.android.opal",
                        "jp.co.fenrovex.oip.android.opal.ui.activity.MainActivity");
                launchIntentSafely(i, new LaunchCallback(), "LaunchCPB");

                // The event label is the default CNMLDevice's model name, or an empty string when
                // there is no device or no name. This row does not use the apparatus field.
                CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
                String cnmlName = "";
                if (device != null && device.getModelName() != null) {
                    cnmlName = device.getModelName();
                }
                Analytics.getInstance().sendEvent("ShowMoreCPBInstalled", cnmlName, 1L);
            } catch (ActivityNotFoundException e) {
                // Yes uses InstallCpbListener. No has a null listener and only closes the dialog.
                Dialog dialog = new AlertDialogBuilder(MoreSelectActivity.this)
                        .setTitle(null)
                        .setMessage(getString(R.string.n107_3_install_oip_app_for_func))
                        .setPositiveButton(R.string.n69_28_yes, new InstallCpbListener(MoreSelectActivity.this))
                        .setNegativeButton(R.string.n69_29_no, null)
                        .create();

                CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
                String cnmlName = "";
                if (device != null && device.getModelName() != null) {
                    cnmlName = device.getModelName();
                }
                Analytics.getInstance().sendEvent("ShowMoreCPBNotInstalled", cnmlName, 1L);

                dialog.show();
            }
        }
    };

    /** Print Business Appヘルプリンク */
    public final View.OnClickListener printBusinessHelpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs from the right-hand icon of the CPB row and opens the address held in a string
            // resource.
            ViewUtil.openUrlResource(MoreSelectActivity.this, R.string.Common_AppHelpSiteUrl);
        }
    };

    /**
     * onCreate.
     *
     * @param savedInstanceState 保存状態
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded first because the listeners, onActivityResult and updateFunctionList all read
        // this field.
        apparatus = new ApparatusRepository(this).build();

        // analytics初期化
        analytics = new ServiceBuilder(getApplication()).build();

        // 依存オブジェクト初期化
        dependencies = new DependencyBuilder(getApplication()).build();

        // viewmodel
        viewModel = new ViewModelProvider(this).get(MoreSelectViewModel.class);
        // The observer is attached before the layout is set.
        viewModel.pages.observe(this, new ViewModelObserver(this));

        // Rows are not filled here. onResume calls updateFunctionList after onCreate returns.
        setContentView(R.layout.activity_more_select);

        // ツールバーの設定
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n65_13_more);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Analytics追加
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
                ApparatusLogger.logAction(apparatus, analyticsTracker, "InfraGuideOK", 1);
            }
        }
    }

    /**
     * onConfigurationChanged.
     *
     * @param newConfig the new Configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 画面の再描画
        setContentView(R.layout.activity_more_select);

        // ツールバーの設定
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n65_13_more);
        setSupportActionBar(toolbar);

        updateFunctionList();
    }

    /**
     *  onPause.
     * 表示中のダイアログをクローズする
     */
    @Override
    public void onPause() {
        super.onPause();

        // ダイアログクローズ
        dismissAlertDialog();
        dismissFunctionDialog();

        if (this.pauseDialog != null) {
            if (this.pauseDialog.isShowing()) {
                this.pauseDialog.dismiss();
            }
            this.pauseDialog = null;
        }

        if (this.secondPauseDialog != null) {
            if (this.secondPauseDialog.isShowing()) {
                this.secondPauseDialog.dismiss();
            }
            this.secondPauseDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // 通信状態が切断状態に変化した場合に画面を閉じる処理.
        if (isConnectionChanged()) {
            finish();
        }

        // 画面更新
        updateFunctionList();

        // Analytics
        String key = "SubMenu";
        // The same screen key is sent to both Analytics and EventLogger.
        Analytics.sendScreen(key);
        EventLogger.logScreen(key);
    }

    /**
     * Static, taking the activity explicitly so that launchNengajo-style helpers and listeners
     * share it. Opens the address with ACTION_VIEW through launchIntentSafely and shows
     * showBrowserErrorDialog on ActivityNotFoundException.
     */
    public static void openUrl(MoreSelectActivity activity, String openUrl) {
        Uri uri = Uri.parse(openUrl);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.launchIntentSafely(i, new LaunchCallback(), "LaunchBrowser");
        } catch (ActivityNotFoundException e) {
            showBrowserErrorDialog(activity);
        }
    }

    /**
     * Launches the app by a custom action string. The installed or not-installed event is logged
     * with the activity's apparatus. On ActivityNotFoundException an install prompt is built whose
     * Yes and No use InstallNengajoListener and DismissNengajoListener, and it is shown after the
     * event is sent.
     */
    public static void launchNengajo(MoreSelectActivity activity) {
        try {
            Intent intent = new Intent("jp.co.fenrovex_mj.pixushagaki.VIEW");
            activity.launchIntentSafely(intent, new LaunchCallback(), "LaunchNenga");

            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
            analyticsTracker.logEvent("ShowMoreNengajoInstalled",
                    AnalyticsTracker.toCommonParams(activity.apparatus),
                    1);
            analyticsTracker.send();
        } catch (ActivityNotFoundException e) {
            Dialog dialog = new AlertDialogBuilder(activity)
                    .setTitle(null)
                    .setMessage(activity.getString(R.string.n107_3_install_oip_app_for_func))
                    .setPositiveButton(R.string.n69_28_yes, new InstallNengajoListener(activity))
                    .setNegativeButton(R.string.n69_29_no, new DismissNengajoListener(activity))
                    .create();

            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
            analyticsTracker.logEvent("ShowMoreNengajoNotInstalled",
                    AnalyticsTracker.toCommonParams(activity.apparatus),
                    1);
            analyticsTracker.send();

            dialog.show();
        }
    }

    /**
     * A one-button message. The null listener means OK only closes it. Any Context is accepted.
     */
    public static void showBrowserErrorDialog(Context context) {
        new AlertDialogBuilder(context)
            .setMessage(R.string.n22_21_msg_cant_open_web_browser)
            .setPositiveButton(R.string.n7_18_ok, null)
            .show();
    }

    /**
     * Yes opens the store entry through launchIntentSafely, which needs context to be a
     * ToolbarActivity because of the cast. If no activity handles that intent, the browser error
     * dialog appears. No has an empty handler, so only the default dismiss happens.
     */
    public static void showAtelierInstallDialog(Context context) {
        new AlertDialogBuilder(context)
                .setTitle(null)
                .setMessage(context.getString(R.string.n107_3_install_oip_app_for_func))
                .setPositiveButton(R.string.n69_28_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=jp.co.fenrovex.bsd.ad.pixusatelier"));
                            ((ToolbarActivity)context).launchIntentSafely(i, new LaunchCallback(), "LaunchAtelier");
                        } catch (ActivityNotFoundException e) {
                          showBrowserErrorDialog(context);
                        }
                    }
                })
                .setNegativeButton(R.string.n69_29_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create().show();
    }

    /**
     * Works in two passes. First it decides visibility for each entry in an ordered map. Then it
     * clears the layout and adds one row per true entry. Because the map keeps insertion order,
     * the order of the puts is the on-screen order. Visibility depends on the apparatus type and
     * fields, the API level, the month, cloud model lists in preferences, native support checks
     * and installed packages.
     */
    public final void updateFunctionList() {
        ApparatusInfo apparatusInfo = this.apparatus;
        Dependencies dep = this.dependencies;

        // LinkedHashMap keeps insertion order; a plain HashMap would reorder the rows.
        LinkedHashMap<String, Boolean> map = new LinkedHashMap<>();
        boolean inkjetPrinter = apparatusInfo instanceof InkjetPrinter;
        // The manual needs web manual support and a PDR ID that is neither null nor empty.
        map.put("HOW_TO_MANUAL",
                inkjetPrinter
                && ((InkjetPrinter)apparatusInfo).getWebManualSupport()
                && ((InkjetPrinter)apparatusInfo).getPdrID() != null
                && !"".equals(((InkjetPrinter)apparatusInfo).getPdrID()));
        map.put("SSE_CLOUD", inkjetPrinter);
        // Nested conditional: anything that is not an IjCsPrinterExtension gives FALSE. Otherwise
        // a null or empty PDR ID gives FALSE and any other value gives TRUE.
        map.put("MEMBER_SERVICE",
                !(apparatusInfo instanceof IjCsPrinterExtension) ? Boolean.FALSE :
                        ((InkjetPrinter)apparatusInfo).getPdrID() == null
                        || "".equals(((InkjetPrinter)apparatusInfo).getPdrID()) ? Boolean.FALSE : Boolean.TRUE);
        boolean newYearsCardApp = false;
        // All must hold: API 24 or later, an IjCsPrinterExtension, a PDR ID equal to "1", a print
        // size list containing 16, and a month of November, December or January. An exception from
        // getPdrID counts as null and hides the entry.
        if (Build.VERSION.SDK_INT >= 24
                && apparatusInfo instanceof IjCsPrinterExtension) {
            IjCsPrinterExtension extension = (IjCsPrinterExtension)apparatusInfo;
            String pdrID;
            try {
                pdrID = extension.getPdrID();
            } catch (Exception e) {
                pdrID = null;
            }
            if ("1".equals(pdrID)) {
                List<Integer> ppsList = extension.getAvailablePrintSizeSettings();
                if (ppsList != null && ppsList.contains(16)) {
                    Calendar date = Calendar.getInstance();
                    // Calendar.MONTH is zero-based, hence the +1. In December get returns 11,
                    // month becomes 12, and the entry is shown.
                    final int month = date.get(java.util.Calendar.MONTH) + 1;
                    // 11月～1月のみ表示
                    if (month == 1 || month == 11 || month == 12) {
                        newYearsCardApp = true;
                    }
                }
            }
        }

        map.put("NEW_YEARS_CARD_APP", newYearsCardApp);

        boolean appearCP = false;
        if (inkjetPrinter) {
            final String CP_UNSUPPORTED_REGION = "CN";
            final String CP_CPIS_PRINTING_SERVICE_CN = "7";
            ArrayList<String> cnKeyList = new ArrayList<>(Arrays.asList(CP_CPIS_PRINTING_SERVICE_CN));
            ArrayList<String> cnValueList = new ArrayList<>(Arrays.asList(CP_UNSUPPORTED_REGION));
            // Only an InkjetPrinter that AnalyticsHelper.isExcluded rejects for the given key and
            // value lists can show this entry.
            final boolean isExcluded = AnalyticsHelper.isExcluded(apparatusInfo, cnKeyList, cnValueList);
            if (!isExcluded) {
                final String modelName = apparatusInfo.getModelName();
                ConfigStore store = (ConfigStore) dep.appConfig;
                // The min-version set stores numbers as strings. For each number N, the models are
                // read from the key ending in N; for example, element "120" reads
                // app_info_cloud_cp_support_models_120. Each element must parse as an int and have
                // a matching model set. A missing min-version set leaves the list empty.
                Set<String> set = store.preferenceStore.preferences.getStringSet("app_info_cloud_cp_min_version_code", null);
                ArrayList<CloudModelEntry> cloudmodels = new ArrayList<>();
                if (set != null) {
                    for (String element : set) {
                        int number = Integer.parseInt(element);
                        PreferenceStore prefs = store.preferenceStore;
                        Set<String> supportModels = prefs.getStringSet("app_info_cloud_cp_support_models_" + number, null);
                        ArrayList<String> models = new ArrayList<>(supportModels);
                        cloudmodels.add(new CloudModelEntry(number, models));
                    }
                }
                // When filtering yields no models, the decision falls back to
                // CLSSUtility.isSupportCreativePark, where a CLSS_Exception means no. Otherwise
                // the model name must appear in the filtered list.
                FilterResult result = ModelFilter.filterModels(cloudmodels);
                List<?> filtered = (List<?>) result.models;
                if (filtered.isEmpty()) {
                    try {
                        appearCP = CLSSUtility.isSupportCreativePark(apparatusInfo.getModelName());
                    } catch (CLSS_Exception e) {
                        appearCP = false;
                    }
                } else {
                    appearCP = filtered.contains(modelName);
                }
                // A supported model is hidden again when requiresRegistration is true, unless it
                // is an IjCsPrinterExtension with isEasyRegistration.
                if (appearCP) {
                    InkjetPrinter printer = (InkjetPrinter)apparatusInfo;
                    if (PrinterCapabilities.requiresRegistration(printer)) {
                        if (!(apparatusInfo instanceof IjCsPrinterExtension)
                                || !((IjCsPrinterExtension)apparatusInfo).isEasyRegistration()) {
                            appearCP = false;
                        }
                    }
                }
            }
        }

        map.put("CREATIVE_PARK", appearCP);
        // Disc label print needs an IjCsPrinterExtension that supports it, and either no
        // registration requirement or easy registration, the same rule the creative park entry
        // applies.
        map.put("DISC_LABEL_PRINT",
                (apparatusInfo instanceof IjCsPrinterExtension)
                        && ((IjCsPrinterExtension) apparatusInfo).getSupportDiscLabelPrint()
                        && (!PrinterCapabilities.requiresRegistration((InkjetPrinter)apparatusInfo)
                        || ((IjCsPrinterExtension)apparatusInfo).isEasyRegistration()));

        boolean appearPaWeb = false;
        // Poster artist web needs a non-null apparatus that is not excluded by the same key and
        // value as the creative park check, and whose model is in the filtered paweb list. There
        // is no native fallback here, so an empty filtered list hides the entry.
        if (apparatusInfo != null) {
            final boolean isExcluded = AnalyticsHelper.isExcluded(apparatusInfo,
                    Collections.singletonList("7"), Collections.singletonList("CN"));
            if (!isExcluded) {
                final String modelName = apparatusInfo.getModelName();
                ConfigStore store = (ConfigStore) dep.appConfig;
                Set<String> set = store.preferenceStore.preferences.getStringSet("app_info_cloud_paweb_min_version_code", null);
                ArrayList<CloudModelEntry> cloudmodels = new ArrayList<>();
                if (set != null) {
                    for (String element : set) {
                        int number = Integer.parseInt(element);
                        PreferenceStore prefs = store.preferenceStore;
                        Set<String> supportModels = prefs.getStringSet("app_info_cloud_paweb_support_models_" + number, null);
                        ArrayList<String> models = new ArrayList<>(supportModels);
                        cloudmodels.add(new CloudModelEntry(number, models));
                    }
                }
                FilterResult result = ModelFilter.filterModels(cloudmodels);
                List<?> list = (List<?>) result.models;
                appearPaWeb = list.contains(modelName);
            }
        }
        map.put("PA_WEB", appearPaWeb);

        // Calling equals on the literal means a null PDR ID gives false instead of throwing.
        map.put("APRICOT",
                (apparatusInfo instanceof IjCsPrinterExtension)
                        &&  "1".equals(((IjCsPrinterExtension)apparatusInfo).getPdrID()));

        boolean appearAtelier = false;
        if (apparatusInfo instanceof IjCsPrinterExtension) {
            // Integer.valueOf throws NumberFormatException for a null or non-numeric PDR ID, and
            // that case is caught the same way as CLSS_Exception.
            try {
                appearAtelier = CLSSUtility.isSupportAtelier(apparatusInfo.getModelName(),
                        Integer.valueOf(((IjCsPrinterExtension)apparatusInfo).getPdrID()));
            } catch (CLSS_Exception e) {
                appearAtelier = false;
            } catch (NumberFormatException e) {
                appearAtelier = false;
            }

            // Atelier本体の有無
            final PackageManager pm = MyApplication.getInstance().getPackageManager();
            final Intent atelierTargetIntent = new Intent();
            atelierTargetIntent.setClassName("jp.co.fenrovex.bsd.ad.pixusatelier",
                    "jp.co.fenrovex.bsd.ad.pixusatelier.EulaActivity");
            boolean atelierInstalled =
                    pm.queryIntentActivities(atelierTargetIntent,
                            PackageManager.MATCH_DEFAULT_ONLY).size() != 0;

            // Atelier対応機かつAtelierアプリがインストール済み
            appearAtelier = appearAtelier && atelierInstalled;
        }
        map.put("ATELIER", appearAtelier);
        // CPB depends only on the apparatus being a CpbPrinter, and FAQ is always shown.
        map.put("CPB", apparatusInfo instanceof CpbPrinter);
        map.put("FAQ_MANUAL", true);

        LinearLayout layout = findViewById(R.id.functions_root_layout);
        // The layout is cleared first, so repeated calls from onResume and onConfigurationChanged
        // do not duplicate rows.
        layout.removeAllViews();

        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
            if (entry.getValue()) {
                String raw = entry.getKey();
                // Each true key maps to exactly one icon, title and listener set.
                switch (raw) {
                    case "HOW_TO_MANUAL":
                        addItem(layout, R.drawable.vid0004_menuicon_util, R.string.n65_12_how_to_use_printer, R.drawable.vid0004_actionicon_outapp, howToManualListener, null);
                        break;
                    case "SSE_CLOUD":
                        // The cloud row gets cloudIntroductionListener as its secondary listener,
                        // which addItemWithSubtitle attaches to the right-hand icon.
                        addItemWithSubtitle(layout, R.drawable.vid0004_menuicon_cloud, R.string.n51_2_submenu_ijcloudonline,
                                R.string.n51_2_submenu_ijcloudonline_subtitle, R.drawable.btn_explain_selector, cloudListener,
                                cloudIntroductionListener);
                        break;
                    case "MEMBER_SERVICE":
                        // Rereads the apparatus field. The map only sets MEMBER_SERVICE true for
                        // an IjCsPrinterExtension, so this throw fires only if the two disagree.
                        ApparatusInfo info = apparatus;
                        if (!(info instanceof IjCsPrinterExtension)) {
                            throw new IllegalStateException("Illegal printer state.");
                        }
                        String pdrID = ((IjCsPrinterExtension)info).getPdrID();
                        int rscId = R.string.n65_15_membership_service;
                        // A PDR ID of "3" or "B" selects a different title resource. Any other
                        // value keeps the membership title.
                        if ("3".equals(pdrID)) {
                            rscId = R.string.subscription_service;
                        } else if ("B".equals(pdrID)) {
                            rscId = R.string.auto_replenishment_service;
                        }
                        addItem(layout, R.drawable.vid0004_menuicon_service, rscId, R.drawable.vid0004_actionicon_outapp,
                                memberServiceListener, null);
                        break;
                    case "NEW_YEARS_CARD_APP":
                        addItem(layout, R.drawable.vid0004_menuicon_nengajo, R.string.n101_8_nengajo_print_title,
                                R.drawable.vid0004_actionicon_outapp, newYearsCardListener, null);
                        break;
                    case "CREATIVE_PARK":
                        addItemWithSubtitle(layout, R.drawable.vid0004_menuicon_cp, R.string.n65_14_creativepark,
                                R.string.n65_14_creativepark_subtitle, R.drawable.vid0004_actionicon_outapp, creativeParkListener, null);
                        break;
                    case "DISC_LABEL_PRINT":
                        addItem(layout, R.drawable.vid0004_menuicon_disclabel, R.string.n65_5_dvd_print_title,
                                R.drawable.vid0004_actionicon_outapp, discLabelPrintListener, null);
                        break;
                    case "PA_WEB":
                        addItemWithSubtitle(layout, R.drawable.vid0004_menuicon_posterartist, R.string.poster_artist_title,
                                R.string.poster_artist_subtitle, R.drawable.vid0004_actionicon_outapp, posterArtistListener, null);
                        break;
                    case "APRICOT":
                        addItemWithSubtitle(layout, R.drawable.vid0004_menuicon_apricot, R.string.n65_6_apricot,
                                R.string.n65_6_apricot_title_jp, R.drawable.vid0004_actionicon_outapp, apricotListener, null);
                        break;
                    case "ATELIER":
                        addItem(layout, R.drawable.vid0004_menuicon_atelier, R.string.n100_4_app_name_full_atelier,
                                R.drawable.vid0004_actionicon_outapp, atelierListener, null);
                        break;
                    case "CPB":
                        addItemWithSubtitle(layout, R.drawable.vid0004_menuicon_cpb, R.string.n285_12_get_canon_print_buisiness,
                                R.string.n285_13_explain_canon_print_buisiness, R.drawable.btn_explain_selector, printBusinessListener,
                                printBusinessHelpListener);
                        break;
                    case "FAQ_MANUAL":
                        addItem(layout, R.drawable.vid0004_menuicon_faq, R.string.n65_4_faq_title,
                                R.drawable.vid0004_actionicon_outapp, faqListener, null);
                        break;
                    default:
                        // A key put into the map without a matching case throws here, so adding an
                        // entry needs both a put above and a case in this switch.
                        throw new IllegalStateException("Illegal function state.");
                }
            }
        }
    }

    /**
     * Inflates one row, fills its icon and title, and hides the right-hand icon for a negative
     * resource id. The click listener is set on the item_background view, not on the row root, so
     * taps are handled by that child view.
     */
    public final void addItem(LinearLayout root, int iconResource, int textResource, int rightIconResource, View.OnClickListener listener, View.OnClickListener secondaryListener) {
        // Inflated with no parent, so the root element's layout attributes are not applied and the
        // row gets default parameters from addView.
        ConstraintLayout item = (ConstraintLayout)getLayoutInflater().inflate(R.layout.function_item_more, null);
        ImageView iconView = item.findViewById(R.id.icon);
        if (iconView != null) {
            iconView.setImageResource(iconResource);
        }
        TextView textView = item.findViewById(R.id.text);
        if (textView != null) {
            textView.setText(textResource);
        }
        ImageView rightIconView = item.findViewById(R.id.icon_right);
        if (rightIconView != null) {
            // A negative id hides the icon. Every call in this class passes a drawable resource,
            // so the icon is shown.
            if (rightIconResource < 0) {
                rightIconView.setVisibility(View.GONE);
            } else {
                rightIconView.setVisibility(View.VISIBLE);
                rightIconView.setImageResource(rightIconResource);
            }
        }
        View background = item.findViewById(R.id.item_background);
        background.setOnClickListener(listener);
        root.addView(item);
        item.setEnabled(true);
    }

    /**
     * Same steps as addItem, using the subtitle layout and also setting the subtitle text. When
     * secondaryListener is non-null it goes on the right-hand icon, so tapping that icon runs a
     * different action from tapping the row.
     */
    public final void addItemWithSubtitle(LinearLayout root, int iconResource, int textResource, int subtextResource, int rightIconResource, View.OnClickListener listener, View.OnClickListener secondaryListener) {
        ConstraintLayout item = (ConstraintLayout)getLayoutInflater().inflate(R.layout.function_item_more_with_subtitle, null);
        ImageView iconView = item.findViewById(R.id.icon);
        if (iconView != null) {
            iconView.setImageResource(iconResource);
        }
        TextView textView = item.findViewById(R.id.mainText);
        if (textView != null) {
            textView.setText(textResource);
        }
        TextView subTextView = item.findViewById(R.id.subText);
        if (subTextView != null) {
            subTextView.setText(subtextResource);
        }
        ImageView rightIconView = item.findViewById(R.id.icon_right);
        if (rightIconView != null) {
            if (rightIconResource < 0) {
                rightIconView.setVisibility(View.GONE);
            } else {
                rightIconView.setVisibility(View.VISIBLE);
                rightIconView.setImageResource(rightIconResource);
                // Only a visible right icon can get the secondary listener. A negative icon id
                // leaves it hidden and without a listener.
                if (secondaryListener != null) {
                    rightIconView.setOnClickListener(secondaryListener);
                }
            }
        }
        View background = item.findViewById(R.id.item_background);
        background.setOnClickListener(listener);
        root.addView(item);
        item.setEnabled(true);
    }

    public void dismissFunctionDialog() {
        // An early return on null lets onPause call this whether or not a dialog was ever stored.
        if (functionDialog == null) {
            return;
        }

        if (functionDialog.isShowing()) {
            functionDialog.dismiss();
        }

        // Cleared even when the dialog was not showing, so a later call returns at the null check.
        functionDialog = null;
    }

    public void dismissAlertDialog() {
        // An early return on null lets onPause call this even when no alert was stored.
        if (alertDialog == null) {
            return;
        }

        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        // Cleared after any dismiss, so a second call does nothing.
        alertDialog = null;
    }
}
