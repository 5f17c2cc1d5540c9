/*
 * Shows a dialog that lists conflicting job settings, one row per map entry, for copy, send or fax
 * jobs. newInstance packs the listener, button titles, layout, job type and setting map into the
 * fragment arguments. onCreateDialog reads them back, turns each entry into a row of a translated
 * setting name and a value label, and fills a list in the inflated layout. The button handlers and
 * the show listener share the inherited clicked and result fields: showing resets them to 0, and
 * the first button press stores 1 (positive) or 2 (negative) and blocks later presses.
 */
package app.dialog2;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import app.dialog.ConfigDialog;
import app.eula.EulaInspectorHelper;
import app.print.model2.JobType;
import app.print2.JobSettingLabels;
import app.print2.PaperSettingLabels;
import app.print2.ScanLabels;
import print.ui.DialogUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class ConflictSettingsDialog extends ConfigDialog {
    @NonNull
    public static ConflictSettingsDialog newInstance(
            final ConfigDialog.ResultListener listener,
            final int positiveButtonTitleID,
            final int negativeButtonTitleID, final JobType jobType, final Map map) {
        final ConflictSettingsDialog f = new ConflictSettingsDialog();
        Bundle args = new Bundle();

        if (listener != null) {
            // The listener travels inside the arguments bundle, so it must implement Parcelable as
            // well as ResultListener; any other object fails this cast with a ClassCastException.
            args.putParcelable("Listener", (Parcelable) listener);
        }
        // The message is fixed to the conflict text, and no title key is written, so a dialog
        // built by newInstance has no title.
        args.putInt("MessageID", R.string.str_job_setting_conflict);
        // A zero ID means no button, so the key is left out and onCreateDialog reads its default
        // of 0.
        if (positiveButtonTitleID != 0) {
            args.putInt("PositiveButtonTitleID", positiveButtonTitleID);
        }
        if (negativeButtonTitleID != 0) {
            args.putInt("NegativeButtonTitleID", negativeButtonTitleID);
        }
        args.putInt("ContentView", R.layout.owl_default_select);
        if (jobType != null) {
            args.putSerializable("jobType", jobType);
        }
        // The map must also implement Serializable to be stored; onCreateDialog later treats its
        // keys and values as Strings.
        args.putSerializable("ConflictSetting", (Serializable) map);
        f.setArguments(args);
        return f;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reset before building so a dialog re-created for this fragment does not carry over an
        // earlier press.
        clicked = false;
        result = 0;
        Bundle args = requireArguments();
        // The listener is restored from the arguments on each creation, so it survives fragment
        // re-creation; a value that is not a ResultListener leaves the field unchanged.
        Parcelable parcelable = args.getParcelable("Listener");
        if (parcelable instanceof ResultListener) {
            listener = (ResultListener) parcelable;
        }

        // Each text pair prefers the resource ID and uses the plain string only when the ID is 0;
        // when both are absent the element is not set.
        int titleId = getArguments().getInt("TitleID", 0);
        String title = getArguments().getString("Title", null);
        int messageId = getArguments().getInt("MessageID", 0);
        String message = getArguments().getString("Message", null);
        int positiveButtonTitleId = getArguments().getInt("PositiveButtonTitleID", 0);
        String positiveButtonTitle = getArguments().getString("PositiveButtonTitle", null);
        int negativeButtonTitleId = getArguments().getInt("NegativeButtonTitleID", 0);
        String negativeButtonTitle = getArguments().getString("NegativeButtonTitle", null);
        int contentViewId = getArguments().getInt("ContentView");
        Map con = (Map) getArguments().getSerializable("ConflictSetting");
        JobType jobType = (JobType) getArguments().getSerializable("jobType");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (titleId != 0) {
            builder.setTitle(titleId);
        } else if (title != null) {
            builder.setTitle(title);
        }
        if (messageId != 0) {
            builder.setMessage(messageId);
        } else if (message != null) {
            builder.setMessage(message);
        }
        if (positiveButtonTitleId != 0) {
            builder.setPositiveButton(positiveButtonTitleId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Only the first press counts: result becomes 1, and any later press before
                    // the next show returns here without changing it.
                    if (clicked)
                        return;
                    clicked = true;
                    result = 1;
                }
            });
        } else if (positiveButtonTitle != null) {
            builder.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (clicked)
                        return;
                    clicked = true;
                    result = 1;
                }
            });
        }
        // The negative button stores result 2 under the same first-press guard.
        if (negativeButtonTitleId != 0) {
            builder.setNegativeButton(negativeButtonTitleId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (clicked)
                        return;
                    clicked = true;
                    result = 2;
                }
            });
        } else if (negativeButtonTitle != null) {
            builder.setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (clicked)
                        return;
                    clicked = true;
                    result = 2;
                }
            });
        }
        if (contentViewId != 0) {
            LayoutInflater layoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(contentViewId, null);
            if (con != null) {
                // num is the next free slot in strings, which is sized to the map so each entry
                // fills one row, in the map's iteration order.
                int num = 0;
                String[] strings = new String[con.size()];
                // The unchecked cast assumes String keys and values; a non-String entry fails with
                // ClassCastException when it is read.
                for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) con.entrySet()) {
                    String key = entry.getKey();
                    // s stays empty when no context is attached or no inner switch knows the key,
                    // giving a row with only the separator and the value.
                    String s = "";
                    Context context = getContext();
                    if (context != null) {
                        // No breaks: scan and fax labels also apply to the job types listed before them
                        switch (jobType) {
                            // Worked example: for a Copy job with key copies, the first switch
                            // sets the copy label and the Send and Fax switches find no match, so
                            // it is kept; for a Send job with key ShadeValue, only the Fax switch
                            // matches and supplies the shade label.
                            case Copy:
                                switch (key) {
                                    case "colorMode":
                                        s = context.getString(R.string.str_copysetting_color_mode);
                                        break;
                                    case "copies":
                                        s = context.getString(R.string.str_copysetting_copy);
                                        break;
                                    case "plex":
                                        s = context.getString(R.string.str_copysetting_plex);
                                        break;
                                    case "paperSelect":
                                        s = context.getString(R.string.str_copysetting_paper);
                                        break;
                                    case "magnification":
                                        s = context.getString(R.string.str_copysetting_magnification);
                                        break;
                                    case "staple":
                                        s = context.getString(R.string.str_copysetting_staple);
                                        break;
                                }
                            // These keys start with a capital letter, so they do not collide with
                            // the lowercase Copy keys; where Send and Fax share a key, both pick
                            // the same string, so the later match changes nothing.
                            case Send:
                                switch (key) {
                                    case "ColorMode":
                                        s = context.getString(R.string.str_scansetting_color_mode);
                                        break;
                                    case "DocumentSize":
                                        s = context.getString(R.string.str_scansetting_scan_size);
                                        break;
                                    case "Resolution":
                                        s = context.getString(R.string.str_scansetting_resolution);
                                        break;
                                    case "DocumentOrientation":
                                        s = context.getString(R.string.str_scansetting_document_scan_orientation);
                                        break;
                                    case "FileFormat":
                                        s = context.getString(R.string.str_scansetting_file_format);
                                        break;
                                    case "ReadSize":
                                        s = context.getString(R.string.str_scansetting_print_size);
                                        break;
                                }
                            case Fax:
                                switch (key) {
                                    case "DocumentSize":
                                        s = context.getString(R.string.str_scansetting_scan_size);
                                        break;
                                    case "ReadSize":
                                        s = context.getString(R.string.str_scansetting_print_size);
                                        break;
                                    case "Resolution":
                                        s = context.getString(R.string.str_scansetting_resolution);
                                        break;
                                    case "ShadeValue":
                                        s = context.getString(R.string.str_job_setting_shade);
                                        break;
                                }
                                // This break ends the job-type switch; job types without a case
                                // leave s empty.
                                break;

                        }

                    }
                    String val = "";
                    // Each job type takes its value label from its own table; any other job type
                    // leaves val empty.
                    switch (jobType) {
                        case Send:
                            val = ScanLabels.getLabel(entry.getValue());
                            break;
                        case Copy:
                            val = JobSettingLabels.getLabel(entry.getValue());
                            break;
                        case Fax:
                            val = PaperSettingLabels.getLabel(entry.getValue());
                            break;
                    }

                    // EulaInspectorHelper.joinThree gets the setting name, a colon and the value
                    // label to form the row text.
                    strings[num++] = EulaInspectorHelper.joinThree(s, ":", val);
                }
                // Rows use the platform simple_list_item_1 layout inside sub_title_list; the list
                // is filled only when a map was passed.
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, strings);
                final ListView listView = view.findViewById(R.id.sub_title_list);
                listView.setAdapter(adapter);
            }

            builder.setView(view);
        }


        AlertDialog alertDialog = builder.create();
        // Showing clears clicked and result again, so each show starts with no recorded press, and
        // then tells the listener which fragment tag was shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                clicked = false;
                result = 0;
                if (listener != null)
                    listener.onShown(getTag(), alertDialog);
            }
        });

        // From API level 33 the dialog is passed to DialogUtils.applyApi33Settings with the flags
        // false and true.
        if (Build.VERSION.SDK_INT >= 33) {
            DialogUtils.applyApi33Settings((Dialog) alertDialog, false, true);
        }

        // Tapping outside the dialog does not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);
        return (Dialog) alertDialog;
    }
}
