/*
 * Shows setup candidate printers found by a SearchPresenter and returns the user's choice as the
 * activity result. The activity acts as a passive view: onCreate builds SearchPresenterImpl from
 * the search parameters in the incoming setup extras and attaches itself. Resume, pause and
 * destroy are forwarded to the presenter, which calls back through the SearchView methods to add
 * printers, show or hide progress dialogs, reset the list, or finish. A tapped row's printer goes
 * to presenter.selectPrinter, while finishing happens through finishWithPrinter.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.SetupExtras;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract.setupsearch.SearchPresenter;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract.setupsearch.SearchView;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.ConnectDialogFactory;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.presenter.SearchPresenterImpl;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.PrinterListAdapter;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupTarget;

public class SetupSearchActivity extends BaseActivity implements SearchView {

    private SearchPresenter presenter;
    private ProgressDialog searchProgressDialog;
    private PrinterListAdapter adapter;
    private ProgressDialog cancelProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup_search);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n54_5_printer_setup_short);
        setSupportActionBar(toolbar);

        SetupExtras extras = getSetupExtras(getIntent());
        // The presenter must be attached before any lifecycle forwarding, because onResume calls
        // presenter.resume right after creation.
        presenter = new SearchPresenterImpl(extras.searchParam);
        presenter.attachView(this);

        adapter = new PrinterListAdapter(this);
        ListView view = (ListView)findViewById(R.id.setup_candidates);
        view.setAdapter(adapter);
        view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position that maps to no printer returns null and is ignored, so the presenter
                // only ever receives a real target.
                SetupTarget target = adapter.getPrinter(position);
                if (target != null) {
                    presenter.selectPrinter(target);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the activity's own destruction runs.
        presenter.destroy();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        presenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        presenter.resume();
    }

    @Override
    public final void confirmCancel() {
        // Shown when the presenter asks for cancellation; its button returns RESULT_CANCELED with
        // a null target.
        super.showNetworkErrorDialog(new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                finishWithPrinter(RESULT_CANCELED, null);
            }
        }, null);
    }

    @Override
    public final void finishWithPrinter(int result, @Nullable SetupTarget target) {
        // The extras are read back from the intent built from the launching one, and only
        // setupTarget is changed before they are written back, so the result carries a null or
        // chosen target.
        Intent intent = createResultIntent(getIntent());

        SetupExtras extras = getSetupExtras(intent);
        extras.setupTarget = target;
        putSetupExtras(intent, extras);

        setResult(result, intent);
        finish();
    }

    @Override
    public final void addPrinters(@NonNull SetupTarget... targets) {
        for (SetupTarget target : targets) {
            // Duplicates are skipped using equals via contains. For example, the same target
            // reported twice is listed once. The searching text is hidden after any call, even one
            // that added nothing.
            if (!adapter.printers.contains(target)) {
                adapter.printers.add(target);
            }
        }
        adapter.notifyDataSetChanged();

        findViewById(R.id.setup_printer_searching_text).setVisibility(View.GONE);
    }

    @Override
    public final void showSearching() {
        // The guard prevents stacking a second dialog while one is visible. A dismissed dialog is
        // replaced by a new instance with its own cancel listener.
        if (searchProgressDialog == null || !searchProgressDialog.isShowing()) {
            searchProgressDialog = ConnectDialogFactory.createProgressDialog(this, getString(R.string.n13_4_msg_wait), true);

            // Cancelling the progress dialog, for example with Back, asks the presenter to stop
            // the search.
            searchProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    presenter.cancelSearch();
                }
            });
            searchProgressDialog.show();
        }
    }

    @Override
    public final void hideSearching() {
        // The reference is kept after dismissal, so the next showSearching sees it is not showing
        // and builds a new one.
        if (searchProgressDialog != null) {
            searchProgressDialog.dismiss();
        }
    }

    @Override
    public final void showCanceling() {
        // Same show-once guard as the search dialog; no cancel listener is attached to this one.
        if (cancelProgressDialog == null || !cancelProgressDialog.isShowing()) {
            cancelProgressDialog = ConnectDialogFactory.createProgressDialog(this, getString(R.string.n30_1_canceling), false);
            cancelProgressDialog.show();
        }
    }

    @Override
    public final void hideCanceling() {
        if (cancelProgressDialog != null) {
            cancelProgressDialog.dismiss();
        }
    }

    @Override
    public final void resetPrinterList() {
        // Returns the screen to its initial state: an empty list, the searching text shown and the
        // other-printers text hidden until the presenter reports again.
        adapter.clear();
        adapter.notifyDataSetChanged();

        findViewById(R.id.setup_printer_searching_text).setVisibility(View.VISIBLE);
        findViewById(R.id.setup_printer_searching_other_text).setVisibility(View.GONE);
    }

    @Override
    public final void showOtherPrintersText() {
        // Only made visible here, and hidden again only by resetPrinterList.
        findViewById(R.id.setup_printer_searching_other_text).setVisibility(View.VISIBLE);
    }
}
