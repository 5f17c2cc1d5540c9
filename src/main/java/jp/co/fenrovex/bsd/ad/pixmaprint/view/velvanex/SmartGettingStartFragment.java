/*
 * Fragment behind the smart getting-started screen. It builds a fragment-scoped PrinterViewModel2
 * over a PrinterSession, picks up shared view models from the activity and the parent fragment,
 * and wires many LiveData fields to observer classes that drive dialogs, downloads and page
 * content. It also offers helpers that those observers and the page listeners call back into:
 * toolbar title, help icon, web-guide dialog, dialog dismissal and download analytics. The order
 * holds: onCreate builds the models, onViewCreated attaches the observers and binding,
 * onActivityCreated posts the first confirmLiveData value, and onStop disposes the model's
 * subscriptions.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex;

import app.analytics.AnalyticsLogger;
import app.consent.VelvaNexPrefs;
import app.presenter.StatusManager;
import app.presenter.StatusContext;
import app.cache.CacheManager;
import app.dialog3.MessageDialogFragment;
import app.dialog3.SimpleMessageDialogFragment;
import app.net.WakeLockController;
import app.viewmodel2.AliasEventViewModel;
import app.viewmodel2.DualEventViewModel;
import app.viewmodel2.EventViewModel;
import app.viewmodel2.MultiEventViewModelFactory;
import app.viewmodel2.PairEventViewModel;
import app.viewmodel2.PrinterViewModel2;
import app.ui.binding.FullDetailDataBinding;
import app.ui.handlers.ConfirmDownloadObserver;
import app.ui.handlers.ConnectErrorObserver;
import app.ui.handlers.ContentsUrlObserver;
import app.ui.handlers.DenyObserver;
import app.ui.handlers.DownloadDoneObserver;
import app.ui.handlers.DownloadObserver;
import app.ui.handlers.GettingStartObserver;
import app.ui.handlers.ManualShowObserver;
import app.ui.handlers.PreviewFailureObserver;
import app.ui.handlers.PreviewStateObserver;
import app.ui.handlers.ProgressDialogObserver;
import app.ui.handlers.ProgressDismissObserver;
import app.ui.handlers.SetupClickListener2;
import app.ui.handlers.SetupCompleteObserver;
import app.ui.handlers.SmartGettingResultObserver;
import app.ui.handlers.SwitchObserver;
import printer.Printer;
import printer.connection.ConnectorHolder;
import printer.connection.PrinterConnector;
import printer.flow.PrinterSession;
import printer.registration.PrinterRegistrar;
import app.state.StatusStore;
import ui.dialog.ConfirmDialogFragment;
import ui.dialog.LayoutDialogFragment;

import android.net.Uri;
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

import java.util.Arrays;
import java.util.HashSet;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

import velvanex.AlertObserver;
import velvanex.FileSizeObserver;
import velvanex.GuideDialogObserver;
import velvanex.InkObserver;
import velvanex.ListObserver;
import velvanex.ScanObserver;
import velvanex.SendObserver;
import velvanex.SmartGettingStartObserver;
import velvanex.TagObserver;
import velvanex.WebGuideObserver;

public class SmartGettingStartFragment extends Fragment {

    /**
     * Selected printer from the host's registrar, set in onCreate; sendDownloadLog callers and
     * onActivityCreated's analytics use it, and onActivityCreated requires it to be a
     * PrinterDevice.
     */
    public Printer printer;
    /**
     * Preferences wrapper read in onActivityCreated for the per-serial running-state flag.
     */
    public VelvaNexPrefs prefs;
    /**
     * Dialog references that dismissDialogs closes and then clears.
     */
    public SimpleMessageDialogFragment progressDialog;
    public MessageDialogFragment webDialog;
    /**
     * The view models have different scopes: viewModel belongs to this fragment and is built by
     * the factory in onCreate, parentViewModel belongs to the parent fragment, and the other three
     * belong to the activity, so they are shared with its other fragments.
     */
    public AliasEventViewModel toolbarViewModel;
    public PrinterViewModel2 viewModel;
    public PairEventViewModel sharedViewModel;
    public EventViewModel activityViewModel;
    public DualEventViewModel parentViewModel;
    public ViewPager2.OnPageChangeCallback pageChangeCallback;
    public static final HashSet waitingStates = new HashSet<>(Arrays.asList("waiting_select_filled_ink_amount_black", "waiting_select_filled_ink_amount_color"));

    /**
     * Passing the layout id lets the default onCreateView inflate it, and onCreateView relies on
     * that by returning super's view.
     */
    public SmartGettingStartFragment() {
        super(R.layout.fragment_smart_getting_start);
    }

    /**
     * Logs an sgs_contents_download event with the printer's model name and the result; detail is
     * added only when it is non-null and non-empty, so a null or "" detail leaves the bundle with
     * two entries.
     */
    public static void sendDownloadLog(@NonNull Printer printer,
                                @NonNull String result, @Nullable String detail) {
        final Bundle params = new Bundle();
        params.putString("printer_name", printer.getModelName());
        params.putString("result", result);
        if (detail != null && !detail.isEmpty())
            params.putString("detail", detail);

        AnalyticsLogger.logEvent("sgs_contents_download", params);
    }

    /**
     * Closes the dialogs held in the fields and clears each field, so a second call does nothing
     * for them. It then also closes any dialog still registered in the parent fragment manager
     * under the progress or guide tag, which covers dialogs that no field references.
     */
    public final void dismissDialogs() {
        if (progressDialog != null) {
           progressDialog.dismiss();
           progressDialog = null;
        }
        if (webDialog != null) {
            webDialog.dismiss();
            webDialog = null;
        }
        FragmentManager fm = getParentFragmentManager();
        Fragment progressDialog = fm.findFragmentByTag("dialog_progress");
        if (progressDialog instanceof LayoutDialogFragment)
            ((LayoutDialogFragment) progressDialog).dismiss();
        Fragment webGuide = fm.findFragmentByTag("dialog_velvanex_guide");
        if (webGuide instanceof ConfirmDialogFragment)
            ((ConfirmDialogFragment) webGuide).dismiss();
    }

    /**
     * The host must be a SmartGettingStartActivity, or the cast throws. With no action bar the
     * title is left alone; otherwise the default title is hidden and the text goes into the custom
     * title view inside the toolbar.
     */
    public final void setPageTitle(@NonNull String title) {
        ActionBar actionBar = ((SmartGettingStartActivity)requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            View toolbar = requireActivity().findViewById(R.id.c_toolbar);
            TextView textView = toolbar.findViewById(R.id.c_title);
            textView.setText(title);
        }
    }

    /**
     * Shows a message that cannot be cancelled. The parsed URI is handled when the parent's
     * firstEvent fires, through WebGuideObserver. Each call replaces the earlier observer.
     */
    public final void showWebGuide(@NonNull int dialogMessage, @NonNull String url) {
        final Uri uri = Uri.parse(url);

        webDialog = MessageDialogFragment.newInstance(dialogMessage);
        webDialog.setCancelable(false);
        webDialog.show(getParentFragmentManager(), "dialog_velvanex_web_gs");

        // removeObservers drops every observer that this view lifecycle owner has on firstEvent,
        // not only an earlier WebGuideObserver.
        parentViewModel.firstEvent.removeObservers(getViewLifecycleOwner());
        parentViewModel.firstEvent.observe(getViewLifecycleOwner(), new WebGuideObserver(this, uri));
    }

    public final void setHelpVisible(boolean visible) {
        final View toolbar = requireActivity().findViewById(R.id.c_toolbar);
        final ImageView helpView = toolbar.findViewById(R.id.c_help);
        // INVISIBLE rather than GONE, so the icon keeps its space in the toolbar and the layout
        // does not shift.
        if (visible)
            helpView.setVisibility(View.VISIBLE);
        else
            helpView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Logged on every call, whereas sgs_execute_serial below is logged only while the
        // preference for this serial is false or absent.
        AnalyticsLogger.logEventWithPrinter("sgs_execute", printer);
        // Key example: serial "ABC123" gives "velvanex_running_stateABC123", with no separator. The
        // cast requires the printer to be a PrinterDevice.
        String key = "velvanex_running_state" +
                ((PrinterDevice) printer).getProductSerialnumber();
        if (!prefs.preferences.getBoolean(key, false))
            AnalyticsLogger.logEventWithPrinter("sgs_execute_serial", printer);

        // postValue delivers null later on the main thread; the PreviewStateObserver from
        // onViewCreated is already attached, because onViewCreated runs before onActivityCreated.
        viewModel.confirmLiveData.postValue(null);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must extend BaseActivity for these casts.
        printer = ((BaseActivity)requireActivity()).printerRegistrar.getSelectedPrinter();
        prefs = new VelvaNexPrefs(requireActivity());

        PrinterRegistrar registrar = ((BaseActivity)requireActivity()).printerRegistrar;
        StatusStore printerSource = StatusStore.getInstance();
        StatusContext statusContext = new StatusContext(printerSource, PrinterConnector.getInstance());
        // Checked before the session is built; a null application context stops creation with an
        // exception.
        if (MyApplication.getAppContext() == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        PrinterSession session = new PrinterSession(statusContext, new StatusManager(ConnectorHolder.getInstance(), new CacheManager()), registrar);
        MultiEventViewModelFactory factory = new MultiEventViewModelFactory();
        factory.printerSource = session;
        // The factory is used only when no PrinterViewModel2 is stored for this fragment yet, so a
        // retained model keeps its original session.
        viewModel = new ViewModelProvider(this, factory).get(PrinterViewModel2.class);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(PairEventViewModel.class);
        activityViewModel = new ViewModelProvider(requireActivity()).get(EventViewModel.class);
        // requireParentFragment throws if this fragment is not nested inside another fragment.
        parentViewModel = new ViewModelProvider(requireParentFragment()).get(DualEventViewModel.class);
        toolbarViewModel = new ViewModelProvider(requireActivity()).get(AliasEventViewModel.class);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View toolbar = requireActivity().findViewById(R.id.c_toolbar);
        final ImageView helpView = toolbar.findViewById(R.id.c_help);
        // The help icon starts hidden on each view creation and stays hidden until
        // setHelpVisible(true) is called, as the page listeners do for pages with ink-set info; a
        // click on it goes to SetupClickListener2 with 2.
        helpView.setVisibility(View.INVISIBLE);
        helpView.setOnClickListener(new SetupClickListener2(this, 2));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * <p>スマートフォン便利印刷画面を一時停止状態にします。</p>
     */
    @Override
    public final void onPause(){
        super.onPause();
        // Released here and acquired in onResume, so the lock is held only while this fragment is
        // resumed.
        WakeLockController.getInstance(MyApplication.getAppContext()).release();
    }

    /**
     * <p>スマートフォン便利印刷画面を復帰します。</p>
     */
    @Override
    public final void onResume(){
        super.onResume();
        WakeLockController.getInstance(MyApplication.getAppContext()).acquire();
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Every stop ends the view model's three subscriptions.
        viewModel.disposeVelvaNex();
        viewModel.disposeStatus();
        viewModel.disposePolling();
    }

    /**
     * 後続処理の制御を行います。<br>
     *
     * @param view   このフラグメントの表示Viewクラス
     * @param savedInstanceState このフラグメントの状態
     */
    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All observers use the view lifecycle owner, so they detach when the view is destroyed
        // and are attached anew with the next view, without duplicates.
        viewModel.confirmLiveData.observe(getViewLifecycleOwner(), new PreviewStateObserver(this, 1));
        viewModel.scaleLiveData.observe(getViewLifecycleOwner(), new FileSizeObserver(this));
        viewModel.cancelRequestLiveData.observe(getViewLifecycleOwner(), new ScanObserver(this));
        viewModel.finishLiveData.observe(getViewLifecycleOwner(), new ContentsUrlObserver(this, 1));
        viewModel.refreshLiveData.observe(getViewLifecycleOwner(), new DownloadObserver(this, 1));
        viewModel.elapsedTimeLiveData.observe(getViewLifecycleOwner(), new DownloadDoneObserver(this, 1));
        sharedViewModel.confirmDownloadLiveData.observe(getViewLifecycleOwner(), new ConfirmDownloadObserver(this, 1));
        sharedViewModel.denyLiveData.observe(getViewLifecycleOwner(), new DenyObserver(this, 1));
        viewModel.enabledLiveData.observe(getViewLifecycleOwner(), new SmartGettingResultObserver(this, 1));
        viewModel.jobLiveData.observe(getViewLifecycleOwner(), new SwitchObserver(this, 2));
        viewModel.messageTextLiveData.observe(getViewLifecycleOwner(), new PreviewFailureObserver(this, 1));
        viewModel.resultLiveData.observe(getViewLifecycleOwner(), new TagObserver());
        viewModel.startVelvaNexLiveData.observe(getViewLifecycleOwner(), new ProgressDialogObserver(this, 1));
        viewModel.printerLiveData.observe(getViewLifecycleOwner(), new ProgressDismissObserver(this, 1));
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), new GuideDialogObserver(this));

        // Binds the view inflated from the constructor's layout; the cast requires that layout to
        // produce a FullDetailDataBinding.
        FullDetailDataBinding binding = (FullDetailDataBinding) DataBindingUtil.bind(view, DataBindingUtil.getDefaultComponent());
        binding.setEnabledFlag(true);
        binding.setItemData(viewModel);

        // Observers that need the binding are attached only after the binding exists.
        viewModel.paperLiveData.observe(getViewLifecycleOwner(), new SmartGettingStartObserver(this, binding));
        viewModel.printerStateLiveData.observe(getViewLifecycleOwner(), new ListObserver(this, binding));
        viewModel.commandLiveData.observe(getViewLifecycleOwner(), new SendObserver(this, binding));
        viewModel.operationLiveData.observe(getViewLifecycleOwner(), new AlertObserver(this, binding));
        viewModel.modeLiveData.observe(getViewLifecycleOwner(), new InkObserver(this, binding));
        viewModel.copiesLiveData.observe(getViewLifecycleOwner(), new GettingStartObserver(this, 1));
        viewModel.dismissLiveData.observe(getViewLifecycleOwner(), new SetupCompleteObserver(this, 1));
        viewModel.deviceNameLiveData.observe(getViewLifecycleOwner(), new ManualShowObserver(this, 1));
        viewModel.finishedLiveData.observe(getViewLifecycleOwner(), new ConnectErrorObserver(this, 1));
    }
}
