/*
 * Picks a camera app, launches it to write a photo into a capture folder through a FileProvider
 * URI, then passes the photo path and a PDF path to the trapezoid-revise screen. onActivityCreated
 * collects the apps that answer the image-capture intent, minus this app. It then reports that
 * there are none, launches the only one, or shows a chooser whose listener calls
 * startCaptureWithApp. The FileHolder in captureHelper carries the output File from launch to
 * onActivityResult. The inherited mClickedFlg gates onBackKey, so each path that ends the flow
 * clears it before onBackKey navigates to the dummy view.
 */
package app.capture;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.blocking.BlockKeyManager;
import app.dialog.ConfigDialog;
import app.dialogbase.BaseDialogFragment;
import l7.ScreenRouter;
import app.network.SessionState;
import app.print3.FeatureKey;
import app.printer.select.FileHolder;
import app.printer.select.ResolveInfoAdapter;
import app.printer.ui.UiUtils;
import app.printer4.PrintHelper;
import print.ui.DialogUtils;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;

public class CaptureFragment extends BaseFragment {
    /**
     * Created in onActivityCreated and nulled in onDestroyView; startCaptureWithApp stores the
     * output File in it, and onActivityResult reads it back and skips the result when the holder
     * is gone.
     */
    public FileHolder captureHelper = null;
    /**
     * Target PDF path: taken from an incoming ReviseBundle's outputPath when one was passed,
     * otherwise derived from the photo name in onActivityResult.
     */
    public String reviseFilePath = null;

    public CaptureFragment() {
    }

    /**
     * Static so the inner ChooserDialogListener can clear the inherited flag; once it is cleared,
     * the next onBackKey navigates instead of being swallowed.
     */
    public static void resetClickedFlag(CaptureFragment fragment) {
        fragment.mClickedFlg = false;
    }

    /**
     * The flag is cleared first so onBackKey takes its navigating branch; with the flag still set,
     * the call would return true and do nothing.
     */
    public final void cancelCapture() {
        this.mClickedFlg = false;
        this.onBackKey();
    }

    /**
     * Each step must succeed or the method returns quietly: the position is inside the list, an
     * output path is created, the package and class names are present, an app context gives the
     * authority, the file is not yet on disk, and some activity can handle the intent.
     */
    public final void startCaptureWithApp(int position, @Nullable List resolveInfos) {
        if (resolveInfos.size() > position) {
            String packageName = ((ResolveInfo) resolveInfos.get(position)).activityInfo.packageName;
            String className = ((ResolveInfo) resolveInfos.get(position)).activityInfo.name;
            // The photo goes in a CAPTURE folder under the area for getPath(8), the same index
            // that onActivityCreated clears and the PDF folder uses.
            String captureDir = CNMLPathUtil.getPath(8) + File.separator + "CAPTURE";
            CNMLPathUtil.makeDirs(captureDir);
            String fileName = CNMLUtil.dateString() + ".jpeg";
            String capturePath = CNMLFileUtil.createEmptyFilePath(captureDir + File.separator + fileName);
            if (capturePath != null) {
                FileHolder holder = this.captureHelper;
                CNMLACmnLog.outObjectMethod(3, holder, "startCapture");
                if (packageName != null && className != null) {
                    File file = new File(capturePath);
                    String authority;
                    if (MyApplication.getAppContext() == null) {
                        authority = null;
                    } else {
                        // The authority is the package name plus .fileprovider;
                        // FileProvider.getUriForFile accepts it only if a provider with that
                        // authority is declared.
                        authority = androidx.compose.runtime.changelist.PairConcat.concat(MyApplication.getAppContext().getPackageName(), ".fileprovider");
                    }

                    if (!file.exists() && authority != null) {
                        holder.file = file;
                        Uri outputUri = FileProvider.getUriForFile(MyApplication.getAppContext(), authority, holder.file);
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        intent.setClassName(packageName, className);
                        intent.putExtra("output", outputUri);
                        intent.addFlags(3);
                        // Launches only when some activity answers the intent; request code 100 is
                        // the one onActivityResult checks.
                        if (SessionState.isIntentResolvable(intent)) {
                            this.startActivityForResult(intent, 100);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set while the picker is being prepared so that onBackKey swallows back presses; the
        // dialog, cancelCapture or onActivityResult clears it again.
        this.mClickedFlg = true;
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            ReviseBundle bundle = (ReviseBundle) arguments.getParcelable("CEDECaptureToCaptureTrapezoidReviseBundle");
            if (bundle != null) {
                this.reviseFilePath = bundle.outputPath;
            }
        }

        // Called with index 8, the area that holds the CAPTURE and PDF folders, before any new
        // file is created.
        CNMLPathUtil.clearFiles(8, true);
        List resolveInfos = null;
        DialogUtils.pendingResolveInfos = null;
        this.captureHelper = new FileHolder();
        Context context = MyApplication.getAppContext();
        if (context != null) {
            List<ResolveInfo> activities = context.getPackageManager()
                    .queryIntentActivities(new Intent("android.media.action.IMAGE_CAPTURE", null), 0);
            if (activities != null) {
                Iterator<ResolveInfo> iterator = activities.iterator();

                // leave this app itself out of the camera choices
                while (iterator.hasNext()) {
                    if ("jp.co.fenrovex.bsd.ad.pixmaprint".equals(iterator.next().activityInfo.packageName)) {
                        iterator.remove();
                    }
                }

                resolveInfos = activities;
            }
        }

        // Three outcomes by count after filtering: none shows a message and cancels, exactly one
        // is launched at position 0 without asking, and more than one opens the chooser.
        if (CNMLJCmnUtil.isEmpty(resolveInfos)) {
            Context appContext = MyApplication.getAppContext();
            UiUtils.showMessage(appContext, appContext.getString(2131886604));
            this.cancelCapture();
        } else if (resolveInfos.size() == 1) {
            PrintHelper.printWithDefault(FeatureKey.SHOW_CAPTURE);
            PrintHelper.release();
            this.startCaptureWithApp(0, resolveInfos);
        } else {
            PrintHelper.printWithDefault(FeatureKey.SHOW_CAPTURE);
            PrintHelper.release();
            FragmentManager fragmentManager = this.getActivityFragmentManager();
            // The tag lookup keeps a second chooser from stacking on one that is still shown; with
            // no FragmentManager, no dialog appears and the flag stays set.
            if (fragmentManager != null && fragmentManager.findFragmentByTag("CAPTURE_COOPERATION_DIALOG") == null) {
                ConfigDialog.newWithTitles(new CaptureFragment.ChooserDialogListener(resolveInfos), this.getString(2131886684), null, null, null, 2131493004, true, true).show(fragmentManager, "CAPTURE_COOPERATION_DIALOG");
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared first so that a result with another request or result code leaves back
        // navigation working.
        this.mClickedFlg = false;
        if (requestCode == 100 && resultCode == -1) {
            FileHolder holder = this.captureHelper;
            if (holder != null) {
                // Set again while moving on to the revise screen, so back presses are swallowed in
                // the meantime.
                this.mClickedFlg = true;
                File capturedFile = holder.file;
                String pdfPath = null;
                String imagePath;
                if (capturedFile != null) {
                    imagePath = capturedFile.getAbsolutePath();
                } else {
                    imagePath = null;
                }

                if (imagePath != null) {
                    if (this.reviseFilePath == null) {
                        // If convertFileName returns exactly two parts with a non-null first part,
                        // that part names the PDF, so a first part of photo gives
                        // .../PDF/photo.pdf; otherwise pdfPath stays null.
                        String[] nameParts = CNMLFileUtil.convertFileName((new File(imagePath)).getName());
                        if (nameParts.length == 2 && nameParts[0] != null) {
                            String pdfDir = CNMLPathUtil.getPath(8) + File.separator + "PDF";
                            CNMLPathUtil.makeDirs(pdfDir);
                            pdfPath = CNMLFileUtil.createEmptyFilePath(pdfDir + File.separator + nameParts[0] + ".pdf");
                        }

                        // Kept in the field so a later result in this fragment reuses the same PDF
                        // path instead of deriving another.
                        this.reviseFilePath = pdfPath;
                    }

                    // Sent under the same key that onActivityCreated reads, carrying the photo
                    // path and the PDF path.
                    ReviseBundle bundle = new ReviseBundle(imagePath, this.reviseFilePath);
                    ScreenRouter.navigator.navigate(this.getActivity(), ScreenRouter.ScreenType.SET_CAPTURE_TRAPEZOID_REVISE_SETTING, "CEDECaptureToCaptureTrapezoidReviseBundle", bundle);
                }
            }
        } else if (requestCode == 100 && resultCode == 0) {
            // For request 100 with result code 0, the captureRunning block key is removed and the
            // flow ends through cancelCapture; any other pair only leaves the flag cleared.
            BlockKeyManager.removeBlockKey("captureRunning");
            this.cancelCapture();
        }

    }

    @Override
    public boolean onBackKey() {
        // Returns true without moving while the flag is set; otherwise it sets the flag, so
        // repeated presses navigate at most once, and opens the dummy view.
        if (this.mClickedFlg) {
            return true;
        } else {
            this.mClickedFlg = true;
            ScreenRouter.navigator.navigate(this.getActivity(), ScreenRouter.ScreenType.DUMMY_VIEW, null, null);
            return false;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131493003, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the holder is dropped, onActivityResult skips any result that arrives after the
        // view is gone.
        this.captureHelper = null;
    }

    public final class ChooserDialogListener extends BaseDialogFragment implements ConfigDialog.ResultListener {
        public ListView listView = null;
        public final List<ResolveInfo> resolveInfos;

        public ChooserDialogListener(List<ResolveInfo> resolveInfos) {
            this.resolveInfos = resolveInfos;
        }

        @Override
        public void onDialogCreated(String tag, final AlertDialog dialog) {
            // Reacts only to the chooser's tag; a null tag or another tag leaves the dialog
            // untouched.
            if (tag != null) {
                if (!tag.equals("CAPTURE_COOPERATION_DIALOG")) {
                    return;
                }

                Context context = MyApplication.getAppContext();
                ResolveInfoAdapter adapter = new ResolveInfoAdapter(context, 0, this.resolveInfos);
                final List infos = this.resolveInfos;
                adapter.inflater = (LayoutInflater) context.getSystemService("layout_inflater");

                adapter.resolveInfos = infos;
                adapter.packageManager = context.getPackageManager();
                this.listView = (ListView) dialog.findViewById(2131296613);
                this.listView.setOverScrollMode(2);
                this.listView.setAdapter(adapter);
                this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Uses the listener's own list, so position indexes the same entries the
                        // adapter shows; the dialog is dismissed after the launch attempt.
                        CaptureFragment.this.startCaptureWithApp(position, resolveInfos);
                        dialog.dismiss();
                    }
                });
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onDialogClosed(int resultCode, String tag) {
            // Resets the flag on every close, whatever the tag, so that back navigation works
            // again.
            CaptureFragment.resetClickedFlag(CaptureFragment.this);
            if (tag != null) {
                if (!tag.equals("CAPTURE_COOPERATION_DIALOG")) {
                    return;
                }

                // Result code 2 ends the flow through cancelCapture; other closes trigger no
                // navigation.
                if (resultCode == 2) {
                    CaptureFragment.this.cancelCapture();
                }
            }

        }
    }
}
