/*
 * Static factories and show helpers for the app's AlertDialogs: no-network and Wi-Fi prompts, list
 * and choice pickers, progress, confirm, yes/no, terms and info dialogs. Some results come back
 * through static fields instead of return values. The confirm listeners write confirmed and the
 * range listeners write rangeMin and rangeMax, while RangeCheckedListener reads currentDialog. The
 * create methods return dialogs the caller must show; the show methods display them at once.
 */
package app.dialog3;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.analytics.AnalyticsLogger;
import app.settings.SettingsIntents;
import app.util.StringFormatter;
import app.widget.AlertDialogHelper;
import app.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import timeouts.TimeSource;

public final class DialogUtils {

    /**
     * Answer of the last confirm dialog: createConfirmDialog resets it to false, Yes sets it to
     * true and No to false. Every confirm dialog shares it, so a second one overwrites the first
     * one's answer.
     */
    public static boolean confirmed;
    /**
     * Chosen page range: RangeInputClickListener stores the entered values or 1..defaultValue, and
     * RangeCancelListener and ResetRangeClickListener store -1 in both to mean no range.
     */
    public static int rangeMin;
    public static int rangeMax;
    /**
     * Dialog whose positive button RangeCheckedListener re-enables; it must be assigned and shown
     * before that listener fires.
     */
    public static AlertDialog currentDialog;

    /**
     * True only if both strings are non-null, non-empty and parse as ints with 1 <= min <= max <=
     * maxImages. Example with maxImages 10: "3" and "7" give true, while min "0", max "12", min
     * "8" with max "5", or "a" give false.
     */
    public static boolean isValidRange(int maxImages, @Nullable String min, @Nullable String max) {
        if (max == null || min == null) {
            return false;
        }
        // Empty text is rejected before parsing is tried.
        if (!max.equals("") && !min.equals("")) {
            try {
                int maxNum = Integer.valueOf(max);
                int minNum = Integer.valueOf(min);
                if (minNum <= 0 || maxNum > maxImages || minNum > maxNum) {
                    return false;
                }
            } catch (Exception e) {
                e.toString();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public static void dismissSafely(@Nullable AlertDialog dialog) {
        // 창에서 이미 떨어진 다이얼로그를 닫을 때의 예외는 무시합니다
        try {
            // Passing null or an already closed dialog does nothing, so this may be called more
            // than once.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.toString();
        }
    }

    /**
     * No-network dialog. With an intent, Yes starts it through OpenIntentClickListener and No only
     * closes; with a null intent there is just an OK that closes. A null title shows no title.
     */
    public static AlertDialog createIntentDialog(@NonNull FragmentActivity activity, @Nullable String title, @Nullable Intent intent) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        if (title != null) {
            dialogBuilder.setTitle(title);
        }
        if (intent != null) {
            dialogBuilder.setMessage(R.string.common_error_noNetwork_setting_description);
            dialogBuilder.setPositiveButton(R.string.common_yes, new OpenIntentClickListener(activity, intent));
            dialogBuilder.setNegativeButton(R.string.common_no, null);

        } else {
            dialogBuilder.setMessage(R.string.common_error_noNetwork_description);
            dialogBuilder.setPositiveButton(R.string.common_ok, null);
        }
        return dialogBuilder.create();
    }

    /**
     * List picker built from a custom layout. The title and message views are hidden when null,
     * the icon is always hidden, and the items fill a single-choice ListView whose taps go to
     * listener. The negative button shows negativeText, or the localized Cancel string when that
     * is null.
     */
    public static AlertDialog createListDialog(PrinterConnectActivity activity, @Nullable String title, @Nullable String message,
            @Nullable String negativeText, ArrayList<String> items, AdapterView.OnItemClickListener listener) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        String cancelStr = activity.getString(R.string.common_cancel);
        dialogBuilder.setNegativeButton(negativeText == null ? cancelStr : negativeText, new CancelClickListener());
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_dialog_utils, null);
        TextView titleView = view.findViewById(R.id.title_view);
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        TextView messageView = view.findViewById(R.id.message_view);
        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        ImageView iconView = view.findViewById(R.id.icon_29d);
        iconView.setVisibility(View.GONE);
        ListView listView = view.findViewById(R.id.list_view_33d);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setSelector(R.drawable.ic_print_media_dialog_fragment_on_click);
        // The item list is copied into a String array for the adapter, so later changes to items
        // are not shown.
        listView.setAdapter(new TextListAdapter(activity, items.toArray(new String[0]), activity));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Item taps are not dialog buttons and do not close the dialog; the listener must dismiss
        // it if needed.
        listView.setOnItemClickListener(listener);
        @NonNull AlertDialog listDialog = dialogBuilder.create();
        // The view is set after create() with zero spacing so the list layout fills the dialog
        // edge to edge.
        listDialog.setView(view, 0, 0, 0, 0);
        return listDialog;
    }

    /**
     * Non-cancelable dialog with a header, two option views and a cancel view, each wired to the
     * matching listener. None of these views closes the dialog, so each listener must dismiss it.
     */
    public static AlertDialog createChoiceDialog(Context context, View.OnClickListener firstListener,
            View.OnClickListener secondListener, View.OnClickListener cancelListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customDialog = inflater.inflate(R.layout.dialog_dialog_utils_108, null);
        TextView headerView = customDialog.findViewById(R.id.header_view);
        headerView.setText(R.string.dialog_utils_header);
        TextView firstButton = customDialog.findViewById(R.id.first_button);
        firstButton.setText(R.string.dialog_utils_first_button);
        firstButton.setOnClickListener(firstListener);
        TextView secondButton = customDialog.findViewById(R.id.second_button);
        secondButton.setText(R.string.dialog_utils_second_button);
        secondButton.setOnClickListener(secondListener);
        TextView cancelButton = customDialog.findViewById(R.id.cancel_button_3b4);
        cancelButton.setText(R.string.common_cancel);
        cancelButton.setOnClickListener(cancelListener);
        alertDialogBuilder.setView(customDialog);
        alertDialogBuilder.setTitle(null);
        alertDialogBuilder.setCancelable(false);
        return alertDialogBuilder.create();
    }

    /**
     * Wi-Fi prompt. When a Wi-Fi settings intent is available, Yes opens it through
     * OpenSettingsClickListener and No runs negativeListener; otherwise a single OK runs
     * negativeListener.
     */
    public static AlertDialog createSettingsDialog(@NonNull FragmentActivity activity, @Nullable DialogInterface.OnClickListener negativeListener) {
        AlertDialog dialog;
        Intent intent = SettingsIntents.wifiSettingsIntent(activity);
        if (intent != null) {
            dialog = new AlertDialogBuilder(activity)
                    .setMessage(R.string.common_error_wifilocked_setting_description)
                    .setPositiveButton(R.string.common_yes, new OpenSettingsClickListener(activity, intent))
                    .setNegativeButton(R.string.common_no, negativeListener)
                    .create();

        } else {
            dialog = new AlertDialogBuilder(activity)
                    .setMessage(R.string.common_error_wifilocked_description)
                    .setPositiveButton(R.string.common_ok, negativeListener)
                    .create();
        }
        // Clears any dismiss listener on the built dialog, so closing it only runs the button
        // listeners.
        dialog.setOnDismissListener(null);
        return dialog;
    }

    /**
     * Runs once the dialog from createDismissDialog has closed.
     */
    public interface DismissCallback {
        void onDismissed();
    }

    /**
     * Information dialog whose OK only closes it. The callback is tied to dismissal, not to the
     * button, so it runs however the dialog closes; a null callback is skipped.
     */
    public static AlertDialog createDismissDialog(@NonNull Context context, @Nullable DismissCallback callback) {
        return new AlertDialogBuilder(context)
                .setTitle(R.string.common_information_title_information)
                .setMessage(R.string.common_error_cancel_description)
                .setPositiveButton(R.string.common_ok, null)
                .setOnDismissListener(new DismissCallbackListener(callback))
                .create();
    }

    public interface DialogCallback {
        void onAction();
    }

    /**
     * Type 1 gives a helper-based message dialog whose Cancel button runs callback. Type 2 gives a
     * non-cancelable custom layout whose cancel view runs callback. Any other type, such as 0 or
     * 3, throws IllegalStateException.
     */
    public static AlertDialog createTypedDialog(@NonNull Context context, int type, @NonNull DialogCallback callback) {
        if (type == 1) {
            AlertDialogHelper dialog = new AlertDialogHelper(context);
            dialog.setMessage(context.getString(R.string.common_progress_cancel_canceling));
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    callback.onAction();
                }
            });
            return dialog;
        }
        if (type == 2) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customDialog = inflater.inflate(R.layout.custom_dialog_cancel, null);
            TextView cancel_button = customDialog.findViewById(R.id.cancel_button);
            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // A click on this custom view does not close the dialog; the callback has to
                    // dismiss it if that is wanted.
                    callback.onAction();
                }
            });
            alertDialogBuilder.setView(customDialog);
            alertDialogBuilder.setTitle(null);
            alertDialogBuilder.setCancelable(false);
            return alertDialogBuilder.create();

        }
        throw new IllegalStateException("");
    }

    /**
     * Yes/No dialog for a string resource whose answer is left in confirmed; both buttons cancel
     * the dialog, so confirmed should be read after it closes.
     */
    public static AlertDialog createConfirmDialog(int contentID, FragmentActivity activity) {
        // Reset before building, so closing without pressing either button leaves the answer
        // false.
        confirmed = false;
        return new AlertDialogBuilder(activity)
                .setMessage(activity.getString(contentID))
                .setPositiveButton(R.string.common_yes, new EnableFlagClickListener())
                .setNegativeButton(R.string.common_no, new DisableFlagCancelListener())
                .create();
    }

    /**
     * OK-only dialog showing contentStr, with a title only when one is given. OK cancels rather
     * than dismisses, so an OnCancelListener added by the caller also runs.
     */
    public static AlertDialog createMessageDialog(Context context, @Nullable String title, String contentStr) {
        if (title != null) {
            return new AlertDialogBuilder(context)
                    .setTitle(title)
                    .setMessage(contentStr)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                        public final void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.cancel();
                        }

                    }).create();

        }
        return new AlertDialogBuilder(context)
                .setMessage(contentStr)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                })
                .create();
    }

    /**
     * Spinner dialog with the given message. When indeterminate is true, a Cancel button wired to
     * CancelDialogButtonListener is added; otherwise the dialog has no button.
     */
    public static AlertDialogHelper createProgressDialog(Context context, String message, boolean indeterminate) {
        AlertDialogHelper progressDialog = new AlertDialogHelper(context);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.incrementProgressBy(30);
        if (indeterminate) {
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.common_cancel), new CancelDialogButtonListener(progressDialog));
        }
        return progressDialog;
    }

    // 음수 ID는 해당 문자열이 없다는 뜻입니다. 버튼 문자열이 둘 다 없으면 null을 돌려줍니다
    public static AlertDialog createButtonsDialog(PrinterConnectActivity activity, int yesId, int noId, int messageId, TimeSource callback) {
        // Example: a valid yesId with noId and messageId at -1 gives a dialog with the fixed
        // confirmation title, no message and only a Yes button. An ID of 0 counts as present.
        String yesStr = null;
        if (0 <= yesId) {
            yesStr = activity.getString(yesId);
        }
        String noStr = null;
        if (0 <= noId) {
            noStr = activity.getString(noId);
        }
        String title = activity.getString(R.string.common_confirmation_confirmation);
        String messageStr = null;
        if (0 <= messageId) {
            messageStr = activity.getString(messageId);
        }
        return createFlexibleDialog(activity, yesStr, noStr, title, messageStr, callback);
    }

    /**
     * Buttons follow which labels are non-null. Yes only gives a positive button, no only gives a
     * negative one, and both give both, each with its own listener class over the same callback.
     * Neither returns null, and a null message shows no message text.
     */
    @Nullable
    public static AlertDialog createFlexibleDialog(PrinterConnectActivity activity, @Nullable String yesStr, @Nullable String noStr, String title, @Nullable String messageStr, TimeSource callback) {
        if (yesStr != null || noStr != null) {
            if (noStr == null && yesStr != null) {
                return new AlertDialogBuilder(activity)
                        .setTitle(title)
                        .setMessage(messageStr)
                        .setPositiveButton(yesStr, new SecondCallbackClickListener(callback)).create();

            }
            if (noStr != null && yesStr == null) {
                return new AlertDialogBuilder(activity)
                        .setTitle(title)
                        .setMessage(messageStr)
                        .setNegativeButton(noStr, new FirstCallbackCancelListener(callback)).create();

            }
            // Reached only when both labels are non-null, because each single-label case has
            // already returned.
            return new AlertDialogBuilder(activity)
                    .setTitle(title)
                    .setMessage(messageStr)
                    .setPositiveButton(yesStr, new SecondCallbackOnlyClickListener(callback))
                    .setNegativeButton(noStr, new FirstCallbackCancelAltListener(callback)).create();

        }
        return null;
    }

    /**
     * Untitled Yes/No dialog in which Yes goes to DenyCallbackClickListener and No to
     * ConfirmCallbackClickListener, both wrapping the same callback.
     */
    public static AlertDialog createYesNoDialog(Context context, String contentStr, TimeSource callback) {
        return new AlertDialogBuilder(context)
                .setTitle(null)
                .setMessage(contentStr)
                .setPositiveButton(R.string.common_yes, new DenyCallbackClickListener(callback))
                .setNegativeButton(R.string.common_no, new ConfirmCallbackClickListener(callback))
                .create();
    }

    /**
     * One of three texts chosen by termsType, formatted by StringFormatter into a custom view.
     * Types 0 and 1 also log a screen view to AnalyticsLogger, and the single OK button runs the
     * given listener.
     */
    public static AlertDialog createTermsDialog(PrinterConnectActivity activity, int termsType, DialogInterface.OnClickListener mPrivacyDialogPositiveButtonListener) {
        AlertDialog.Builder theDialogBuilder = new AlertDialogBuilder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_dialog_privacypolicy, null);

        TextView privacyTextElement = view.findViewById(R.id.privacy_text);

        String titleString;
        String messageString;
        switch (termsType) {
            case 0: // 사용약관
                titleString = activity.getString(R.string.common_terms_termsOfUse_title);
                AnalyticsLogger.logScreenView("TermsOfUse");
                messageString = activity.getString(R.string.common_terms_terms_detail);
                break;

            case 1: // 개인정보
                titleString = activity.getString(R.string.common_terms_privacyStatement_title);
                AnalyticsLogger.logScreenView("PrivacyStatement");
                messageString = activity.getString(R.string.common_terms_privacy_detail);
                break;

            // default shares case 2, so an unknown type shows the third text and logs nothing.
            default:
            case 2: // 오픈소스 라이브러리의 기여자
                titleString = activity.getString(R.string.common_creditAndLicenses);
                messageString = activity.getString(R.string.oss_description);
                break;

        }
        privacyTextElement.setText(StringFormatter.format(activity, messageString));

        theDialogBuilder.setTitle(titleString);
        theDialogBuilder.setPositiveButton(R.string.common_ok, mPrivacyDialogPositiveButtonListener);

        @NonNull AlertDialog privacyDialog = theDialogBuilder.create();
        // The view is attached after create() with zero spacing so the text view fills the content
        // area under the title.
        privacyDialog.setView(view, 0, 0, 0, 0);

        return privacyDialog;
    }

    /**
     * Builds and shows at once a Yes/No dialog for messageId. Yes calls callback.unsupported()
     * through PositiveActionListener and No calls callback.noOp() through NegativeActionListener.
     */
    public static void showYesNoDialog(@NonNull PrinterConnectActivity activity, int messageId, @NonNull TimeSource callback) {
        new AlertDialogBuilder(activity)
                .setMessage(messageId)
                .setPositiveButton(R.string.common_yes, new PositiveActionListener(callback))
                .setNegativeButton(R.string.common_no, new NegativeActionListener(callback)).show();
    }

    public static void showDefaultYesNo(@NonNull PrinterConnectActivity activity, @NonNull TimeSource callback) {
        // Same Yes/No flow with a fixed message resource.
        showYesNoDialog(activity, R.string.common_information_finishWithModifyNotSaved_description, callback);
    }

    /**
     * Builds and shows an OK-only error message; nothing is returned, so the caller cannot close
     * it later.
     */
    public static void showInfoDialog(FragmentActivity activity) {
        final AlertDialog okConfirmation = new AlertDialogBuilder(activity)
                .setMessage(R.string.common_error_serverconnection_error_description)
                .setPositiveButton(R.string.common_ok, null)
                .create();
        okConfirmation.show();
    }
}
