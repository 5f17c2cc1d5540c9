package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import app.analytics.AnalyticsLogger;
import app.dialog.AlertDialogBuilder;
import app.printer.select2.CloudConfirmationDialog;
import app.printer.select3.PrinterValidator;
import app.view.SecondaryView;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.ThumbnailListAdapter;

/**
 * Lists the cloud services offered by the cloud server; cloudHelper is its presenter. A chosen
 * service opens in CloudContentListActivity once its terms have been agreed to.
 */
public class CloudServiceListActivity extends BaseActivity implements SecondaryView {

    /** Copied from the intent and handed on to the content list of the chosen service. */
    public int target = 0;
    public ListView listView;
    public TextView emptyText;
    public LinearLayout loadingLayout;
    public ThumbnailListAdapter adapter;
    public PrinterValidator cloudHelper;
    /** The terms dialog and the two texts its links open in its place. */
    public DialogFragment confirmationDialog;
    public DialogFragment cloudUseDialog;
    public DialogFragment privacyPolicyDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_service_list);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle(R.string.n90_1_cloud_service);
        setSupportActionBar(toolbar);

        target = getIntent().getIntExtra("target", 0);

        listView = findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cloudHelper.onSelectionChanged(position, target);
            }
        });
        adapter = new ThumbnailListAdapter();
        adapter.inflater = LayoutInflater.from(this);
        adapter.handler = new Handler(Looper.getMainLooper());
        listView.setAdapter(adapter);

        emptyText = findViewById(R.id.empty_text);
        emptyText.setVisibility(View.INVISIBLE);
        loadingLayout = findViewById(R.id.layout_overlay);

        cloudHelper = new PrinterValidator(getApplicationContext(), adapter);
        cloudHelper.attachView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        onShown();
    }

    @Override
    public void onDestroy() {
        cloudHelper.onCancel();
        cloudHelper.detachView();
        super.onDestroy();
    }

    /** The list arrived: the no-services text gives way to it. */
    @Override
    public void showWait() {
        listView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.INVISIBLE);
    }

    /** No service is offered: the text takes the list's place. */
    @Override
    public void closeView() {
        listView.setVisibility(View.INVISIBLE);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.n90_2_no_cloud_services);
    }

    /** Opens the contents of the chosen service. */
    @Override
    public void showNamedDialog(String title, String positiveText) {
        Intent intent = new Intent(this, CloudContentListActivity.class);
        intent.putExtra("target", target);
        intent.putExtra("cloudPrintMode", getIntent().getIntExtra("cloudPrintMode", 0));
        intent.putExtra("selected.name", title);
        intent.putExtra("selected.service.id", positiveText);
        intent.putExtra("selected.entry.id", "");
        startActivity(intent);
    }

    /** The server could not be reached or answered a list it cannot use: OK closes the screen. */
    @Override
    public void hideKeyboard() {
        AnalyticsLogger.logScreenView("CloudConnectionError");
        new AlertDialogBuilder(this)
                .setTitle(null)
                .setMessage(R.string.n90_4_failed_connect_cloud_service)
                .setPositiveButton(R.string.n7_18_ok, (dialog, which) -> finish())
                .setCancelable(false)
                .create().show();
    }

    /** Ends the wait shown while the list is requested. */
    @Override
    public void clearFields() {
        loadingLayout.setVisibility(View.GONE);
    }

    /** Asks for the terms of use (key) and the privacy policy (value) before a service opens. */
    @Override
    public void showPairDialog(String key, String value) {
        confirmationDialog = new CloudConfirmationDialog();
        cloudUseDialog = TermsDialogFragment.newInstance(getString(R.string.cp_cloudprint_tou_title), key);
        privacyPolicyDialog = TermsDialogFragment.newInstance(getString(R.string.cp_cloudprint_pp_title), value);
        confirmationDialog.show(getSupportFragmentManager(), "CLOUD_CONFIRMATION_DIALOG");
    }

    @Override
    public void hideDialog() {
        if (confirmationDialog != null && confirmationDialog.isAdded()) {
            confirmationDialog.dismiss();
        }
    }

    /** Shows the wait while the list is requested. */
    @Override
    public void showDialog() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShown() {
        AnalyticsLogger.logScreenView("CloudServiceList");
    }

    /**
     * One of the terms, from the server's list answer; OK brings the terms dialog back.
     */
    public static class TermsDialogFragment extends DialogFragment {

        public static TermsDialogFragment newInstance(String title, String text) {
            TermsDialogFragment fragment = new TermsDialogFragment();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("text", text);
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final CloudServiceListActivity activity = (CloudServiceListActivity) requireActivity();
            WebView webView = new WebView(activity);
            webView.loadDataWithBaseURL(null, requireArguments().getString("text"), "text/html", "UTF-8", null);
            return new AlertDialogBuilder(activity)
                    .setTitle(requireArguments().getString("title"))
                    .setView(webView)
                    .setPositiveButton(R.string.n7_18_ok, (dialog, which) -> {
                        // A recreated screen has no confirmation and no chosen service: this
                        // dialog only closes.
                        if (activity.confirmationDialog == null) {
                            return;
                        }
                        activity.getSupportFragmentManager()
                            .beginTransaction()
                            .remove(this)
                            .add(activity.confirmationDialog, "CLOUD_CONFIRMATION_DIALOG")
                            .commit();
                    })
                    .create();
        }
    }
}
