/*
 * Finds camera apps other than this one that handle the image-capture intent and captures a photo
 * through one of them, then passes the saved image on to the next screen. When the activity is
 * created, the fragment checks that at least one device is registered and, if so, creates the
 * CaptureController. With no usable camera app it shows a toast and finishes; with exactly one app
 * it launches it directly; with several it shows a chooser dialog whose listener launches the
 * picked app. launchCaptureApp records the target file on the controller before starting the
 * camera, and onActivityResult reads that file back, builds a CaptureBundle and navigates. The
 * busy flag is shared by setup, the dialog listener, the result handler and the back key.
 */
package jp.co.fenrovex.oip.android.cms.ui.fragment.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import helper.common.data.collection.CollectionHelper;
import shared.core.android.common.util.debug.log.Log;
import shared.core.android.common.util.file.path.FileUtil;
import shared.core.android.common.util.storage.ThreadSafeFlagSetter;
import shared.core.android.ui.main.app.appinfo.AppInfo;
import shared.core.android.ui.main.app.capture.control.AppListAdapter;
import shared.core.android.ui.main.app.capture.control.CaptureController;
import shared.core.android.ui.main.app.context.AppContext;
import shared.core.android.ui.main.app.view.device.DeviceRegistry;
import dialoglistener.BaseDialogListener;
import shared.core.android.ui.main.app.view.screen.ScreenNavigator;
import shared.core.android.ui.main.app.view.screen.bundle.CaptureBundle;
import shared.core.android.ui.main.app.view.toast.ToastHolder;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.oip.android.cms.ui.dialog.CNDECustomDialog;
import jp.co.fenrovex.oip.android.cms.ui.fragment.base.CNDEBaseFragment;

/**
 * Fragment that calls the capture Intent.
 */
public class CNDECaptureFragment extends CNDEBaseFragment {
    /**
     * Links the startActivityForResult call in launchCaptureApp to onActivityResult. Results with
     * any other request code only clear busy.
     */
    private static final int REQUEST_CODE = 100;

    /**
     * Created in onActivityCreated only when the device registry is not empty. It carries the
     * output file from launchCaptureApp to onActivityResult and is cleared in onDestroy.
     */
    public CaptureController captureController = null;
    /**
     * Taken from the incoming CaptureBundle when one is given. Otherwise it stays null until
     * onActivityResult derives it from the captured file's name.
     */
    public String pdfPath = null;

    /**
     * Handed to the chooser dialog as a Parcelable argument. As an inner class it can reach the
     * fragment's busy flag, launchCaptureApp and finishActivity.
     */
    public class AppChooserListener
            extends BaseDialogListener
            implements CNDECustomDialog.CustomDialogListener {
        public ListView listView = null;
        public List<ResolveInfo>   apps;
        /**
         * The same list backs the adapter and the launch call, so a clicked row position indexes
         * the same ResolveInfo.
         */
        public AppChooserListener(List<ResolveInfo> atps) {
            this.apps = atps;
        }
        /**
         * Builds the app list only for the capture chooser tag; dialogs with other tags or a null
         * tag are left untouched.
         */
        @Override
        public void onDialogCreated(String tag, AlertDialog dialog) {
            if (tag != null) {
                // Operation to display ListView for capture.
                if (tag.equals("CAPTURE_COOPERATION_DIALOG")) {
                    ArrayAdapter<ResolveInfo> adapter = new AppListAdapter(AppContext.context, apps);
                    listView = (ListView) dialog.findViewById(R.id.capture_listView);
                    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Launches the camera before dismissing the dialog, using the row
                            // position as the index into apps.
                            launchCaptureApp(apps, position);
                            dialog.dismiss();
                        }
                    });
                    adapter.notifyDataSetChanged();
                }
            }
        }
        /**
         * Every button press clears busy so the back key works again. Only button value 2 on the
         * chooser also finishes the activity.
         */
        @Override
        public void onDialogButton(String tag, int button) {
            CNDECaptureFragment.this.busy = false;
            if (tag != null) {
                if (tag.equals("CAPTURE_COOPERATION_DIALOG") &&
                        (button == 2)) {
                    finishActivity();
                }
            }
        }
    }

    /**
     * Does nothing when apps is null or position is out of range. For example, with one app,
     * position 0 proceeds but position 1 returns at once. The method reads captureController, so
     * it must run after onActivityCreated has created it.
     */
    public final void launchCaptureApp(@Nullable List<ResolveInfo> apps, int position) {
        if ((apps != null) && (apps.size() > position)) {
            String packageName = apps.get(position).activityInfo.packageName;
            String className = apps.get(position).activityInfo.name;

            // Make sure the directory to save the captured image exists.
            String inputDirName = ThreadSafeFlagSetter.getDirectory(8) + File.separator + "CAPTURE";
            // The directory is made sure to exist first, so the free path and the file the camera
            // writes can live there.
            ThreadSafeFlagSetter.ensureDirectory(inputDirName);

            // Image data file name.
            String fileName = CNMLUtil.dateString() + ".jpeg";

            // When no free path is returned, the method ends without starting any camera.
            String captureFilePath = FileUtil.createFreePath(inputDirName + File.separator + fileName);
            if (captureFilePath != null) {
                CaptureController controller = captureController;
                Log.debug(3, controller, "startCapture", null);
                if ((packageName != null) && (className != null)) {
                    File outputFile = new File(captureFilePath);
                    // Starts the camera only when the chosen path does not already exist, so an
                    // existing file is never handed to the camera app.
                    if (!outputFile.exists()) {
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        intent.setClassName(packageName, className);
                        // Stored before the camera starts because onActivityResult reads the image
                        // location from the controller, not from the returned Intent.
                        controller.outputFile = outputFile;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The output file is shared through the FileProvider.
                            String authority = AppContext.context.getPackageName() + ".fileprovider";
                            intent.putExtra("output", FileProvider.getUriForFile(AppContext.context, authority, controller.outputFile));
                        } else {
                            intent.putExtra("output", Uri.fromFile(outputFile));
                        }
                        // Start only when an activity can handle the intent.
                        if (AppContext.context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                            // Runs only when at least one activity resolves the explicit intent.
                            // Otherwise nothing starts and busy stays set.
                            startActivityForResult(intent, REQUEST_CODE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finish Activity.
     */
    public final void finishActivity() {
        // getActivity() returns null once the fragment is detached, so finishing is skipped in
        // that case.
        if (null != getActivity()) {
            getActivity().finish();
        }
    }

    /**
     * @see CNDEBaseFragment#onActivityCreated(Bundle)
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The base class calls the callback's onFragmentReady here when a callback has been
        // attached.
        super.onActivityCreated(savedInstanceState);

        // Set for the whole setup. It is cleared by a dialog button or by the camera's result.
        busy = true;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read with the same key that onActivityResult uses when it navigates on.
            CaptureBundle captureBundle = bundle.getParcelable("CNDECaptureToCaptureTrapezeoidReviseBundle");
            if (captureBundle != null) {
                pdfPath = captureBundle.pdfPath;
            }
        }

        ThreadSafeFlagSetter.setFlag(8, true);

        // Check if the device is registered in the device registry.
        boolean isDeviceNotRegistered = false;

        if (null != getActivity()) {
            // A value of -1 means the major version has not been worked out yet. For example, a
            // versionCode of 30512 gives 30512 / 10000 = 3. When no package info is found, the
            // empty string fails parseInt and the value stays -1.
            if (AppInfo.majorVersion == -1) {
                PackageManager pm = AppContext.context.getPackageManager();
                PackageInfo   pi = null;
                try {
                    pi = pm.getPackageInfo(AppContext.context.getPackageName(), PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    // This should not be reached.
                    Log.error(e);
                }

                String versionCode = (pi == null)? "" : Integer.toString(pi.versionCode);
                try {
                    AppInfo.majorVersion = Integer.parseInt(versionCode) / 10000;
                } catch (NumberFormatException e) {
                    // If versionCode text is different.
                    AppInfo.majorVersion = -1;
                }
            }
            // Created only on first use. An empty registry leaves captureController null, and the
            // activity is then finished.
            if (AppInfo.devices == null) {
                AppInfo.devices = DeviceRegistry.create();
            }
            if (AppInfo.devices.count() <= 0) {
                isDeviceNotRegistered = true;
            }
        }

        if (!isDeviceNotRegistered) {
            captureController = new CaptureController();
        }

        if (captureController != null) {
            // Camera applications other than this application.
            List<ResolveInfo> appList = null;
            Context context = AppContext.context;
            if (context != null) {
                appList = context.getPackageManager()
                        .queryIntentActivities(new Intent("android.media.action.IMAGE_CAPTURE", null), 0);
                if (appList != null) {
                    // Removal goes through the iterator so the list can be changed while walking
                    // it. This drops this app's own capture activities from the list.
                    Iterator<ResolveInfo> iterator = appList.iterator();
                    while (iterator.hasNext()) {
                        ResolveInfo info = iterator.next();
                        if (context.getPackageName().equals(info.activityInfo.packageName)) {
                            iterator.remove();
                        }
                    }
                }
            }
            if (CollectionHelper.isEmpty(appList)) {
                // When there is no camera application that can be used.
                String message = getString(R.string.gl_NotApplication);
                // Any toast already showing is cancelled and dropped first, so a new toast is
                // built for this message.
                if (ToastHolder.toast != null) {
                    ToastHolder.toast.cancel();
                    ToastHolder.toast = null;
                }
                Context toastContext = AppContext.context;
                if (toastContext != null) {
                    if (ToastHolder.toast == null) {
                        ToastHolder.toast = Toast.makeText(toastContext, message, Toast.LENGTH_SHORT);
                        // The toast is placed at the top of the screen, shifted down by a
                        // dimension resource.
                        int offset = toastContext.getResources()
                                .getDimensionPixelOffset(R.dimen.Toast_vartical_offset);
                        ToastHolder.toast.setGravity(Gravity.TOP, 0, offset);
                    } else {
                        ToastHolder.toast.setText(message);
                    }
                    ToastHolder.toast.show();
                }
                // The screen closes right after the toast, because nothing can be captured.
                finishActivity();
            } else if (appList.size() == 1) {
                // When there is only one camera application that can be used.
                launchCaptureApp(appList, 0);
            } else {
                // Check if FragmentManager is null.
                if (null == getActivity()
                 || null == getActivity().getFragmentManager()) {
                    // Returns without finishing, so busy stays true and back presses are consumed.
                    return;
                }
                // Check if already exists
                String tag = "CAPTURE_COOPERATION_DIALOG";

                // If a chooser with this tag already exists, no second one is shown, for example
                // after the activity is created again.
                androidx.fragment.app.Fragment fDialog = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
                if (fDialog != null) {
                    return;
                }

                // Listener of the dialog to receive the callback.
                AppChooserListener appChooserListener = new AppChooserListener(appList);

                // Title string.
                String titleText = getString(R.string.gl_SelectApp);

                CNDECustomDialog dialog = new CNDECustomDialog();
                Bundle argument = new Bundle();
                // The dialog gets its listener, title, content layout and close options only
                // through these arguments.
                argument.putParcelable("Listener", appChooserListener);
                if (titleText != null) {
                    argument.putString("Title", titleText);
                }
                argument.putInt("ContentView", R.layout.capture_cooperation);
                argument.putBoolean("CloseBack", true);
                argument.putBoolean("CanceledOnTouchOutside", true);
                dialog.setArguments(argument);

                // The same tag is used for the duplicate check above and for the tag checks in
                // AppChooserListener.
                dialog.show(getActivity().getSupportFragmentManager(), tag);
            }
        } else {
            finishActivity();
        }
    }

    /**
     * @see CNDEBaseFragment#onActivityResult(int, int, Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent requestData) {
        super.onActivityResult(requestCode, resultCode, requestData);

        // Cleared for every result. It is set again below only on a successful capture, to cover
        // the move to the next screen.
        busy = false;

        // Only a successful result for this fragment's request proceeds to building the bundle.
        if ((requestCode == REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
            if (captureController != null) {
                // I have come back from the camera app. So the busy flag ON.
                busy = true;

                String path = null;

                // This file was set in launchCaptureApp. The path stays null when no file was
                // recorded, and then no navigation happens.
                File captureFile = captureController.outputFile;
                if (captureFile != null) {
                    path = captureFile.getAbsolutePath();
                }

                if (path != null) {

                    // Create PDF file path.
                    if (pdfPath == null) {
                        String newPdfPath = null;
                        // Only a name that splits into exactly two parts gives a PDF path. For
                        // example, a base name "img" gives "img.pdf" in the directory for index
                        // 11. Any other split leaves pdfPath null.
                        String[] nameParts = FileUtil.splitFileName(new File(path).getName());
                        if (nameParts.length == 2) {
                            String fileName = nameParts[0];
                            if (fileName != null) {
                                newPdfPath = ThreadSafeFlagSetter.getDirectory(11) + File.separator + fileName + ".pdf";
                            }
                        }
                        pdfPath = newPdfPath;
                    }

                    CaptureBundle captureBundle = new CaptureBundle(path, pdfPath);

                    // Move to the next screen.
                    if (callback != null) {
                        // Without a callback, busy stays true and the screen does not change.
                        callback.navigate(ScreenNavigator.CaptureEvent.SET_CAPTURE_TRAPEZOID_REVISE_SETTING, "CNDECaptureToCaptureTrapezeoidReviseBundle", captureBundle);
                    }
                }
            }
        } else if ((requestCode == REQUEST_CODE) && (resultCode == Activity.RESULT_CANCELED)) {
            // A cancelled capture closes the activity. Any other result code for this request
            // leaves the screen open with busy cleared.
            finishActivity();
        }
    }

    /**
     * @see CNDEBaseFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The camera app supplies the actual UI, so this fragment only inflates a blank layout.
        return inflater.inflate(R.layout.capture_blank, container, false);
    }

    /**
     * Process at the screen destruction.
     *
     * @see androidx.fragment.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the controller also drops the output file it recorded.
        captureController = null;
    }

    /**
     * Process when the back key is pressed.
     *
     * @return true while busy, otherwise false.
     */
    @Override
    public boolean onBackPressed() {
        // If it is in the process of transition, it does not accept.
        if (busy) {
            // Returning true consumes the back press while setup or a screen change is still
            // running.
            return true;
        }

        // Set before navigating so that repeated back presses are ignored from now on.
        busy = true;

        // Screen transition
        if (null != callback) {
            callback.navigateTo(ScreenNavigator.CaptureEvent.TOP001_TOP);
        }

        // After asking the callback to go to the top screen, the press is reported as not
        // consumed.
        return false;
    }
}
