/*
 * Runs the getting-started contents screen for the current printer. onCreate loads the printer,
 * wires PrinterStatusRepository and ContentsRepository into SmartGsContentsUseCase, and gets this
 * fragment's VelvaNexViewModel plus view models shared with the activity and the parent fragment.
 * onActivityCreated logs usage and checks whether stored contents exist. onViewCreated binds the
 * layout and routes the view model's LiveData to FragmentEventRouter and StateObserver by case
 * number. onStop cancels background tasks, and public helpers handle dialogs, the toolbar caution
 * button and title, and download logging.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex;

import dialogs.DialogEventViewModel;
import dialogs.GuideDialogFragment;
import dialogs.ProgressDialogFragment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import printer.Printer;

import viewmodel.SharedStateViewModel;
import viewmodel.SmartGsActivityViewModel;
import viewmodel.SmartGsViewModelFactory;

import java.io.File;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

import reactive.SingleValue;

import analytics.UsageCounter;

import tracking.AnalyticsTracker;

import device.PrinterDevice;
import device.PrinterInfoLoader;

import datasource.PrinterDataSource;

import remote.ContentsApi;
import remote.ContentsApiProvider;
import remote.NetworkStatusSource;

import paths.ContentsPaths;

import storage.ContentsLocalStorage;

import schedulers.BackgroundSchedulers;

import mainthread.MainThreadSchedulers;

import session.ApplicationSession;

import setup.SetupProgressDialog;
import setup.SetupViewModel;
import setup.WebGuideDialog;

import history.ExecutionHistory;

import repository.ContentsRepository;
import repository.PrinterStatusRepository;

import usecase.SmartGsContentsUseCase;

import databinding.FragmentSmartGettingStartBinding;

import velvanex.ContentsCheckConsumer;
import velvanex.ContextEventObserver;
import velvanex.FragmentEventRouter;
import velvanex.IgnoringObserver;
import velvanex.VelvaNexViewModel;
import velvanex.StateObserver;

public class SmartGettingStartFragment extends Fragment {

    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------
    public static final int ZERO_INDEX = 0;

    // ------------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------------
    public VelvaNexViewModel velvaNexViewModel;
    /**
     * Activity-scoped, so it is shared with other fragments and dialogs of the same activity; its
     * notification and contents-added events are routed here.
     */
    public DialogEventViewModel sharedViewModel;
    public SharedStateViewModel sharedStateViewModel;
    public ViewPager2.OnPageChangeCallback pageChangeCallback;
    /**
     * Set by openWebLink and cleared by dismissDialogs, so it refers to the last web dialog shown
     * from this fragment.
     */
    public WebGuideDialog webDialog;
    public SmartGsActivityViewModel activityViewModel;
    public SetupProgressDialog progressDialog;
    /**
     * Used in onActivityCreated to decide whether the serial-specific execution event is logged.
     */
    public ExecutionHistory connectionHelper;
    public Printer printer;
    /**
     * Scoped to the parent fragment; requireParentFragment throws if this fragment is not nested,
     * so it must be hosted inside another fragment.
     */
    public SetupViewModel parentViewModel;

    /**
     * Passing the layout id lets the inherited onCreateView inflate it, which onCreateView below
     * relies on.
     */
    public SmartGettingStartFragment() {
        super(R.layout.fragment_smart_getting_start);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded on each creation; the PrinterDevice cast in onActivityCreated requires this
        // loader to return that type.
        printer = new PrinterInfoLoader(requireActivity()).loadPrinter();
        connectionHelper = new ExecutionHistory(requireActivity(), 1);
        PrinterDataSource printerDataSource = PrinterDataSource.getInstance();
        NetworkStatusSource networkStatusSource = NetworkStatusSource.getInstance();
        PrinterStatusRepository statusRepository =
                new PrinterStatusRepository(printerDataSource, networkStatusSource);
        new PrinterInfoLoader(MyApplication.getAppContext());
        ContentsApi contentsApi = ContentsApiProvider.get();
        ContentsLocalStorage localStorage = new ContentsLocalStorage();
        ContentsRepository contentsRepository = new ContentsRepository(contentsApi, localStorage);
        SmartGsContentsUseCase contentsUseCase =
                new SmartGsContentsUseCase(statusRepository, contentsRepository);
        // Fragment-scoped: the factory builds the model only on first request, and onDestroy
        // clears this store when the fragment is removed for good.
        velvaNexViewModel = new ViewModelProvider(this,
                new SmartGsViewModelFactory(contentsUseCase)).get(VelvaNexViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(DialogEventViewModel.class);
        sharedStateViewModel = new ViewModelProvider(requireActivity()).get(SharedStateViewModel.class);
        parentViewModel = new ViewModelProvider(requireParentFragment()).get(SetupViewModel.class);
        activityViewModel = new ViewModelProvider(requireActivity()).get(SmartGsActivityViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The caution button lives in the activity's toolbar, not in this fragment's view; it is
        // hidden each time the view is created, until setCautionVisible(true) is called.
        final ImageView button =
                requireActivity().findViewById(R.id.toolbar).findViewById(R.id.action_show_caution);
        button.setVisibility(View.INVISIBLE);
        button.setOnClickListener(new androidx.navigation.HomeCustomizeClickListener(this));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Counted with weight 1 on every run, keyed by model name, alongside the analytics event.
        UsageCounter.getInstance().countEvent("ExecuteSGS", printer.getModelName(), 1L);
        AnalyticsTracker.logPrinterEvent("sgs_execute", printer);

        // The serial variant is sent only when connectionHelper does not report this serial, so a
        // known serial logs just the plain event.
        if (!connectionHelper.hasSerial(
                ((PrinterDevice) printer).getProductSerialnumber())) {
            UsageCounter.getInstance().countEvent("ExecuteSGSSerial", printer.getModelName(), 1L);
            AnalyticsTracker.logPrinterEvent("sgs_execute_serial",
                    printer);
        }

        // Report whether the stored contents already exist
        String contentsPath = ContentsPaths.resolvePath(((ContentsLocalStorage)
                ((ContentsRepository) velvaNexViewModel.contentsUseCase.contentsRepository)
                        .localStorage).baseDirectory);
        // The casts assume the use case's repository and storage are the concrete types built in
        // onCreate. File.exists() is evaluated as the argument to just; the Boolean then reaches
        // ContentsCheckConsumer case 0 on the main thread, or case 1 on error, and the disposable
        // is stored on the view model whose disposeCheckTask runs in onStop.
        velvaNexViewModel.checkDisposable = SingleValue.just(new File(contentsPath).exists())
                .subscribeOn(BackgroundSchedulers.IO)
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribe(new ContentsCheckConsumer(velvaNexViewModel, 0),
                        new ContentsCheckConsumer(velvaNexViewModel, 1));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Session pause and resume follow this fragment's lifecycle, as the LCD activity does for
        // its own.
        ApplicationSession.getInstance(MyApplication.getAppContext()).pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationSession.getInstance(MyApplication.getAppContext()).resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Downloads, web loading and the contents check are cancelled whenever the screen stops
        // being visible; the activity closes the screen when the user comes back.
        velvaNexViewModel.disposeDownloadTask();
        velvaNexViewModel.disposeWebTask();
        velvaNexViewModel.disposeCheckTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This clears view models scoped to this fragment, including velvaNexViewModel, when the
        // fragment goes for good, not on a configuration change.
        if (!requireActivity().isChangingConfigurations()) {
            getViewModelStore().clear();
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Events are routed back to this fragment by their case number
        FragmentEventRouter.observe(this, 5, velvaNexViewModel.dismissProgressEvent, getViewLifecycleOwner());
        // All sources are observed with the view lifecycle owner, so they detach when the view is
        // destroyed and are registered again in each onViewCreated; no two sources share a case
        // number.
        FragmentEventRouter.observe(this, 10, velvaNexViewModel.dismissWebDialogEvent, getViewLifecycleOwner());
        FragmentEventRouter.observe(this, 11, velvaNexViewModel.unknownErrorEvent, getViewLifecycleOwner());
        FragmentEventRouter.observe(this, 12, velvaNexViewModel.retryErrorEvent, getViewLifecycleOwner());
        FragmentEventRouter.observe(this, 13, velvaNexViewModel.criticalErrorEvent, getViewLifecycleOwner());
        FragmentEventRouter.observe(this, 14, velvaNexViewModel.downloadCheckErrorEvent, getViewLifecycleOwner());
        FragmentEventRouter.observe(this, 15, sharedViewModel.notificationEvent, getViewLifecycleOwner());
        FragmentEventRouter.observe(this, 16, sharedViewModel.contentsAddedEvent, getViewLifecycleOwner());
        FragmentEventRouter.observe(this, 17, velvaNexViewModel.showDownloadEvent, getViewLifecycleOwner());
        FragmentEventRouter.observe(this, 18, velvaNexViewModel.switchPageEvent, getViewLifecycleOwner());
        FragmentEventRouter.observe(this, 6, velvaNexViewModel.largeFileEvent, getViewLifecycleOwner());

        // silentEvent is observed, but IgnoringObserver discards every value.
        velvaNexViewModel.silentEvent.observe(getViewLifecycleOwner(), IgnoringObserver.INSTANCE);

        FragmentEventRouter.observe(this, 7, velvaNexViewModel.downloadErrorEvent, getViewLifecycleOwner());
        FragmentEventRouter.observe(this, 8, velvaNexViewModel.jsonErrorEvent, getViewLifecycleOwner());
        FragmentEventRouter.observe(this, 9, velvaNexViewModel.openLinkEvent, getViewLifecycleOwner());

        // Sub view using data binding
        final FragmentSmartGettingStartBinding binding = DataBindingUtil.bind(view);

        // The binding receives this fragment as well as the view model, so the layout can call the
        // fragment directly.
        binding.setVisible(Boolean.TRUE);
        binding.setFragment(this);
        // Set ViewModel to layout
        binding.setViewModel(velvaNexViewModel);

        // Software layers below API 26
        if (Build.VERSION.SDK_INT < 26) {
            // Below API 26 the header and contents layers are drawn in software instead of
            // hardware.
            binding.headerLayer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            binding.contentsLayer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // StateObserver has its own case numbers, 0 to 4 here, separate from the router's, each
        // paired with the same binding.
        velvaNexViewModel.progressAction.observe(getViewLifecycleOwner(),
                new StateObserver(this,
                        binding,
                        0));

        velvaNexViewModel.webDialogAction.observe(getViewLifecycleOwner(),
                new StateObserver(this,
                        binding,
                        1));

        velvaNexViewModel.noContentsAction.observe(getViewLifecycleOwner(),
                new StateObserver(this,
                        binding,
                        2));

        velvaNexViewModel.settingFileErrorAction.observe(getViewLifecycleOwner(),
                new StateObserver(this,
                        binding,
                        3));

        velvaNexViewModel.noDataAction.observe(getViewLifecycleOwner(),
                new StateObserver(this,
                        binding,
                        4));

        // The caution button, content switching and selection, and the toolbar title are driven
        // from view model values through router cases 0 to 3.
        FragmentEventRouter.observe(this, 0, velvaNexViewModel.cautionVisible, getViewLifecycleOwner());
        FragmentEventRouter.observe(this, 1, velvaNexViewModel.switchContents, getViewLifecycleOwner());
        FragmentEventRouter.observe(this, 2, velvaNexViewModel.selectContents, getViewLifecycleOwner());
        FragmentEventRouter.observe(this, 3, velvaNexViewModel.toolbarTitle, getViewLifecycleOwner());
    }

    /**
     * Closes the two dialogs this fragment holds, then any dialog fragments in the parent manager
     * under the progress and guide tags; the fields are nulled, so a second call finds nothing
     * local to dismiss.
     */
    public final void dismissDialogs() {
        // Dismiss local progress dialog if it is showing
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Dismiss local web dialog if it is showing
        if (webDialog != null) {
            webDialog.dismiss();
            webDialog = null;
        }

        // Dismiss global progress dialog if it is showing
        final FragmentManager fragmentManager = getParentFragmentManager();
        final Fragment progressDialogFragment =
                fragmentManager.findFragmentByTag("dialog_progress");
        // The instanceof test also covers a missing tag, where findFragmentByTag returns null.
        if (progressDialogFragment instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) progressDialogFragment).dismiss();
        }

        // Dismiss global guide dialog if it is showing
        final Fragment guideDialogFragment =
                fragmentManager.findFragmentByTag("dialog_velvanex_guide");
        if (guideDialogFragment instanceof GuideDialogFragment) {
            ((GuideDialogFragment) guideDialogFragment).dismiss();
        }
    }

    // ------------------------------------------------------------------------
    // Open the URL on web in app dialog
    // ------------------------------------------------------------------------
    public final void openWebLink(@NonNull String url, @NonNull int callerId) {
        // The parsed uri is not passed to the dialog; the link observer below captures it.
        final Uri uri = Uri.parse(url);

        // callerId goes to the dialog, and the field keeps the dialog for dismissDialogs.
        webDialog = WebGuideDialog.newInstance(callerId);

        // Not cancelable, so back cannot close it; dismissDialogs can.
        webDialog.setCancelable(false);
        webDialog.show(getParentFragmentManager(), "dialog_velvanex_web_gs");

        // Earlier observers on linkEvent are removed before this one is added.
        parentViewModel.linkEvent.removeObservers(getViewLifecycleOwner());
        // ContextEventObserver then receives the latest uri whenever linkEvent emits, until the
        // view is destroyed.
        parentViewModel.linkEvent.observe(getViewLifecycleOwner(), new ContextEventObserver(this, uri));
    }

    // ------------------------------------------------------------------------
    // Set caution toolbar button VISIBLE or INVISIBLE
    // ------------------------------------------------------------------------
    public final void setCautionVisible(boolean isVisible) {
        // Same toolbar lookup as onCreateView; it requires the host toolbar to contain
        // action_show_caution.
        final ImageView button =
                requireActivity().findViewById(R.id.toolbar).findViewById(R.id.action_show_caution);
        if (isVisible) {
            // Set caution button VISIBLE
            button.setVisibility(View.VISIBLE);
        } else {
            // Set caution button INVISIBLE
            button.setVisibility(View.INVISIBLE);
        }
    }

    // ------------------------------------------------------------------------
    // Send log about downloading results
    // ------------------------------------------------------------------------
    public final void logDownloadResult(@NonNull Printer localPrinter,
                                        @NonNull String result,
                                        @Nullable String detail) {
        // Example: logDownloadResult(p, r, "") yields a bundle with only printer_name and result,
        // because a null or empty detail is left out.
        final Bundle bundle = new Bundle();

        bundle.putString("printer_name", localPrinter.getModelName());
        bundle.putString("result", result);

        if (null != detail && !detail.isEmpty()) {
            bundle.putString("detail", detail);
        }

        AnalyticsTracker.logEvent("sgs_contents_download", bundle);
    }

    // ------------------------------------------------------------------------
    // Set tool bar title
    // ------------------------------------------------------------------------
    public final void setToolbarTitle(@NonNull String title) {
        // The cast requires the host to be SmartGettingStartActivity; any other host throws
        // ClassCastException.
        final SmartGettingStartActivity smartGettingStartActivity =
                ((SmartGettingStartActivity) requireActivity());

        final ActionBar actionBar = smartGettingStartActivity.getSupportActionBar();
        // With no action bar, the title is left unchanged.
        if (null != actionBar) {
            // Hide the display of the title on the action bar
            actionBar.setDisplayShowTitleEnabled(false);
            // The built-in title is hidden, and the toolbar's own action_bar_title TextView shows
            // the text instead.
            actionBar.setDisplayShowCustomEnabled(true);
            ((TextView) requireActivity().findViewById(R.id.toolbar)
                    .findViewById(R.id.action_bar_title))
                    .setText(title);
        }
    }
}
