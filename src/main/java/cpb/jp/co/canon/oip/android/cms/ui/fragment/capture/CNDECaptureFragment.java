/*
 * Launches an outside camera app to take one photo, then passes the photo and a target PDF path to
 * the trapezoid-revise screen. onActivityCreated reads any PDF path it was given, clears working
 * files and lists the camera activities of other apps. It then either starts the only one or shows
 * a chooser dialog whose listener calls startCaptureApp. startCaptureApp reserves a JPEG path,
 * stores it in captureSession.file and starts the camera with request code 100, and
 * onActivityResult reads that same file back. The mClickedFlg flag, shared with onBackKey,
 * closeCapture and the dialog listener, makes back presses do nothing while a launch or result is
 * pending.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.AnalyticsLogger;
import j8.AppContextHolder;
import analytics.Analytics;
import prefs.AppPrefsStore;
import app.printer.select.ResolveInfoAdapter;
import app.printer.select.FileHolder;
import app.capture.ReviseBundle;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;
import dialoglistener.BaseDialogListener;
import feature.FeatureUtil;
import l7.ScreenRouter;
import toast.ToastUtil;
import util.ViewUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * The Fragment class of Capture Select screen.
 *
 */
public class CNDECaptureFragment extends CNDEBaseFragment {
    /***********************************************************************
     * Constants
     ***********************************************************************/
    /**
     * Index of the default Activity.
     */
    public static final int DEFAULT_INDEX = 0x0;

    /***********************************************************************
     * Field
     ***********************************************************************/
    /** CaptureSession object. */
    public FileHolder captureSession = null;
    /** Save PDF Path. */
    public String pdfPath = null;

    /***********************************************************************
     * Override method
     ***********************************************************************/
    /**
     * Initialize self fragment.<br>
     * Create CaptureSession and launches Capture Application.
     *
     * @param savedInstanceState Bundle Data. 
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setting the flag first makes onBackKey ignore back presses until a result, a dialog
        // dismissal or closeCapture clears it.
        mClickedFlg = true;
        // Get pdf path.
        Bundle args = getArguments();
        if (args != null) {
            // A bundle under this key has the same type and key as the one onActivityResult passes
            // on. Its outputPath, when present, keeps pdfPath non-null, so onActivityResult skips
            // deriving a new name.
            ReviseBundle bundle = args.getParcelable(
                    "CEDECaptureToCaptureTrapezoidReviseBundle");
            if (bundle != null) {
                pdfPath = bundle.outputPath;
            }
        }

        // Delete the working files.
        CNMLPathUtil.clearFiles(8, true);
        // Working files under path 8 are deleted and the revise state is reset before a new
        // capture, so nothing from an earlier run carries into this one.
        ViewUtil.trapezoidReviseState = null;

        // The session is created only when isRestricted returns false. Otherwise captureSession
        // stays null and the else branch below closes the screen at once.
        boolean isCaptureTrapezoidEnabled = FeatureUtil
                .isRestricted(1, this.getActivity());
        // The session is only created when the feature is not available.
        if (!isCaptureTrapezoidEnabled) {
            captureSession = new FileHolder();
        }

        if (captureSession != null) {
            List<ResolveInfo> appList = null;
            Context context = AppContextHolder.context;
            if (context != null) {
                // This intent is only used to ask the package manager which activities handle
                // image capture; nothing is started with it.
                Intent intentDummy = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                List<ResolveInfo> queriedList = context.getPackageManager()
                        .queryIntentActivities(intentDummy, 0);
                if (queriedList != null) {
                    // Remove self application.
                    Iterator<ResolveInfo> appListItr = queriedList.listIterator();
                    while (appListItr.hasNext()) {
                        ResolveInfo info = appListItr.next();
                        // Entries from this app's own package are dropped so it never offers
                        // itself as the camera. Removal goes through the iterator, which avoids a
                        // ConcurrentModificationException while looping.
                        if ("jp.co.fenrovex.bsd.ad.pixmaprint".equals(info.activityInfo.packageName)) {
                            appListItr.remove();
                        }
                    }
                    appList = queriedList;
                }
            }
            // When no camera activity remains, a toast is shown and the screen leaves through
            // closeCapture.
            if (CNMLJCmnUtil.isEmpty(appList)) {
                // When Capture Application is not startable.
                ToastUtil.show(getString(R.string.gl_NotApplication),
                        Toast.LENGTH_SHORT);
                closeCapture();
            } else if (appList.size() == 1) {
                AnalyticsLogger.logEvent(95);
                AnalyticsLogger.flush();

                // With exactly one candidate no chooser is shown, and index 0 is that app.
                startCaptureApp(appList, DEFAULT_INDEX);
            } else {
                // Show Capture Cooperation Dialog, when Capture Application is more than one.
                AnalyticsLogger.logEvent(95);
                AnalyticsLogger.flush();

                FragmentManager fragmentManager = ScreenRouter.appState.getFragmentManager();
                if (fragmentManager != null) {
                    final String SUBTAG = "CAPTURE_COOPERATION_DIALOG";

                    // The tag lookup keeps a second chooser from being added while one is already
                    // attached.
                    Fragment prevFragment = fragmentManager.findFragmentByTag(SUBTAG);
                    if (prevFragment == null) {
                        CNDECustomDialog.DialogListener listener =
                                new CooperationDialogListener(appList);

                        CNDECustomDialog dialog = CNDECustomDialog.newInstanceFull(listener,
                                getString(R.string.gl_SelectApp), null, null, null,
                                R.layout.capture_cooperation, true, true);

                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(dialog, SUBTAG);
                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // state has been saved.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            }
        } else {
            // Without a session there is nowhere to record the photo path, so the screen returns
            // to the top.
            closeCapture();
        }
    }

    /**
     * @see androidx.fragment.app.Fragment#onActivityResult(int, int, Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The flag is cleared for every result. Only a successful capture with a live session sets
        // it again, which keeps back presses ignored while moving on to the revise screen.
        mClickedFlg = false;
        // 100 is the request code startCaptureApp uses. For any other code or result, this method
        // does nothing but clear the flag.
        if (requestCode == 100
                && resultCode == Activity.RESULT_OK) {
            if (captureSession != null) {
                mClickedFlg = true;
                File outputFile = captureSession.file;
                String capFilePath;
                // session.file was set by startCaptureApp just before launching. A null file gives
                // a null path, and then nothing happens.
                if (outputFile != null) {
                    capFilePath = outputFile.getAbsolutePath();
                } else {
                    capFilePath = null;
                }

                if (capFilePath != null) {
                    if (pdfPath == null) {
                        // create pdf file name
                        String pdfPath = null;
                        String[] names = CNMLFileUtil.convertFileName(
                                new File(capFilePath).getName());
                        // Only a two-part result from convertFileName is used, taking element 0 as
                        // the base name. For any other length, no PDF path is made.
                        if (names.length == 2) {
                            String name = names[0];
                            if (name != null) {
                                String pdfSaveDir = CNMLPathUtil.getPath(8)
                                        + File.separator + "PDF";
                                // make save directory
                                CNMLPathUtil.makeDirs(pdfSaveDir);
                                // For example, a base name of abc gives path 8 + /PDF/abc.pdf.
                                // That path then goes through createEmptyFilePath, the same call
                                // startCaptureApp uses for the photo path.
                                pdfPath = pdfSaveDir + File.separator + name + ".pdf";
                                pdfPath = CNMLFileUtil.createEmptyFilePath(pdfPath);
                            }
                        }
                        this.pdfPath = pdfPath;
                    }

                    // After the local block ends, pdfPath refers to the field again. The bundle
                    // gets either the path from the arguments or the one just derived.
                    ReviseBundle bundle = new ReviseBundle(capFilePath, pdfPath);
                    ScreenRouter.appState.navigate(ScreenRouter.ScreenType.SET_CAPTURE_TRAPEZOID_REVISE_SETTING,
                            "CEDECaptureToCaptureTrapezoidReviseBundle", bundle);
                }

            }
        } else if (requestCode == 100
                && resultCode == Activity.RESULT_CANCELED) {
            // Cancelling ends the captureRunning analytics event and leaves for the top screen,
            // instead of staying on the blank layout.
            Analytics.endEvent("captureRunning");
            closeCapture();
        }
    }

    /**
     * @see cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment#onBackKey
     */
    @Override
    public boolean onBackKey() {
        // When it is too early to operate.
        if (mClickedFlg) {
            // Returning true while the flag is set uses up the press without navigating, so
            // repeated presses cannot navigate twice.
            return true;
        }
        mClickedFlg = true;

        // The flag was set just above, so any further press does nothing. Returning false means
        // the back stack is not used.
        ScreenRouter.appState.navigate(ScreenRouter.ScreenType.TOP001_TOP, null, null);
        // not use backstack
        return false;
    }

    /**
     * @see cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment#onCreateView
     * (LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a blank layout is shown; the user acts in the camera app or in the chooser dialog.
        View view = inflater.inflate(R.layout.capture_blank, container, false);
        return view;
    }
    
    /**
     * @see androidx.fragment.app.Fragment#onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the session gone, onActivityResult only clears the flag and does not navigate.
        captureSession = null;
    }

    /***********************************************************************
     * Method
     ***********************************************************************/

    /**
     * Operation when the Capture is closed.<br>
     * Return to the top screen.<br>
     */
    public final void closeCapture() {
        // Clear the stored values
        AppPrefsStore appPrefsStore = AppPrefsStore.getInstance();
        // Stored preferences are cleared before leaving the capture screen.
        appPrefsStore.clear();
        // The flag must be cleared before onBackKey. Otherwise onBackKey would return early and
        // the top screen would never be shown.
        mClickedFlg = false;
        onBackKey();
    }

    /**
     * Start Capture Application.
     *
     * @param appList List of ResolveInfo serving as the list of cooperable applications.
     * @param position Capture Application's index.
     */
    public final void startCaptureApp(@Nullable List<ResolveInfo> appList, int position) {
        // A null list, or a position at or past its end, returns without launching anything.
        if (appList == null || appList.size() <= position) {
            return;
        }

        ResolveInfo appInfo = appList.get(position);
        String packageName = appInfo.activityInfo.packageName;
        String className = appInfo.activityInfo.name;
        String captureDir = CNMLPathUtil.getPath(8) +
                File.separator + "CAPTURE";
        // make save directory
        CNMLPathUtil.makeDirs(captureDir);
        // The photo is named with a date string plus .jpeg under path 8 + /CAPTURE. If
        // createEmptyFilePath returns null, nothing is launched.
        String fileName = CNMLUtil.dateString() + ".jpeg";
        String captureFile = captureDir + File.separator + fileName;
        captureFile = CNMLFileUtil.createEmptyFilePath(captureFile);

        if (captureFile != null) {
            FileHolder session = captureSession;
            CNMLACmnLog.outObjectMethod(3, session, "startCapture");
            if (packageName != null && className != null) {
                File file = new File(captureFile);
                Context context = AppContextHolder.context;
                String authority;
                if (context == null) {
                    authority = null;
                } else {
                    // The authority is this app's package name followed by .fileprovider. With no
                    // context there is no authority, and the camera is not launched.
                    authority = String.format("%s.fileprovider", context.getPackageName());
                }
                // The camera is only started when the reserved file does not exist yet, so an
                // existing file is never handed out as the output target.
                if (!file.exists() && authority != null) {
                    // The file goes into the shared session before launching because
                    // onActivityResult reads the photo path from here and does not read the
                    // returned intent data.
                    session.file = file;
                    // The camera app gets a content URI from FileProvider rather than a raw file
                    // path. The grant flags below give it read and write access to that URI.
                    Uri outputUri = FileProvider.getUriForFile(AppContextHolder.context, authority, file);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.setClassName(packageName, className);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The launch is skipped when no activity resolves this explicit intent.
                    if (AppContextHolder.canResolveIntent(intent)) {
                        // Request code 100 matches the check in onActivityResult.
                        startActivityForResult(intent, 100);
                    }
                }
            }
        }
    }

    /***********************************************************************
     * Inner class
     ***********************************************************************/
    /**
     * Listener of the Capture Cooperation Dialog.
     */
    public class CooperationDialogListener extends BaseDialogListener
            implements CNDECustomDialog.DialogListener {
        /** List view of Capture Applications. */
        public ListView listView = null;
        /** List of Capture Application. */
        public List<ResolveInfo> appList;


        /**
         * Constructor
         *
         * @param appList List of Capture Application.
         */
        public CooperationDialogListener(List<ResolveInfo> appList) {
            // The list is the filtered camera list from onActivityCreated, and its order defines
            // the row positions in the dialog.
            this.appList = appList;
        }


        /***********************************************************************
         * implements implementation
         ***********************************************************************/
        /**
         * @see CNDECustomDialog.DialogListener#onDialogShown(String,
         * android.app.AlertDialog)
         */
        @Override
        public void onDialogShown(String subTag, final AlertDialog dialog) {
            // Only the chooser tag is handled; a null tag or any other tag is ignored.
            if (subTag == null) {
                return;
            }

            if (subTag.equals("CAPTURE_COOPERATION_DIALOG")) {
                ArrayAdapter<ResolveInfo> adapter
                        = new ResolveInfoAdapter(AppContextHolder.context, 0, appList);

                // The list view is looked up in the capture_cooperation layout that
                // onActivityCreated passed to newInstanceFull.
                this.listView = (ListView) dialog.findViewById(
                        R.id.capture_listView);
                this.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

                this.listView.setAdapter(adapter);
                this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, View view, int position, long id) {
                        // The clicked row position indexes appList directly because the adapter is
                        // built on the same list.
                        outerFragment().startCaptureApp(appList, position);
                        dialog.dismiss();
                    }
                });

                adapter.notifyDataSetChanged();
            }
        }

        /**
         * @see CNDECustomDialog.DialogListener#onDialogDismissed(String, int)
         */
        @Override
        public void onDialogDismissed(String subTag, int result) {
            // The flag is cleared on every dismissal, before the tag check, so back presses work
            // again after the chooser closes.
            CNDECaptureFragment.this.mClickedFlg = false;
            if (subTag == null) {
                return;
            }

            if (subTag.equals("CAPTURE_COOPERATION_DIALOG")) {
                // A result of 2 closes the screen; any other result leaves it open.
                if (result == 2) {
                    CNDECaptureFragment.this.closeCapture();
                }
            }
        }

        /***********************************************************************
         * Private Method
         ***********************************************************************/
        /**
         * Get the parent class object.<br>
         *
         * @return current object.
         */
        final CNDECaptureFragment outerFragment() {
            // Returns the enclosing fragment so the anonymous click listener can call
            // startCaptureApp on it.
            return CNDECaptureFragment.this;
        }

    }
}
