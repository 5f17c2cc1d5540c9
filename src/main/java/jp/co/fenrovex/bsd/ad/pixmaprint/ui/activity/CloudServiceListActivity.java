/*
 * Lists the user's cloud services and opens the one chosen, acting as the view half of a presenter
 * pair. onCreate builds the list and adapter, gets a qc.CloudServicePresenter from
 * uc.PresenterRegistry under a per-instance key so the same presenter survives recreation, and
 * attaches itself to it. The presenter drives the screen through the qc.CloudServiceView callbacks
 * for loading, the empty list, errors, the agreement dialog and opening content. Lifecycle calls
 * are forwarded in order: attach in onCreate, pause and resume with the activity, detach in
 * onDestroy. The nested fragment shows one agreement page in a WebView and returns to the
 * agreement dialog on OK.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.UUID;

import bb.AnalyticsTracker;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ServiceAdapter;
import la.ScreenTracker;

public class CloudServiceListActivity extends BaseActivity implements qc.CloudServiceView {
    public ServiceAdapter serviceAdapter;
    public ListView serviceListView;
    public TextView noServicesText;
    public LinearLayout loadingArea;
    /**
     * Class name plus a random UUID, so each screen instance has its own registry entry; saved in
     * onSaveInstanceState and read back on recreation.
     */
    public String instanceKey;
    public qc.CloudServicePresenter presenter;
    /**
     * Read from the intent and passed unchanged to selectService and to CloudContentListActivity.
     */
    public int target = 0;
    /**
     * Set by showAgreementDialog along with the two page fragments; a page fragment's OK button
     * removes its page and adds this dialog back.
     */
    public Fragment agreementDialog;
    public Fragment useAgreementFragment;
    public Fragment privacyAgreementFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud_service_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n90_1_cloud_service);
        setSupportActionBar(toolbar);

        // Store the intent's target value. The value will be used when displaying documents or
        // images.
        target = getIntent().getIntExtra("target", 0);

        serviceListView = (ListView) findViewById(R.id.cloud_service_list);
        serviceListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row position and the target are passed; what to open is left to the
                // presenter.
                presenter.selectService(position, target);
            }
        });
        serviceAdapter = new ServiceAdapter(this);
        serviceListView.setAdapter(serviceAdapter);

        noServicesText = (TextView) findViewById(R.id.no_services);
        noServicesText.setVisibility(View.INVISIBLE);
        loadingArea = (LinearLayout) findViewById(R.id.loading_area);

        Context context = getApplicationContext();

        if (savedInstanceState == null) {
            // This Activity is instantiated for the first time and doesn't have any state to
            // restore.
            presenter = new wc.CloudServicePresenterImpl(context, serviceAdapter);
            // A fresh start creates the presenter and a new key, and registers the presenter so
            // that a later recreation can find it.
            instanceKey = CloudServiceListActivity.class.getName() + UUID.randomUUID();
            uc.PresenterRegistry.instance.presenters.put(instanceKey, presenter);
        } else {
            // Restore the CloudServicePresenter and its state (e.g. connecting, disconnecting, etc)
            // which was saved when this Activity's state was saved.
            instanceKey = savedInstanceState.getString(CloudServiceListActivity.class.getName());
            oc.CloudPresenterBase registeredPresenter = uc.PresenterRegistry.instance.get(
                    instanceKey);

            // The instanceof check also covers a null lookup, so either a missing entry or one of
            // another presenter type leads to a new presenter stored under the old key.
            if (registeredPresenter instanceof qc.CloudServicePresenter) {
                presenter = (qc.CloudServicePresenter) registeredPresenter;
            } else {
                // The Android system may have destroyed this process leaving a newly-created
                // PresenterRegistry, so the presenter no longer exists.  Reconstruct it.
                presenter = new wc.CloudServicePresenterImpl(context, serviceAdapter);
                uc.PresenterRegistry.instance.presenters.put(instanceKey, presenter);
            }
        }

        // Every creation path reaches this call, so the presenter has this instance as its view
        // before onPause or onResume forwards to it.
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        // The registry entry is dropped only when the activity is finishing; on a configuration
        // change it stays so the recreated activity finds the presenter under the saved key.
        if (isFinishing()) {
            uc.PresenterRegistry.instance.presenters.remove(instanceKey);
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded to the presenter after the superclass call; onResume forwards resume the same
        // way after tracking the screen.
        presenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenTracker.trackScreen("CloudServiceList");
        AnalyticsTracker.trackEvent("CloudServiceList");
        presenter.resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save some data about the CloudServicePresenter so that it can be restored when this
        // Activity is recreated during rotation, etc.
        super.onSaveInstanceState(outState);
        // Stored under this class's name, the same key onCreate uses to read it back.
        outState.putString(CloudServiceListActivity.class.getName(), instanceKey);
    }

    @Override
    public void hideLoading() {
        // Null-checked even though it is set in onCreate, so a call made before the views exist
        // does nothing.
        if (loadingArea != null) {
            loadingArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        if (loadingArea != null) {
            loadingArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void openCloudContentList(String name, String cloudServiceId) {
        Intent intent = new Intent(this, CloudContentListActivity.class);
        intent.putExtra("target", target);
        intent.putExtra("selected.name", name);
        intent.putExtra("selected.service.id", cloudServiceId);
        // The content list starts with an empty entry id along with the service id, name and
        // target.
        intent.putExtra("selected.entry.id", "");
        startActivity(intent);
    }

    @Override
    public void hideNoServicesText() {
        noServicesText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showNoServices() {
        // The list is made invisible rather than removed, and the message text is set each time
        // this runs.
        serviceListView.setVisibility(View.INVISIBLE);
        noServicesText.setVisibility(View.VISIBLE);
        noServicesText.setText(R.string.n90_2_no_cloud_services);
    }

    @Override
    public void showConnectionError() {
        // Of the three error dialogs only this one is tracked; each has no title and finishes the
        // activity when OK is pressed.
        ScreenTracker.trackScreen("CloudConnectionError");
        AnalyticsTracker.trackEvent("CloudConnectionError");
        new app.dialog.AlertDialogBuilder(this)
                .setTitle(null)
                .setMessage(R.string.n90_4_failed_connect_cloud_service)
                .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    @Override
    public void showOfflineError() {
        new app.dialog.AlertDialogBuilder(this)
                .setTitle(null)
                .setMessage(R.string.n66_12_offline)
                .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    @Override
    public void showAgreementDialog(String useAgreementString, String privacyPolicyString) {
        DialogFragment dialog;
        dialog = new tc.AgreementDialog();
        // Not cancelable, so back does not dismiss it; it is kept in agreementDialog so the page
        // fragments can add it again.
        dialog.setCancelable(false);
        agreementDialog = dialog;

        Resources res = getResources();
        String titleUse = res.getString(R.string.n64_6_cloudconv_use_title);
        String titlePrivacy = res.getString(R.string.n64_7_cloudconv_privacy_title);

        // Type 0 is the use agreement and type 1 the privacy policy; both fragments are created
        // and stored here but not added, and only the tc.AgreementDialog is added below.
        useAgreementFragment = AgreementDialogFragment
                .newInstance(titleUse, useAgreementString, 0);
        privacyAgreementFragment = AgreementDialogFragment
                .newInstance(titlePrivacy, privacyPolicyString, 1);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Uses the tag "AGREEMENT_DIALOG", the same one the page's OK button uses when it adds the
        // dialog back.
        transaction.add(dialog, "AGREEMENT_DIALOG").commit();
    }

    @Override
    public void showUnknownStatusError() {
        new app.dialog.AlertDialogBuilder(this)
                .setTitle(null)
                .setMessage(R.string.n4000_044_printer_status_unknown)
                .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    /**
     * Shows one agreement page; its title, HTML text and type travel as fragment arguments, which
     * the framework keeps across recreation.
     */
    public static class AgreementDialogFragment extends tc.BaseDialogFragment {
        public String agreementTitle;
        public String agreementText;

        public static AgreementDialogFragment newInstance(String title, String agreement, int dialogType) {
            AgreementDialogFragment fragment = new AgreementDialogFragment();
            Bundle args = new Bundle();
            args.putString("agreement_title", title);
            args.putString("agreement_string", agreement);
            args.putInt("dialog_type", dialogType);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // These fields are filled only from saved state; onCreateDialog reads the arguments
            // instead.
            if (savedInstanceState != null) {
                agreementTitle = savedInstanceState.getString("agreement_title");
                agreementText = savedInstanceState.getString("agreement_string");
            }
            super.onActivityCreated(savedInstanceState);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String dialogTitle = getArguments().getString("agreement_title");
            final String agreementText = getArguments().getString("agreement_string");

            // 0:User Agreement 1:Privacy Policy
            final int dialogType = getArguments().getInt("dialog_type");

            // Types 0 and 1 each record their own screen name; any other type records nothing.
            if (dialogType == 0) {
                ScreenTracker.trackScreen("CloudUseAgreement");
                AnalyticsTracker.trackEvent("CloudUseAgreement");
            } else if (dialogType == 1) {
                ScreenTracker.trackScreen("CloudPrivacyPolicy");
                AnalyticsTracker.trackEvent("CloudPrivacyPolicy");
            }

            // create view
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_cloud_eula_webview, null);

            final WebView webView = (WebView) dialogView.findViewById(R.id.cloud_eula_webview);

            // The CloudServiceListActivity which contains this fragment, from getActivity().
            // It is used in the OK button click.
            final CloudServiceListActivity mainActivityContext = (CloudServiceListActivity) getActivity();

            // Pop-up that is shown until the WebView has finished loading its contents.
            final de.ProgressDialogBuilder progress = new de.ProgressDialogBuilder(getContext());
            // The fragment's own dialog is this progress pop-up, returned at the end; the
            // agreement alert is a separate dialog shown once the page has loaded.
            progress.setMessage(getString(R.string.n13_4_msg_wait));
            final app.dialog.AlertDialogBuilder alertDialogBuilder =
                    new app.dialog.AlertDialogBuilder(getActivity());
            alertDialogBuilder.setTitle(dialogTitle);
            alertDialogBuilder.setPositiveButton(R.string.n7_18_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // A recreated screen has no agreement dialog and no chosen service:
                            // this page only closes.
                            if (mainActivityContext.agreementDialog == null) {
                                return;
                            }

                            FragmentTransaction ft =
                                    mainActivityContext.getSupportFragmentManager()
                                            .beginTransaction();

                            // Each type removes its own stored page fragment and re-adds
                            // agreementDialog in one transaction; any type other than 0 or 1
                            // leaves both as they are.
                            if (dialogType == 0) {
                                // Remove User Agreement
                                ft.remove(mainActivityContext.useAgreementFragment)
                                // Then show the agreement dialog again
                                        .add(mainActivityContext.agreementDialog, "AGREEMENT_DIALOG")
                                        .commit();
                            } else if (dialogType == 1) {
                                // Remove Privacy Policy
                                ft.remove(mainActivityContext.privacyAgreementFragment)
                                // Then show the agreement dialog again
                                        .add(mainActivityContext.agreementDialog, "AGREEMENT_DIALOG")
                                        .commit();
                            }
                        }
                    });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            // The WebView fills the alert with zero spacing; the alert must exist before loading
            // starts because onPageFinished shows it.
            alertDialog.setView(dialogView, 0,
                    0, 0, 0);
            alertDialogBuilder.setView(dialogView);

            // Starts at 90 percent scale with a default font size of 48, hides the horizontal
            // scrollbar and loads in overview mode so the page is zoomed out to fit its width.
            webView.setInitialScale(90);
            webView.getSettings().setDefaultFontSize(48);
            webView.setHorizontalScrollBarEnabled(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setOnTouchListener(new View.OnTouchListener() {
                public float lastX;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // Every later move, up or cancel is relocated to the x of the last
                            // down, so the WebView sees no horizontal motion and cannot pan
                            // sideways while y stays as it is.
                            lastX = event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_CANCEL:
                            event.setLocation(lastX, event.getY());
                            break;
                        default:
                            break;
                    }
                    // Returning false in order to maintain vertical scrolling.
                    return false;
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Hide pop-up which was waiting to finish
                    // rendering contents of WebView.
                    progress.dismiss();

                    // Show Eula Dialog on top of WebView
                    alertDialog.show();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
            });
            // The agreement arrives as an HTML string and is loaded as UTF-8 text/html with no
            // base URL.
            webView.loadDataWithBaseURL(null, agreementText, "text/html", "UTF-8", null);

            // Returning the progress pop-up makes it the dialog this fragment manages, while the
            // agreement alert is a separate AlertDialog shown from onPageFinished.
            return progress;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Writes the same keys that onActivityCreated reads back.
            outState.putString("agreement_title", agreementTitle);
            outState.putString("agreement_string", agreementText);
            super.onSaveInstanceState(outState);
        }
    }
}
