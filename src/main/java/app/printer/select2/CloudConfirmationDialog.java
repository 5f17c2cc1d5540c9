/*
 * Builds the cloud-transfer caution dialog from a custom layout, with a title, a formatted caution
 * text and OK and Cancel buttons. OK asks the host activity's cloudHelper to proceed and then
 * dismisses; Cancel only dismisses. Two tappable rows swap this dialog for the activity's
 * terms-of-use or privacy-policy dialog in a single fragment transaction. Every listener casts the
 * host to CloudServiceListActivity and reads its fields, so the dialog works only inside that
 * activity.
 */
package app.printer.select2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.printer.ui.UiUtils;
import app.analytics.AnalyticsLogger;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CloudServiceListActivity;

public class CloudConfirmationDialog extends DialogFragment {
    @Override public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host is captured once and closed over by every listener, so a click on any of them
        // throws ClassCastException if the host is a different activity.
        FragmentActivity hostActivity = getActivity();

        // The layout is inflated without a parent and attached to the dialog only through setView
        // at the end.
        View customView = LayoutInflater.from(hostActivity)
                .inflate(R.layout.dialog_cloud_transfer_confirmation, null);

        String title = hostActivity.getString(R.string.cloud_transfer_caution_head);
        String positiveLabel = hostActivity.getString(R.string.cloud_transfer_ok);
        String negativeLabel = hostActivity.getString(R.string.cloud_transfer_cancel);

        // A screen view is logged each time the dialog is built, not each time it is shown.
        AnalyticsLogger.logScreenView("CloudConfirmation");

        ((TextView) customView.findViewById(R.id.cloud_transfer_caution_text)).setText(
                String.format(
                        getString(R.string.cloud_transfer_caution_text),
                        getString(R.string.cloud_transfer_service_caution_text)
                )
        );

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                    // proceed runs before dismiss, so the helper starts its next step while this
                    // dialog is still attached.
                    @Override public final void onClick(DialogInterface dialog, int which) {
                        ((CloudServiceListActivity) hostActivity).cloudHelper.proceed();
                        dismiss();
                    }
                });

        builder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
            // Cancel sends nothing to the helper and only closes the dialog.
            @Override public final void onClick(DialogInterface dialog, int which) {
                CloudServiceListActivity activity = (CloudServiceListActivity) hostActivity;
                dismiss();
            }
        });

        // Both rows get a white background and the blue pressed-state drawable, and each has its
        // own listener that opens a follow-up dialog.
        UiUtils.setupItemLayout(
                (LinearLayout) customView.findViewById(R.id.cloud_transfer_use_dialog),
                Color.WHITE, R.drawable.rectangle_blue_press,
                R.string.cloud_upgrade_terms_after_upgrade_caution,
                new UseDialogClickListener(hostActivity)
        );

        UiUtils.setupItemLayout(
                (LinearLayout) customView.findViewById(R.id.cloud_transfer_policy_dialog),
                Color.WHITE, R.drawable.rectangle_blue_press,
                R.string.cloud_upgrade_terms_after_upgrade_caution2,
                new PrivacyDialogClickListener(hostActivity)
        );

        // The view is attached only after both rows have been configured, so the dialog is created
        // with them ready.
        builder.setView(customView);
        return builder.create();
    }

    /**
     * Replaces the activity's confirmationDialog with its cloudUseDialog under the tag
     * CLOUD_USE_DIALOG, so the activity can find it later by that tag.
     */
    public static final class UseDialogClickListener implements View.OnClickListener {
        public final FragmentActivity hostActivity;

        public UseDialogClickListener(FragmentActivity activity) {
            this.hostActivity = activity;
        }

        @Override public final void onClick(View v) {
            CloudServiceListActivity activity = (CloudServiceListActivity) hostActivity;

            // The removal and the addition share one transaction. commit is asynchronous, so the
            // swap happens on a later main-thread pass and not inside onClick.
            activity.getSupportFragmentManager().beginTransaction()
                    .remove(activity.confirmationDialog)
                    .add(activity.cloudUseDialog, "CLOUD_USE_DIALOG")
                    .commit();
        }
    }

    /**
     * Does the same swap as the terms listener, but adds privacyPolicyDialog under the tag
     * PRIVACY_POLICY_DIALOG.
     */
    public static final class PrivacyDialogClickListener implements View.OnClickListener {
        public final FragmentActivity hostActivity;

        public PrivacyDialogClickListener(FragmentActivity activity) {
            this.hostActivity = activity;
        }

        @Override public final void onClick(View v) {
            CloudServiceListActivity activity = (CloudServiceListActivity) hostActivity;

            activity.getSupportFragmentManager().beginTransaction()
                    .remove(activity.confirmationDialog)
                    .add(activity.privacyPolicyDialog, "PRIVACY_POLICY_DIALOG")
                    .commit();
        }
    }
}
