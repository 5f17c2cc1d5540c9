/*
 * Builds the dialogs of a share flow and the intent that sends the chosen files. For the share
 * dialog, createDialog resets the shared state, lets collectTargets gather activities for the MIME
 * type, and lists them through AppTargetAdapter. buildIntent fills shareIntent with converted URIs
 * and grant flags, returning null until shareIntent and a non-empty selectedPackage are set again
 * after createDialog cleared them.
 */
package app.printer.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dialog.AlertDialogBuilder;
import app.dialog3.DialogUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public final class ShareHelper
{
    public String mimeType;
    public List<ResolveInfo> targets = null;
    public Intent shareIntent;
    public AlertDialog chooserDialog;
    public String selectedPackage;
    public final ArrayList<String> targetActions = new ArrayList<>();

    /**
     * file: URIs become content URIs from the app's FileProvider authority; content: and other
     * schemes pass through unchanged, and a null URI or null path gives null.
     */
    @Nullable
    public static Uri toShareableUri(@Nullable Uri uri)
    {
        if (uri == null || uri.getPath() == null)
        {
            return null;
        }
        else if ("file".equals(uri.getScheme()))
        {
            File file = new File(uri.getPath());
            return FileProvider.getUriForFile(MyApplication.getAppContext(), "jp.co.fenrovex.bsd.ad.pixmaprint.fileprovider", file);
        }
        else
        {
            return uri;
        }
    }

    public final AlertDialog createDialog(FragmentActivity activity, int id, String type, boolean forMultiple)
    {
        AlertDialog dialog = null;
        switch (id)
        {
        case R.id.dialog_id_copy_executing:
            // Yields null unless both activity and type are given.
            dialog = activity != null && type != null
                ? new AlertDialogBuilder(activity)
                    .setMessage(R.string.copy_executing)
                    .setPositiveButton(R.string.dialog_yes, null)
                    .setNegativeButton(R.string.dialog_no, null)
                    .create()
                : null;
            break;

        case R.id.dialog_id_storage_size:
            // The pattern matches "image/" followed by at least one character, e.g. "image/jpeg",
            // which picks the first message; any other or null type picks the second.
            dialog = type != null && type.matches("image/..*")
                ? DialogUtils.createConfirmDialog(R.string.share_insufficient_space_pdf, activity)
                : DialogUtils.createConfirmDialog(R.string.share_insufficient_space, activity);
            break;

        case R.id.dialog_id_share:
            final PackageManager pm = activity.getPackageManager();
            // With no package manager or an empty type the method returns null and leaves the
            // previous state as it was.
            if (pm == null || type == null || type.equals(""))
            {
                break;
            }

            // Clear previous values
            mimeType = type;
            selectedPackage = "";
            shareIntent = null;
            chooserDialog = null;
            targetActions.clear();
            if (targets != null)
            {
                targets.clear();
            }
            targets = null;

            // Collect targets for sending several files or a single file
            if (forMultiple)
            {
                // Several files look only for ACTION_SEND_MULTIPLE handlers; a single file merges
                // SEND, VIEW and EDIT handlers in that order, so an app found for SEND keeps the
                // SEND action.
                collectTargets(pm, Intent.ACTION_SEND_MULTIPLE, type);
            }
            else
            {
                collectTargets(pm, Intent.ACTION_SEND, type);
                collectTargets(pm, Intent.ACTION_VIEW,  type);
                collectTargets(pm, Intent.ACTION_EDIT,  type);
            }

            // targets stays null only if every query returned null; then a not-found message is
            // shown and null is returned. An empty result still leaves a list.
            if (targets == null)
            {
                DialogUtils.createMessageDialog(activity, null, activity.getString(R.string.app_not_found)).show();
                break;
            }

            final ListView list = new ListView(activity);
            list.setOverScrollMode(View.OVER_SCROLL_NEVER);
            list.setOnItemClickListener(new AppChooserItemClickListener(this));
            list.setScrollingCacheEnabled(false);
            list.setSelector(android.R.color.transparent);
            // The adapter draws from its public fields, so they are set here before setAdapter.
            final AppTargetAdapter adapter = new AppTargetAdapter(activity, 0, targets);
            adapter.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            adapter.targets = targets;
            adapter.packageManager = activity.getPackageManager();
            list.setAdapter(adapter);

            final AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.setTitle(R.string.select_app);
            builder.setNegativeButton(R.string.dialog_cancel, null);
            chooserDialog = builder.create();
            chooserDialog.setView(list, 0, 0, 0, 0);

            dialog = chooserDialog;
            break;

        default:
            break;
        }
        return dialog;
    }

    /**
     * Queries activities for action and type and merges them into targets, keeping targetActions
     * parallel so index i holds the action that found target i. The first non-null result becomes
     * targets itself; later ones add only targets whose label differs from every listed one.
     * Example: SEND finding [A, B], then VIEW finding [B, C], leaves [A, B, C] with [SEND, SEND,
     * VIEW].
     */
    public final void collectTargets(PackageManager packageManager, String action, String type)
    {
        Intent intent = new Intent(action, null);
        intent.setType(type);
        List<ResolveInfo> every = packageManager.queryIntentActivities(intent, 0);
        if (every == null)
        {
            return;
        }

        if (targets == null)
        {
            targets = every;
            targetActions.clear();
            for (int i = 0; i < targets.size(); ++i)
            {
                targetActions.add(action);
            }
        }
        else
        {
            // Add only targets whose label is not listed yet
            for (ResolveInfo target: every)
            {
                int i = 0;
                for (; i < targets.size(); i++)
                {
                    CharSequence targetName = target.loadLabel(packageManager);
                    CharSequence existingName = targets.get(i).loadLabel(packageManager);
                    // A null label on either side never counts as a match, so such a target is
                    // always added.
                    if (targetName != null && existingName != null && targetName.equals(existingName))
                    {
                        break;
                    }
                }

                if (i == targets.size())
                {
                    targets.add(target);
                    targetActions.add(action);
                }
            }
        }
    }

    @Nullable
    public final Intent buildIntent(ArrayList<Uri> selections)
    {
        if (shareIntent == null || targets == null || selectedPackage.equals("") || selections == null)
        {
            return null;
        }

        int count = selections.size();
        if (count == 0)
        {
            return null;
        }
        else if (count == 1)
        {
            Uri shareableUri = toShareableUri(selections.get(0));
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareableUri);
            // "com.google.android.gm" gets only the type, not the data
            if (selectedPackage.contains("com.google.android.gm"))
            {
                shareIntent.setType(mimeType);
            }
            else
            {
                shareIntent.setDataAndType(shareableUri, mimeType);
            }
        }
        else
        {
            // Several files go as a list of converted URIs under EXTRA_STREAM, with only the type
            // set.
            shareIntent.setType(mimeType);
            ArrayList<Uri> shares = new ArrayList<>();
            for (Uri uri : selections)
            {
                shares.add(toShareableUri(uri));
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shares);
        }

        // setFlags replaces any earlier flags with just the read and write URI grants. The same
        // shareIntent object is changed in place and returned, so extras from an earlier call stay
        // unless overwritten.
        shareIntent.setFlags(
              Intent.FLAG_GRANT_READ_URI_PERMISSION
            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        );

        return shareIntent;
    }
}
