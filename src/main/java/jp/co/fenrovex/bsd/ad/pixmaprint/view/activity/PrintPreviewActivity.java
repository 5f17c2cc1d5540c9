package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.di2.PrintSettingModule;
import app.exif.ImageData;
import app.print.intent.PrintIntentHelper;
import app.printer.ui.BrowserLauncher;
import app.ui.handlers.ActivityEventObserver2;
import app.ui.handlers.PreviewFailureObserver;
import app.ui.handlers.PreviewInitObserver;
import app.ui.handlers.PreviewStateObserver;
import app.ui.handlers.PrintPreviewForceDialogObserver;
import usecase.ManualSettingUseCase;
import app.viewmodel2.EventViewModel3;
import app.webarchive.ForceDialogEvent;
import app.webarchive.JobOptions;
import app.webarchive.PrintJobInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager;
import printer.Printer;

/**
 * The print preview of the photo and document print jobs on a PrinterDevice: pages through the
 * images of params.PRINT, then opens the printer's print settings (which print the job), and
 * hands the printing result back to the caller.
 */
public class PrintPreviewActivity extends PrinterConnectActivity {

    /** Request code of the print settings screen. */
    public static final int REQUEST_CODE = 5;
    /** Page shown first: the first image. */
    public static final int NO_OFFSET = 0;

    /** Opens the pages that the paper setting dialogs point to. */
    public final UriOpener imageLoader = new UriOpener();
    public PreviewViewModel viewModel;
    public EventViewModel3 dialogViewModel;
    @Nullable
    public Printer printer;
    public final ArrayList<Uri> uris = new ArrayList<>();
    public TextView pageLabel;

    /** Opens a uri in the browser. */
    public final class UriOpener {
        public void open(@NonNull Uri uri) {
            new BrowserLauncher(PrintPreviewActivity.this).launchBrowser(uri);
        }
    }

    /** Holds the paper setting use case and the two paper setting dialog requests. */
    public static final class PreviewViewModel extends ViewModel {
        public ManualSettingUseCase useCase;
        /** SHOW opens the paper setting change dialog (with its check box). */
        public final MutableLiveData<ForceDialogEvent> changeDialogData = new MutableLiveData<>();
        /** SHOW opens the paper setting dialog that must be confirmed before printing. */
        public final MutableLiveData<ForceDialogEvent> forceDialogData = new MutableLiveData<>();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_preview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        PrintJobInfo params = PrintIntentHelper.INSTANCE.getPrintParams(getIntent());
        if (params.items != null) {
            for (ImageData image : params.items) {
                uris.add(image.uri);
            }
        }
        printer = new PrinterManager(this).getCurrentPrinter();
        // Nothing to preview, or no printer to print on: back to the caller.
        if (uris.isEmpty() || printer == null) {
            finish();
            return;
        }

        ManualSettingUseCase useCase = PrintSettingModule.create(this).buildUseCase();
        viewModel = new ViewModelProvider(this).get(PreviewViewModel.class);
        viewModel.useCase = useCase;
        dialogViewModel = new ViewModelProvider(this).get(EventViewModel3.class);
        viewModel.changeDialogData.observe(this, new ActivityEventObserver2(this, 0));
        viewModel.forceDialogData.observe(this, new PrintPreviewForceDialogObserver(this));
        dialogViewModel.dialogLiveData.observe(this, new PreviewStateObserver(this, 0));
        dialogViewModel.messageLiveData.observe(this, new PreviewFailureObserver(this, 0));
        dialogViewModel.eventLiveData.observe(this, new PreviewInitObserver(this));

        pageLabel = findViewById(R.id.preview_page);
        ViewPager pager = findViewById(R.id.preview_pager);
        pager.setAdapter(new PagesAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageLabel(position);
            }
        });
        pager.setCurrentItem(NO_OFFSET);
        showPageLabel(NO_OFFSET);
        findViewById(R.id.preview_print).setOnClickListener(v -> openPrintSettings());
    }

    /** Shows the one-based page number of position out of all pages. */
    public final void showPageLabel(int position) {
        pageLabel.setText((position + 1) + "/" + uris.size());
    }

    /** Opens the printer's print settings in the mode that prints when they are done, the printer stored for it. */
    public final void openPrintSettings() {
        Intent intent = PrintIntentHelper.INSTANCE.copyIntent(getIntent());
        intent.setClass(this, printer.getSettingClass(1));
        JobOptions misc = PrintIntentHelper.INSTANCE.getMiscParams(intent);
        misc.printAfterSetting = true;
        PrintIntentHelper.INSTANCE.setMiscParams(intent, misc);
        printerRepository.removeDevice(printer);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen starts the printing screen itself and passes its result on, with
        // "printing.result" set when the job was printed: that result goes back to the caller.
        if (requestCode == REQUEST_CODE && data != null && data.getBooleanExtra("printing.result", false)) {
            setResult(resultCode, data);
            finish();
        }
        // A printer that could not be reached: the user is told so.
        if (resultCode == RESULT_CANCELED && data != null && data.getBooleanExtra("parms.NotCommunication", false)) {
            createConnectionErrorDialog(printer, getString(R.string.service_name), getString(R.string.service_busy)).show();
        }
    }

    /** One page per image uri. */
    final class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return uris.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView page = new ImageView(PrintPreviewActivity.this);
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.setImageURI(uris.get(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
