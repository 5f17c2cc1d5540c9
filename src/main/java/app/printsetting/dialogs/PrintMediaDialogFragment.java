/*
 * Builds the paper-media dialog for the print-setting screen, choosing its form from the
 * fragment_tag argument. The confirm-face tag looks up the selected item's media map entry in the
 * printer's print capability XML and offers a cancel button and two option views. The
 * cassette-information tag loads the media items and shows either a single-item OK/Cancel dialog
 * or a selectable list. Results travel back through the activity-scoped ActionViewModel:
 * cancelLiveData, submitLiveData after settings are applied, or resultLiveData with an IntPair. A
 * missing context, arguments, tag or media entry dismisses the fragment and returns the default
 * dialog.
 */
package app.printsetting.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.media2.PrintMediaSettings;
import app.printing.IntPair;
import app.printing.PrintOptionsHolder;
import app.printing.PushMessageProcessor;
import app.viewmodel2.ActionViewModel;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting.IJPrintSettingActivity;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrintMediaMap;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintMediaMapInfo;

import app.dialog3.HolderRunDialogDismissListener;
import app.dialog3.HolderRunDismissListener;
import app.dialog3.SaveAndDismissClickListener;

import timeouts.TimeSource;

import app.dialog.AlertDialogBuilder;

public final class PrintMediaDialogFragment extends DialogFragment {
    /**
     * Settings the dialog reads and updates. After recreation through the no-argument constructor
     * this is null until onCreateDialog fills it from the host activity.
     */
    public PrintMediaSettings presenter;

    public PrintMediaDialogFragment(PrintMediaSettings printMediaSettings) {
        this.presenter = printMediaSettings;
    }

    /** Used when the system recreates the fragment; onCreateDialog then takes the host's settings. */
    public PrintMediaDialogFragment() {
        this(null);
    }

    @Override
    @NonNull
    public final Dialog onCreateDialog(@Nullable Bundle bundle) {
        Context context;
        try {
            // requireContext throws when the fragment is not attached; the fragment then dismisses
            // itself and falls back to the default dialog.
            context = requireContext();
        } catch (IllegalStateException e) {
            dismiss();
            return super.onCreateDialog(bundle);
        }
        Bundle arguments = getArguments();
        if (arguments == null) {
            dismiss();
            return super.onCreateDialog(bundle);
        }
        String string = arguments.getString("fragment_tag");
        if (string == null) {
            dismiss();
            return super.onCreateDialog(bundle);
        }
        // Scoped to the activity, so this is the same instance any other code scoped to that
        // activity gets, and the posted values reach it.
        ActionViewModel actionViewModel = new ViewModelProvider(requireActivity()).get(ActionViewModel.class);
        int autoSettingMethod = arguments.getInt("args_auto_setting_method");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back presses and outside touches cannot close the dialog, so it closes only through its
        // buttons, option views or list items.
        setCancelable(false);
        if (this.presenter == null) {
            // This cast requires the host to be the print-setting activity.
            this.presenter = ((IJPrintSettingActivity) requireActivity()).cassetteSettings;
        }
        PrintMediaSettings printMediaSettings = this.presenter;
        if (string.equals("dialog_confirm_face_dialog")) {
            int selectedPaperPos = arguments.getInt("args_position");
            String xmlCapPrint = printMediaSettings.dependencyHolder.printerHolder.printer.getSelectedPrinter(true).getXmlCapPrint();
            CLSSPrintMediaMapInfo cLSSPrintMediaMapInfo = null;
            if (xmlCapPrint != null) {
                // Any exception while loading, indexing or parsing leaves the map info null.
                try {
                    PushMessageProcessor mediaSettings = printMediaSettings.loadMediaSettings();
                    // The position picks the SparseArrayCompat key at that index. For example,
                    // position 1 with keys {3, 7} selects key 7, and that item's widthPx is the
                    // value looked up in the media map.
                    cLSSPrintMediaMapInfo = new CLSSCapabilityResponsePrintMediaMap(xmlCapPrint).get(((PrintOptionsHolder) ((SparseArrayCompat) mediaSettings.factory).get(((SparseArrayCompat) mediaSettings.factory).keyAt(selectedPaperPos))).widthPx);
                } catch (Exception e) {
                }
            }
            // Without a media map entry there is nothing to confirm, so the fragment dismisses
            // itself.
            if (cLSSPrintMediaMapInfo == null) {
                dismiss();
                return super.onCreateDialog(bundle);
            }
            final CLSSPrintMediaMapInfo mediaMapInfo = cLSSPrintMediaMapInfo;
            // Callback object handed to the cancel button and to both option views. noOp posts a
            // cancel event. unsupported applies the auto settings with the entry's front paper
            // type ID and then posts submit.
            HolderRef timeSource = new HolderRef(this, autoSettingMethod, selectedPaperPos, mediaMapInfo, actionViewModel) {
                @Override
                public final void noOp() {
                    actionViewModel.cancelLiveData.postValue(null);
                }

                @Override
                public final void unsupported() {
                    PrintMediaSettings settings = PrintMediaDialogFragment.this.presenter;
                    int paperTypeId = mediaMapInfo.papertypeID_front;
                    settings.applyAutoPrintSettings(autoSettingMethod, selectedPaperPos, paperTypeId);
                    actionViewModel.submitLiveData.postValue(null);
                }
            };
            // This branch builds a framework AlertDialog through AlertDialogBuilder rather than
            // the AppCompat builder made above.
            android.app.AlertDialog.Builder negativeButton = new AlertDialogBuilder(context).setNegativeButton(R.string.dialog_cancel, new HolderRunDismissListener(timeSource));
            android.app.AlertDialog confirmDialog = negativeButton.create();
            // The option views' listeners need the dialog reference, so the dialog is created
            // before its content view is wired and set.
            View contentView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.dialog_print_media_0fd, (ViewGroup) null);
            ((TextView) contentView.findViewById(R.id.print_media_dialog_fragment_unsupported_13b)).setOnClickListener(new HolderRunDialogDismissListener(timeSource, confirmDialog));
            ((TextView) contentView.findViewById(R.id.print_media_dialog_fragment_unsupported)).setOnClickListener(new SaveAndDismissClickListener(timeSource, confirmDialog));
            // Zero spacing lets the custom view fill the dialog edge to edge.
            confirmDialog.setView(contentView, 0, 0, 0, 0);
            return confirmDialog;
        }
        if (!string.equals("dialog_cassette_information_dialog")) {
            // Any other tag gets the default dialog without dismissing the fragment.
            return super.onCreateDialog(bundle);
        }
        PushMessageProcessor pushMessageProcessor;
        try {
            pushMessageProcessor = printMediaSettings.loadMediaSettings();
        } catch (Exception e) {
            // If the media items fail to load, a plain message dialog is shown whose OK button
            // only closes it.
            return new AlertDialogBuilder(context).setMessage(R.string.print_media_dialog_fragment_message).setPositiveButton(R.string.dialog_ok, new NoOpClickListener()).create();
        }
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // getSystemService can return null; the default dialog is then dismissed along with the
        // fragment.
        if (layoutInflater == null) {
            Dialog fallbackDialog = super.onCreateDialog(bundle);
            fallbackDialog.dismiss();
            dismiss();
            return fallbackDialog;
        }
        // Zero or one item takes the single-item path; two or more get a list.
        if (((SparseArrayCompat) pushMessageProcessor.factory).size() <= 1) {
            View singleItemView = layoutInflater.inflate(R.layout.dialog_print_media, (ViewGroup) null);
            try {
                if (((SparseArrayCompat) pushMessageProcessor.factory).size() <= 0) {
                    // An empty item set throws here, so the catch below shows the same message
                    // dialog as a load failure. Reading item 0 inside the try sends an unreadable
                    // item there too.
                    throw new IllegalArgumentException("CassetteInformationItems is empty!!");
                }
                PrintOptionsHolder printOptionsHolder = (PrintOptionsHolder) ((SparseArrayCompat) pushMessageProcessor.factory).get(((SparseArrayCompat) pushMessageProcessor.factory).keyAt(0));
            } catch (Exception e) {
                return new AlertDialogBuilder(context).setMessage(R.string.print_media_dialog_fragment_message).setPositiveButton(R.string.dialog_ok, new EmptyClickListener()).create();
            }
            builder.setTitle(R.string.print_media_dialog_fragment_title);
            ((TextView) singleItemView.findViewById(R.id.print_media_dialog_fragment_unsupported_168)).setText((String) ((ArrayList) pushMessageProcessor.cache).get(0));
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    PrintMediaDialogFragment printMediaDialogFragment = PrintMediaDialogFragment.this;
                    // When isConfirmMedia is true, resultLiveData carries (position, method), the
                    // same pair shape that DialogObserver's kind 0 turns into the confirm-face
                    // dialog. Otherwise the item's widthPx is applied directly and submit is
                    // posted.
                    if (printMediaDialogFragment.presenter.isConfirmMedia(0)) {
                        dialogInterface.dismiss();
                        actionViewModel.resultLiveData.postValue(new IntPair(0, autoSettingMethod));
                        return;
                    }
                    PrintMediaSettings settings = printMediaDialogFragment.presenter;
                    PushMessageProcessor processor = pushMessageProcessor;
                    int keyAt = ((SparseArrayCompat) processor.factory).keyAt(0);
                    settings.applyAutoPrintSettings(autoSettingMethod, 0, ((PrintOptionsHolder) ((SparseArrayCompat) processor.factory).get(keyAt)).widthPx);
                    dialogInterface.dismiss();
                    actionViewModel.submitLiveData.postValue(null);
                }
            };
            builder.setPositiveButton(R.string.dialog_ok, onClickListener);
            builder.setNegativeButton(R.string.dialog_cancel, new CancelButtonListener());
            AlertDialog singleItemDialog = builder.create();
            singleItemDialog.setView(singleItemView);
            return singleItemDialog;
        }
        View listContentView = layoutInflater.inflate(R.layout.dialog_print_media_0c5, (ViewGroup) null);
        ((TextView) listContentView.findViewById(R.id.message_view)).setText(R.string.print_media_dialog_fragment_text);
        builder.setTitle(R.string.print_media_dialog_fragment_title);
        builder.setNegativeButton(R.string.dialog_cancel, new CancelClickListener());
        AlertDialog listDialog = builder.create();
        listDialog.setView(listContentView);
        ListView listView = (ListView) listContentView.findViewById(R.id.list_view_33d);
        // Mode 2 is View.OVER_SCROLL_NEVER.
        listView.setOverScrollMode(2);
        listView.setSelector(R.drawable.ic_print_media_dialog_fragment_on_click);
        // The click handler treats a list position as the index into the factory's keys, so labels
        // in the cache list must be in the same order as the items.
        listView.setAdapter(new ColorTextAdapter(context, (String[]) ((ArrayList) pushMessageProcessor.cache).toArray(new String[0]), context));
        // Mode 1 is ListView.CHOICE_MODE_SINGLE.
        listView.setChoiceMode(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                PrintMediaDialogFragment printMediaDialogFragment = PrintMediaDialogFragment.this;
                if (printMediaDialogFragment.presenter.isConfirmMedia(position)) {
                    listDialog.dismiss();
                    actionViewModel.resultLiveData.postValue(new IntPair(position, autoSettingMethod));
                    return;
                }
                PrintMediaSettings settings = printMediaDialogFragment.presenter;
                PushMessageProcessor processor = pushMessageProcessor;
                // For example, position 2 with factory keys {1, 4, 9} reads key 9 and applies that
                // item's widthPx.
                int keyAt = ((SparseArrayCompat) processor.factory).keyAt(position);
                settings.applyAutoPrintSettings(autoSettingMethod, position, ((PrintOptionsHolder) ((SparseArrayCompat) processor.factory).get(keyAt)).widthPx);
                listDialog.dismiss();
                actionViewModel.submitLiveData.postValue(null);
            }
        });
        return listDialog;
    }
}
