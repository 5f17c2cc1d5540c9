/*
 * Builds a dialog that cannot be cancelled by back or outside touch, showing the ink set held in
 * the activity-scoped ContentViewModel. It inflates the layout through data binding, sets the
 * title from the ink set name, then makes two passes over the ink set's icon list. The first pass
 * fills the text of the fixed slots item0 to item9 and the second fills their images. The positive
 * button is labelled with the ink set title and reports index 1 through SwitchClickListener. If
 * any of the three stages throws, the fragment dismisses itself and returns the base
 * DialogFragment dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.dialog;

import app.ui.binding.SmartGettingStartNoteItemBinding;
import app.ui.binding.DialogFragmentSmartGettingStartNotesBinding;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.print.model.InkSetInfo;
import app.print.model.IconInfo;

import java.util.ArrayList;

import app.dialog4.SwitchClickListener;

import app.viewmodel2.ContentViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Dialog that shows the notes for smart getting start.
 */
public final class SmartGettingStartNotesDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back and outside taps no longer close the dialog, so it closes only through the positive
        // button or a dismiss() call.
        setCancelable(false);

        DialogFragmentSmartGettingStartNotesBinding contentBinding;
        View contentView;
        final TextView titleView;

        // inflater and content view
        try {
            //noinspection ConstantConditions
            contentBinding = DataBindingUtil.inflate(getActivity().getLayoutInflater(), R.layout.dialog_fragment_smart_getting_start_notes, null, false);
            // The root view is kept so the finished AlertDialog can take it through setView at the
            // end.
            contentView = contentBinding.getRoot();

            titleView = contentBinding.titleView;
        } catch (Exception ignore) {
            // Fragment.getActivity() can be null when the fragment is detached, and the inflate
            // call then throws. In that case, and on any inflation failure, the fragment dismisses
            // itself and returns a plain dialog so onCreateDialog still returns a non-null value.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        final InkSetInfo inkSetInfo;
        final ArrayList<IconInfo> iconInfoArray;
        try {
            // set title view
            inkSetInfo = new ViewModelProvider(requireActivity()).get(ContentViewModel.class).inkSetLiveData.getValue();
            // LiveData.getValue() returns null until a value has been set, and a null inkSetInfo
            // throws here and falls into the catch below. When the name is null, titleView keeps
            // the visibility it has in the layout.
            if (inkSetInfo.name != null) {
                titleView.setText(inkSetInfo.name);
                titleView.setVisibility(View.VISIBLE);
            }

            // set items view
            iconInfoArray = inkSetInfo.inkSets;
        } catch (Exception ignore) {
            // Same fallback as above, used when the view model has no usable ink set.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        try {
            // text
            for (int i = 0; i < iconInfoArray.size(); ++i) {
                // The ten slot bindings are looked up again on each pass, and only list positions
                // 0 to 9 have a matching case. With 12 entries, positions 10 and 11 match no case
                // and are not shown.
                final SmartGettingStartNoteItemBinding item0 = contentBinding.item0;
                final SmartGettingStartNoteItemBinding item1 = contentBinding.item1;
                final SmartGettingStartNoteItemBinding item2 = contentBinding.item2;
                final SmartGettingStartNoteItemBinding item3 = contentBinding.item3;
                final SmartGettingStartNoteItemBinding item4 = contentBinding.item4;
                final SmartGettingStartNoteItemBinding item5 = contentBinding.item5;
                final SmartGettingStartNoteItemBinding item6 = contentBinding.item6;
                final SmartGettingStartNoteItemBinding item7 = contentBinding.item7;
                final SmartGettingStartNoteItemBinding item8 = contentBinding.item8;
                final SmartGettingStartNoteItemBinding item9 = contentBinding.item9;

                final IconInfo iconInfo = iconInfoArray.get(i);
                // A null name leaves that slot's text as the layout defines it. A null list
                // element throws, and the catch then drops the whole dialog to the fallback.
                if (iconInfo.name != null)
                    switch (i) {
                        case 0:
                            item0.text.setText(iconInfo.name);
                            item0.text.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            item1.text.setText(iconInfo.name);
                            item1.text.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            item2.text.setText(iconInfo.name);
                            item2.text.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            item3.text.setText(iconInfo.name);
                            item3.text.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            item4.text.setText(iconInfo.name);
                            item4.text.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            item5.text.setText(iconInfo.name);
                            item5.text.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            item6.text.setText(iconInfo.name);
                            item6.text.setVisibility(View.VISIBLE);
                            break;
                        case 7:
                            item7.text.setText(iconInfo.name);
                            item7.text.setVisibility(View.VISIBLE);
                            break;
                        case 8:
                            item8.text.setText(iconInfo.name);
                            item8.text.setVisibility(View.VISIBLE);
                            break;
                        case 9:
                            item9.text.setText(iconInfo.name);
                            item9.text.setVisibility(View.VISIBLE);
                            break;
                    }
            }

            // image
            for (int i = 0; i < iconInfoArray.size(); ++i) {
                final SmartGettingStartNoteItemBinding item0 = contentBinding.item0;
                final SmartGettingStartNoteItemBinding item1 = contentBinding.item1;
                final SmartGettingStartNoteItemBinding item2 = contentBinding.item2;
                final SmartGettingStartNoteItemBinding item3 = contentBinding.item3;
                final SmartGettingStartNoteItemBinding item4 = contentBinding.item4;
                final SmartGettingStartNoteItemBinding item5 = contentBinding.item5;
                final SmartGettingStartNoteItemBinding item6 = contentBinding.item6;
                final SmartGettingStartNoteItemBinding item7 = contentBinding.item7;
                final SmartGettingStartNoteItemBinding item8 = contentBinding.item8;
                final SmartGettingStartNoteItemBinding item9 = contentBinding.item9;

                final IconInfo iconInfo = iconInfoArray.get(i);
                // Images are set in a separate pass, so an entry with a null name and a non-null
                // icon shows only its image. For example, position 3 would display item3.image
                // while item3.text stays unchanged.
                if (iconInfo.icon != null)
                    switch (i) {
                        case 0:
                            item0.image.setImageDrawable(iconInfo.icon);
                            item0.image.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            item1.image.setImageDrawable(iconInfo.icon);
                            item1.image.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            item2.image.setImageDrawable(iconInfo.icon);
                            item2.image.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            item3.image.setImageDrawable(iconInfo.icon);
                            item3.image.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            item4.image.setImageDrawable(iconInfo.icon);
                            item4.image.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            item5.image.setImageDrawable(iconInfo.icon);
                            item5.image.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            item6.image.setImageDrawable(iconInfo.icon);
                            item6.image.setVisibility(View.VISIBLE);
                            break;
                        case 7:
                            item7.image.setImageDrawable(iconInfo.icon);
                            item7.image.setVisibility(View.VISIBLE);
                            break;
                        case 8:
                            item8.image.setImageDrawable(iconInfo.icon);
                            item8.image.setVisibility(View.VISIBLE);
                            break;
                        case 9:
                            item9.image.setImageDrawable(iconInfo.icon);
                            item9.image.setVisibility(View.VISIBLE);
                            break;
                    }
            }

            // the result
            AlertDialog dialog = new AlertDialog.Builder(requireContext())
                    .setPositiveButton(inkSetInfo.title, new SwitchClickListener(this, 1)).create();
            // The content view is attached after create(), and the title and items have already
            // been filled in at this point.
            dialog.setView(contentView);
            return dialog;
        } catch (Exception ignore) {
            // A failure while filling slots or building the dialog uses the same
            // dismiss-and-fallback path, so the dialog is never partly filled.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
