/*
 * Shows the cloud service agreement dialog and casts its host to CloudServiceListActivity in every
 * button handler, so it must be attached to that activity. Building the dialog logs the
 * CloudConfirmation screen and event and fills the message from a format string with the cloud
 * service name. It also adds two row buttons through CloudServiceButtonHelper. Agreeing calls the
 * activity's agreementHandler and then dismisses, while declining only dismisses. Each row button
 * swaps the activity's agreement fragment for its terms-of-use or privacy-policy fragment in one
 * transaction.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import dc.CloudServiceButtonHelper;

import java.util.Objects;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudServiceListActivity;

import ka.EventLogger;

import u9.Analytics;

/**
 * クラウドサービス利用への同意を確認するダイアログのフラグメントクラスです。
 */
public class CloudServiceAgreementFragment extends DialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // viewを構築

        final Activity hostActivity = getActivity();
        // The inflater and the strings below come from the host activity, so it must be attached
        // when this runs.
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        // Inflated with no parent; the view is placed in the dialog by setView at the end.
        View view =  inflater.inflate(R.layout.fragment_cloud_service_agreement, null);

        // ダイアログ初期設定
        String cloudAgreementTitle = hostActivity.getString(R.string.n64_13_cloudconv_agreement_title);
        String agreeBtnMsg = hostActivity.getString(R.string.n64_9_cloudconv_agree);
        String cancelBtnMsg = hostActivity.getString(R.string.n64_8_cloudconv_notagree);

        // Both logs run each time the dialog is built, which includes re-creation after a
        // configuration change.
        Analytics.logScreen("CloudConfirmation");
        EventLogger.logEvent("CloudConfirmation");
        ((TextView)view.findViewById(R.id.msg)).setText(
                String.format(getString(R.string.n90_17_cloudsevice_agreement_msg),
                getString(R.string.n90_1_cloud_service))
            );

        // Title and positive button are set in one chain; the negative button and view are added
        // to the same builder below.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
             .setTitle(cloudAgreementTitle)
             .setPositiveButton(agreeBtnMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((CloudServiceListActivity) hostActivity).agreementHandler.accept();
                // The agreement handler runs before the dialog is dismissed.
                CloudServiceAgreementFragment.this.dismiss();
            }
        });
        builder.setNegativeButton(cancelBtnMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This only checks the cast host: it throws if there is no activity or it is of
                // another type, and otherwise the dismiss below runs.
                Objects.requireNonNull((CloudServiceListActivity) hostActivity);
                CloudServiceAgreementFragment.this.dismiss();
            }
        });

        LinearLayout btnCloudServiceUse = view.findViewById(R.id.btnCloudServiceUse);
        CloudServiceButtonHelper.addButton(btnCloudServiceUse,
            -1,
            R.drawable.id1001_04_1,
            R.string.n64_6_cloudconv_use_title,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 同意ダイアログを外して利用規約ダイアログを表示
                    CloudServiceListActivity activity = (CloudServiceListActivity) hostActivity;
                    // Removing the agreement fragment and adding the terms-of-use fragment share
                    // one commit, so both changes apply together; the tag CLOUD_USE_DIALOG names
                    // the added fragment.
                    activity.getSupportFragmentManager().beginTransaction()
                            .remove(activity.agreementFragment)
                            .add(activity.cloudUseFragment, "CLOUD_USE_DIALOG").commit();
                }
            });

        LinearLayout btnCloudServicePrivacy = view.findViewById(R.id.btnCloudServicePrivacy);
        CloudServiceButtonHelper.addButton(btnCloudServicePrivacy,
            -1,
            R.drawable.id1001_04_1,
            R.string.n64_7_cloudconv_privacy_title,
            new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 同意ダイアログを外してプライバシーポリシーダイアログを表示
                CloudServiceListActivity activity = (CloudServiceListActivity) hostActivity;
                // Same swap as the terms-of-use row, adding the privacy-policy fragment under the
                // tag PRIVACY_POLICY_DIALOG.
                activity.getSupportFragmentManager().beginTransaction()
                        .remove(activity.agreementFragment)
                        .add(activity.privacyPolicyFragment, "PRIVACY_POLICY_DIALOG").commit();
            }
        });

        // The inflated view with both row buttons becomes the dialog body.
        builder.setView(view);

        return builder.create();
    }
}
