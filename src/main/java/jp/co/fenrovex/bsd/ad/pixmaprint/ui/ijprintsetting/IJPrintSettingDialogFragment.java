/*
 * Builds one of two paper-setting dialogs, chosen by the "fragment_tag" argument: a front/back
 * side chooser for one paper position, or a cassette chooser built from the cassette descriptions.
 * Choices are written through the PrintSettingController given to the constructor and announced on
 * LiveData in an activity-scoped ViewUtil view model. settingUpdated follows a paper type change,
 * settingCanceled a side cancel, and cassetteSelectRequest a cassette that still needs a side. If
 * context, arguments, controller, tag, media info, cassette info or inflater is unavailable, the
 * fragment dismisses itself and returns the base class's plain dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.ijprintsetting;

import listener.BackSideClickListener;
import listener.FrontSideClickListener;
import listener.SideSelectCancelListener;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import db.CassetteInformationInfo;
import db.CassetteInformationItem;
import db.CassetteSelectRequest;

import viewmodel.ViewUtil;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrintMediaMap;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintMediaMapInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

import app.dialog.AlertDialogBuilder;

import common.SideSelectListener;

import setting.PrintSettingController;

public final class IJPrintSettingDialogFragment extends DialogFragment {
    /**
     * Held only in this field and not in the arguments, so an instance the system recreates has no
     * controller.
     */
    public PrintSettingController settingController;

    public IJPrintSettingDialogFragment(PrintSettingController settingController) {
        this.settingController = settingController;
    }

    /** Used when the system recreates the fragment; with no controller it closes at once. */
    public IJPrintSettingDialogFragment() {
        this(null);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireContext throws IllegalStateException when the fragment is detached, and a dialog
        // must still be returned, so the fragment dismisses itself and hands back the base class's
        // dialog.
        Context context;
        try {
            context = requireContext();
        } catch (IllegalStateException e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        final Bundle args = getArguments();
        if (args == null || settingController == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        // Selects the dialog kind; a missing tag ends the same way as a missing controller.
        final String fragmentTag = args.getString("fragment_tag");
        if (fragmentTag == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        final ViewUtil viewUtil = new ViewModelProvider(requireActivity()).get(ViewUtil.class);
        // Paper position and setting method are passed on to setPaperType and
        // CassetteSelectRequest; an absent key reads as 0.
        final int position = args.getInt("args_position");

        final int method = args.getInt("args_auto_setting_method");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back and outside taps cannot close it, so each built dialog supplies its own cancel
        // button.
        setCancelable(false);
        if (fragmentTag.equals("dialog_confirm_face_dialog")) {
            // Capability XML of the selected printer. If it is null, or the paper type at this
            // position is not found in the parsed media map, the chooser is dismissed.
            String xmlCapPrint = ((IjCsPrinterExtension) settingController.printerManager.getSelectedPrinter().printer).getXmlCapPrint();
            CLSSPrintMediaMapInfo priMediaInfo;
            if (xmlCapPrint == null) {
                priMediaInfo = null;
            } else {
                priMediaInfo = null;
                try {
                    // Paper type id at the argued position, looked up in the media map parsed from
                    // the XML; an exception from either step leaves priMediaInfo null.
                    int paperTypeId = settingController.getCassetteInformation().getPaperTypeId(position);
                    priMediaInfo = new CLSSCapabilityResponsePrintMediaMap(xmlCapPrint).get(paperTypeId);
                } catch (Exception e) {
                    // media info stays unset and the dialog is dismissed below
                }
            }
            if (priMediaInfo == null) {
                dismiss();
                return super.onCreateDialog(savedInstanceState);
            }
            final CLSSPrintMediaMapInfo info = priMediaInfo;
            // Front and back store the matching paper type id from the media info for this method
            // and position, then post settingUpdated, while cancel only posts settingCanceled.
            // postValue delivers later on the main thread, with null as a bare signal.
            final SideSelectListener listener = new SideSelectListener(1) {
                @Override
                public void onFrontSelected() {
                    // front
                    settingController.setPaperType(method, position,
                            info.papertypeID_front);
                    viewUtil.settingUpdated.postValue(null);
                }

                @Override
                public void onCancel() {
                    // cancel
                    viewUtil.settingCanceled.postValue(null);
                }

                @Override
                public void onBackSelected() {
                    // back
                    settingController.setPaperType(method, position,
                            info.papertypeID_back);
                    viewUtil.settingUpdated.postValue(null);
                }
            };
            // Built with AlertDialogBuilder rather than the androidx builder above; its cancel
            // button and both side buttons share the listener, and the side buttons also receive
            // this dialog.
            android.app.AlertDialog dlg = new AlertDialogBuilder(context)
                    .setNegativeButton(R.string.n6_3_cancel,
                            new SideSelectCancelListener(listener)).create();
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.dialog_select_side, null);
            TextView front = v.findViewById(R.id.btn_front_side);
            front.setOnClickListener(new FrontSideClickListener(listener, dlg));
            TextView back = v.findViewById(R.id.btn_back_side);
            back.setOnClickListener(new BackSideClickListener(listener, dlg));
            // Zero spacing places the custom side-select layout flush with the dialog edges.
            dlg.setView(v, 0, 0, 0, 0);
            return dlg;
        } else if (fragmentTag.equals("dialog_cassette_information_dialog")) {
            final CassetteInformationInfo cassetteInformationInfo;
            try {
                cassetteInformationInfo = settingController.getCassetteInformation();
            } catch (Exception e) {
                dismiss();
                return super.onCreateDialog(savedInstanceState);
            }

            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With no inflater, a plain dialog is created, dismissed and returned, and the
            // fragment is dismissed too.
            if (inflater == null) {
                Dialog d = super.onCreateDialog(savedInstanceState);
                d.dismiss();
                dismiss();
                return d;
            }

            // More than one cassette gets a selectable list and exactly one gets a confirm dialog;
            // none reaches the else branch and throws there.
            if (cassetteInformationInfo.items.size() > 1) {
                final AlertDialog dialog;

                View listVi = inflater.inflate(R.layout.dialog_cassette_information_list, null);

                TextView msg = listVi.findViewById(R.id.msg);
                msg.setText(R.string.n70_2_select_cassette_msg);

                builder.setTitle(R.string.n70_1_select_cassette_title);
                builder.setNegativeButton(R.string.n6_3_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                dialog = builder.create();
                // The list layout is set on the created dialog before it is shown.
                dialog.setView(listVi);

                ListView list = listVi.findViewById(R.id.list);
                list.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
                list.setSelector(R.drawable.list_selector_dlg);
                // Rows come from descriptions in order, so row n is handed to needsSideSelection
                // and getPaperTypeId as cassette position n.
                list.setAdapter(new ArrayAdapter<String>(context, R.layout.dialog_cassette_information_list_item, cassetteInformationInfo.descriptions.toArray(new String[0])) {
                    @NonNull
                    @Override
                    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                        TextView tv = (TextView) super.getView(position, convertView, parent);
                        tv.setTextColor(context.getResources().getColor(R.color.color19));
                        // The size is given in pixels because getDimension already returns the
                        // dimen converted to pixels.
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.fontsize5));
                        return tv;
                    }
                });
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                        if (settingController.needsSideSelection(position)) {
                            dialog.dismiss();
                            viewUtil.cassetteSelectRequest.postValue(new CassetteSelectRequest(position, method));
                        } else {
                            settingController.setPaperType(method, position, cassetteInformationInfo.getPaperTypeId(position));
                            dialog.dismiss();
                            viewUtil.settingUpdated.postValue(null);
                        }
                    }
                });

                return dialog;
            } else {
                final AlertDialog dialog;

                View z = inflater.inflate(R.layout.dialog_cassette_information, null);

                // Zero items also land in this branch, and an empty cassette list throws here
                // instead of dismissing.
                if (cassetteInformationInfo.items.size() <= 0) {
                    throw new IllegalArgumentException("CassetteInformationItems is empty!!");
                }
                final int key = cassetteInformationInfo.items.keyAt(0);
                final CassetteInformationItem ci = cassetteInformationInfo.items.get(key);

                builder.setTitle(R.string.n70_1_select_cassette_title);


                TextView cassetteInfo =
                        z.findViewById(R.id.cassette_information_text);
                // The single cassette's description is the whole message.
                String cassetteMessage = (String) cassetteInformationInfo.descriptions.get(0);
                cassetteInfo.setText(cassetteMessage);
                builder.setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Makes the same decision as a list tap, fixed to position 0.
                        if (settingController.needsSideSelection(0)) {
                            dialog.dismiss();
                            viewUtil.cassetteSelectRequest.postValue(new CassetteSelectRequest(0, method));
                        } else {
                            settingController.setPaperType(method, 0, cassetteInformationInfo.getPaperTypeId(0));
                            dialog.dismiss();
                            viewUtil.settingUpdated.postValue(null);
                        }
                    }
                });
                builder.setNegativeButton(R.string.n6_3_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                dialog = builder.create();
                dialog.setView(z);

                return dialog;
            }
        } else {
            // Any other tag gets the base class's plain dialog, and the fragment is not dismissed.
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
