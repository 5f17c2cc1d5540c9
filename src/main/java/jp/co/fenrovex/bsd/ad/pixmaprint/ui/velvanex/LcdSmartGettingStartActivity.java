/*
 * Shows a printer's LED state screen and keeps it current by polling. onCreate builds the chain
 * from printer to PrinterStatusRepository, LedStateUseCase and factory, gets LcdVelvaNexViewModel,
 * binds it to the layout and registers observers for LED state, printer, error and disconnect
 * events. On a fresh start with no subscription yet, it starts a 100 ms poll whose results reach
 * the view model through LedStateConsumer on the main thread. Any pause pauses the session,
 * disposes the view model and finishes the activity, so the screen does not outlive a pause.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.concurrent.TimeUnit;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.BaseActivity;

import transforms.ResponseMapper;

import device.PrinterDevice;
import device.PrinterInfoLoader;

import remote.NetworkStatusSource;

import datasource.PrinterDataSource;

import predicates.EqualityPredicate;
import predicates.ResultMapper;

import operators.DistinctStream;
import operators.MappedStream;

import reactive.ValueStream;

import functions.StreamFunctions;

import schedulers.BackgroundSchedulers;

import mainthread.MainThreadSchedulers;

import repository.PrinterStatusRepository;

import usecase.LedStateUseCase;

import viewmodel.LcdSmartGsViewModelFactory;

import session.ApplicationSession;

import databinding.ActivityLcdSmartGettingStartBinding;

import velvanex.ActivityEventObserver;
import velvanex.ContextEventObserver;
import velvanex.LcdVelvaNexViewModel;
import velvanex.LedStateConsumer;
import velvanex.ViewStateObserver;

public class LcdSmartGettingStartActivity extends BaseActivity {

    /**
     * Kept as a field so onPause can dispose it; it lives in the activity's ViewModelStore, so it
     * outlasts a configuration change.
     */
    public LcdVelvaNexViewModel viewModel;

    public static final int INITIAL_STATE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLcdSmartGettingStartBinding binding =
                DataBindingUtil.setContentView(this, R.layout.activity_lcd_smart_getting_start);
        // The cast requires loadPrinter to return a PrinterDevice; this one printer instance is
        // shared by the use case, the factory and two observers.
        PrinterDevice printer =
                (PrinterDevice) new PrinterInfoLoader(MyApplication.getAppContext()).loadPrinter();
        PrinterDataSource deviceInfoRepo = PrinterDataSource.getInstance();
        NetworkStatusSource deviceNetStatus = NetworkStatusSource.getInstance();
        PrinterStatusRepository preference =
                new PrinterStatusRepository(deviceInfoRepo, deviceNetStatus);
        LedStateUseCase stateCommunication =
                new LedStateUseCase(printer, preference);
        LcdSmartGsViewModelFactory factory = new LcdSmartGsViewModelFactory(stateCommunication, printer);

        // The factory is used only when no LcdVelvaNexViewModel exists yet for this activity;
        // otherwise the stored instance comes back with its subscription field already set.
        viewModel = new ViewModelProvider(this, factory).get(LcdVelvaNexViewModel.class);
        binding.setViewModel(viewModel);

        viewModel.ledState.observe(this, new ViewStateObserver(this, binding,
                printer));
        viewModel.printerEvent.observe(this, new ContextEventObserver(this, printer));
        // ActivityEventObserver takes a case number, 0 for error events and 1 for disconnect
        // events, and both act on this activity.
        viewModel.errorEvent.observe(this, new ActivityEventObserver(this, 0));
        viewModel.disconnectEvent.observe(this, new ActivityEventObserver(this, 1));

        if (savedInstanceState == null) {
            // Polling starts only on a fresh creation and only if the view model holds no
            // subscription, so a recreated activity does not start a second poll.
            if (viewModel.ledStateDisposable == null) {
                LedStateUseCase useCase = viewModel.ledStateUseCase;
                // Poll the LED state every 100 ms
                ValueStream ticks = ValueStream.interval(0L, 100L, TimeUnit.MILLISECONDS)
                        .mapToStream(new androidx.core.view.a_2(useCase));
                // Each tick's response goes through ResponseMapper, then DistinctStream keyed by
                // IDENTITY and compared with EqualityPredicate, then ResultMapper, before the
                // consumers see it.
                MappedStream responses = new MappedStream<>(ticks, ResponseMapper.INSTANCE);
                DistinctStream changes = new DistinctStream<>(responses, StreamFunctions.IDENTITY,
                        EqualityPredicate.INSTANCE);
                // Work is subscribed on the IO scheduler and delivered on the main thread;
                // LedStateConsumer cases 0 and 1 fill the first two subscribe handlers, and the
                // disposable is stored on the view model, which the null check above tests.
                viewModel.ledStateDisposable = new MappedStream<>(changes, ResultMapper.INSTANCE)
                        .subscribeOn(BackgroundSchedulers.IO)
                        .observeOn(MainThreadSchedulers.mainThread())
                        .subscribe(new LedStateConsumer(viewModel, 0), new LedStateConsumer(viewModel, 1),
                                StreamFunctions.EMPTY_ACTION, StreamFunctions.EMPTY_CONSUMER);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ApplicationSession.getInstance(MyApplication.getAppContext()).pause();
        // Disposing and finishing on every pause ends both the view model's work and this screen
        // as soon as the activity leaves the foreground.
        viewModel.dispose();
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationSession.getInstance(MyApplication.getAppContext()).resume();
    }

    @Override
    public void onBackPressed() {
        // nothing to do, cannot back
    }

    /**
     * Disconnect notice whose only button finishes the host activity.
     */
    public static class DisconnectDialogFragment extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog;
            try {
                dialog = new android.app.AlertDialog.Builder(requireContext())
                        .setMessage(R.string.n56_11_setup_send_setting_disconnect)
                        .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requireActivity().finish();
                            }
                        }).create();
                // Not cancelable, so back or a touch outside cannot dismiss it; only OK closes it.
                setCancelable(false);
                return dialog;
            } catch (Exception x) {
                // If building fails, for example when requireContext throws because the fragment
                // is detached, the fragment is dismissed and the default dialog from super is
                // returned, so a non-null Dialog is still provided.
                dismiss();
            }
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
