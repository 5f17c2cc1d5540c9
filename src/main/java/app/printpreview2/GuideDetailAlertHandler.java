/*
 * Handles dismissal of the guide-to-detail alert. Result code 1 opens the URL from
 * ServerUrls.getPsCodeUrl, with a plain VIEW intent as fallback. Every result then resets flags,
 * shows the next step, sets PreviewMethod to Genie while CountryStatusMessages reports out of
 * service, and redraws the preview image.
 */
package app.printpreview2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.prefs.CountryStatusMessages;
import app.printer.notify.ServerUrls;
import app.printpreview.PrintPreviewFragment;
import print.ui.DialogUtils;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;

public final class GuideDetailAlertHandler extends PrintPreviewController.ConfirmDialogListener {

    public final PrintPreviewController controller;

    public final FragmentActivity activity;

    public GuideDetailAlertHandler(PrintPreviewController owner, FragmentActivity activity) {
        controller = owner;
        this.activity = activity;
    }

    @Override
    public final void onDismissed(int resultCode, String tag) {
        if (tag == null) {
            return;
        }

        if (tag.equals("PRINT_PREVIEW_ALERT_SHOW_GUIDE_TO_DETAIL_INFO")) {
            FragmentActivity context = activity;
            if (resultCode == 1) {
                if (context != null) {
                    Uri uri = Uri.parse(ServerUrls.getPsCodeUrl());
                    try {
                        DialogUtils.openUri(uri, context);
                    } catch (ActivityNotFoundException activitynotfoundexception) {
                        Intent intent = new Intent("android.intent.action.VIEW", uri);

                        DialogUtils.startViewIntent(null, intent, context);
                    }

                }
            }
            PrintPreviewController.resetFlags();
            // context is passed on even when the activity was null.
            controller.showNext(context);

            if (CountryStatusMessages.isOutOfService()) {
                GeniePrintSetting printSetting = SettingsApplier.currentSetting;
                if (printSetting != null) {
                    printSetting.setValue("PreviewMethod", "Genie");
                }

            }

            PrintPreviewFragment printFragment = controller.printFragment;
            if (printFragment != null) {
                printFragment.showPreviewImage();
            }
        }
    }
}
