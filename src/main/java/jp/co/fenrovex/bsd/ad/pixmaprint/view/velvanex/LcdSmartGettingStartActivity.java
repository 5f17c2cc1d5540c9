/*
 * Activity for LCD printer models that shows the smartphone-print guide and tracks the printer's
 * setup status. onCreate builds a PrinterViewModel from a ConfigSender over the shared status
 * store and connector, binds it to the layout, and connects four LiveData fields to observers for
 * guide visibility, setup completion, communication errors and URLs. On a fresh start it
 * subscribes an RxJava chain that begins 100 ms after a timer, and the chain's results reach the
 * view model through PrinterStateHandler and ErrorHandler. Pausing releases the wake lock,
 * disposes that subscription and finishes the activity.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex;

import app.presenter.StatusContext;
import app.viewmodel2.ErrorHandler;
import app.viewmodel2.PrinterStateHandler;
import app.viewmodel2.PrinterViewModel;
import app.viewmodel2.PrinterViewModelFactory;
import app.ui.binding.ViewModelBinding;
import app.printer.ui.BrowserLauncher;
import app.net.WakeLockController;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;

import printer.connection.PrinterConnector;
import printer.flow.ConfigRequestMapper;
import printer.flow.ConfigSender;
import printer.flow.PrinterStatusComparator;
import printer.flow.ResponseMapper;
import printer.flow.SetupStatusMapper;
import app.state.StatusStore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.concurrent.TimeUnit;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

import velvanex.CommunicationErrorObserver;
import velvanex.PrintGuideVisibilityObserver;
import velvanex.SetupCompletedObserver;
import velvanex.UriObserver;

/**
 * <p>スマートフォン便利印刷画面です。</p>
 * <p>LCD機モデルでスマートフォン便利印刷の案内を出します。</p>
 */

public class LcdSmartGettingStartActivity extends PrinterConnectActivity {
    public static final int DEFAULT_INDEX = 0;
    public final BrowserLauncher activityHelper;

    /**
     * Assigned in onCreate; its disposable field carries the subscription, so both the guard in
     * onCreate and the cleanup in onPause can see it.
     */
    public PrinterViewModel viewModel;

    /**
     * <p>コンストラクタ。</p>
     */
    public LcdSmartGettingStartActivity() {
        super();

        activityHelper = new BrowserLauncher(this);
    }

    /**
     * <p>スマートフォン便利印刷画面が作成されたときに呼び出されます。</p>
     *
     * @param savedInstanceState 前回このアクティビティの状態
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewModelBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_lcd_smart_getting_start);
        PrinterDevice printerDevice = (PrinterDevice) printerRegistrar.getSelectedPrinter();
        StatusStore printerSource = StatusStore.getInstance();
        StatusContext statusContext = new StatusContext(printerSource, PrinterConnector.getInstance());
        ConfigSender configSender = new ConfigSender(printerDevice, statusContext);
        // Both factory fields are set before get, because the provider uses the factory only when
        // no PrinterViewModel is stored for this activity yet.
        PrinterViewModelFactory factory = new PrinterViewModelFactory();
        factory.printerSource = configSender;
        factory.printerDevice = printerDevice;
        viewModel = new ViewModelProvider(this, factory).get(PrinterViewModel.class);
        binding.setViewModel(viewModel);

        viewModel.guideVisibilityLiveData.observe(this, new PrintGuideVisibilityObserver(this, binding, printerDevice));
        viewModel.setupCompletedLiveData.observe(this, new SetupCompletedObserver(this, printerDevice));
        viewModel.communicationErrorLiveData.observe(this, new CommunicationErrorObserver(this));
        viewModel.urlEvent.observe(this, new UriObserver(this));

        // Runs only on a first creation with no saved state and only while the view model holds no
        // subscription, so a recreated activity whose view model survived does not subscribe a
        // second time.
        if (savedInstanceState == null && viewModel.disposable == null) {
            // 100ミリ秒後に一連の処理を開始し、結果を購読する
            ConfigSender sender = viewModel.configSender;
            // Order of steps: the timer fires, a config request is sent, the response is mapped,
            // PrinterStatusComparator drops repeats, and SetupStatusMapper shapes the result.
            Observable results = Observable.timer(100L, TimeUnit.MILLISECONDS)
                    .flatMap(new ConfigRequestMapper(sender))
                    .map(new ResponseMapper(0))
                    .distinctUntilChanged(new PrinterStatusComparator())
                    .map(new SetupStatusMapper());
            Scheduler scheduler = Schedulers.io();
            ObjectHelper.requireNonNull(scheduler, "scheduler is null");
            // Subscribing on the IO scheduler keeps the request and mapping off the main thread,
            // while results are delivered back on the main thread for the handlers.
            Observable polling = results.subscribeOn(scheduler)
                    .observeOn(AndroidSchedulers.mainThread());
            // Arguments in order: PrinterStateHandler takes each result and ErrorHandler takes a
            // failure, while the completion and on-subscribe hooks do nothing.
            LambdaObserver observer = new LambdaObserver<>(
                    new PrinterStateHandler(viewModel), new ErrorHandler(viewModel), Functions.EMPTY_ACTION, Functions.emptyConsumer());
            polling.subscribe(observer);
            // The observer is the Disposable kept so that onPause can cancel the chain.
            viewModel.disposable = observer;
        }
    }

    /**
     * <p>スマートフォン便利印刷中は戻る機能を無効にします。</p>
     */
    @Override
    public final void onBackPressed() {
        // なにもしない
    }

    /**
     * <p>スマートフォン便利印刷画面を一時停止状態にします。</p>
     */
    @Override
    public final void onPause(){
        super.onPause();
        // Paired with acquire in onResume, so the lock is held only while this screen is in the
        // foreground.
        WakeLockController.getInstance(MyApplication.getAppContext()).release();

        // Disposes only a live subscription, then clears the field so that onCreate's guard would
        // allow a new one.
        if (viewModel.disposable != null && !viewModel.disposable.isDisposed()) {
            viewModel.disposable.dispose();
            viewModel.disposable = null;
        }
        // The activity finishes on every pause, so leaving the screen ends it instead of leaving
        // it in the back stack.
        this.finish();
    }

    /**
     * <p>スマートフォン便利印刷画面を復帰します。</p>
     */
    @Override
    public final void onResume(){
        super.onResume();
        WakeLockController.getInstance(MyApplication.getAppContext()).acquire();
    }

    /**
     * Dialog with the error_9901 message and a single OK button that finishes the host activity;
     * it cannot be cancelled, so OK is the only way out.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            try {
                final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                        .setMessage(R.string.error_9901)
                        .setPositiveButton(R.string.w_btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requireActivity().finish();
                            }
                        })
                        .create();
                setCancelable(false);
                return dialog;
            } catch (final Exception e) {
                dismiss();
                return super.onCreateDialog(savedInstanceState);
            }
        }

    }
}
