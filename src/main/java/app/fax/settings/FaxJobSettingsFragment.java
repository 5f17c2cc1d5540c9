/*
 * Shows and edits one fax job's settings as a list of rows: button name, destination, resolution,
 * document size, read side and shade. onActivityCreated reads the job, its controller and ten
 * other-job slots from the arguments, loads each choice setting's labels and current index, and
 * builds the rows. A row click opens a text dialog, a list dialog, a number picker or the number
 * screen. The dialog listeners write the chosen value into faxJob, update the matching index field
 * and call refreshItem to replace that one row. A shared busy flag blocks further clicks and back
 * presses while a dialog or save is pending, and on back the button name is checked against the
 * other jobs before the settings are passed on or saved.
 */
package app.fax.settings;

import app.items.ConnectIdClickListener;
import app.items.LantedorResultEvent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.dialog.ConfigDialog;
import app.dialog.ConfirmDialog;
import app.dialog.ListDialog;
import app.devices.JobDialogs;
import app.job.JobData;
import app.job2.UpdateJobSettingCommand;
import app.print.model2.FaxJob;
import app.print.model2.PrintJob;
import app.print2.PaperSettingLabels;
import app.print2.PrintHelper;
import app.print2.ScanSettings2;

import app.dialog.AlertDialogFragment;
import app.dialogbase.BaseDialogFragment;
import l7.ScreenRouter;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * The rows are drawn by a ConnectIdClickListener adapter, and this fragment is its click listener,
 * so each row's image click arrives in onClick with the row kind as the view tag.
 */
public class FaxJobSettingsFragment extends JobDialogs
        implements View.OnClickListener {
    /**
     * The settings being edited. They stay null until onActivityCreated reads them from the
     * arguments, and most methods here return early while they are null.
     */
    @Nullable
    public ScanSettings2 faxJob = null;
    /**
     * Shown labels for the resolution setting, built by loadChoices. This array and the three
     * below are indexed by the matching index fields and are cleared in onDestroyView.
     */
    @Nullable
    public String[] resolutions = null;
    @Nullable
    public String[] documentSizes = null;
    @Nullable
    public String[] readSides = null;
    @Nullable
    public String[] shadeValues = null;
    /**
     * Ten slots read from the arguments under "FaxJoblistPrefix0" to "FaxJoblistPrefix9". Any slot
     * may be null. They are used for the duplicate name check in onBackKey and are passed on to
     * the number screen.
     */
    @Nullable
    public FaxJob[] jobPrefixes;
    /**
     * These four indexes are positions among the shown labels, which skip null options, and not
     * positions in the setting's option list.
     */
    public int resolutionIndex = 0;
    public int documentSizeIndex = 0;
    public int readSideIndex = 0;
    public int shadeIndex = 0;

    /**
     * Rows in display order. refreshItem replaces entries in place by fixed position.
     */
    @Nullable
    public ArrayList<LantedorResultEvent> items;
    @Nullable
    public ConnectIdClickListener adapter;
    /**
     * The list dialog that is currently open, or null. The item click handler needs it so it can
     * dismiss the dialog itself.
     */
    @Nullable
    public ListDialog choiceDialog = null;
    @Nullable
    public JobData controller = null;
    /**
     * The most recent button name dialog. ButtonNameDialogListener stores it in onShown and reads
     * the edit text from it in onDismissed.
     */
    @Nullable
    public AlertDialog dialog = null;

    /**
     * Maps a dialog tag to the setting key used by faxJob and refreshItem; for example
     * "APPOLON_FAX_RESOLUTION_TAG" gives "Resolution". Any unlisted tag gives null, and
     * refreshItem then replaces no row.
     */
    @Nullable
    public static String tagToKey(@Nullable final String tag) {
        return tag.equals("APPOLON_FAX_BUTTON_NAME_TAG") ? "jobButtonName"
                : tag.equals("APPOLON_FAX_RESOLUTION_TAG") ? "Resolution"
                    : tag.equals("APPOLON_FAX_DOCUMENT_SIZE_TAG") ? "DocumentSize"
                        : tag.equals("APPOLON_FAX_READ_SIDE_TAG") ? "ReadSize"
                            : tag.equals("APPOLON_FAX_SHADE_TAG") ? "ShadeValue"
                                : null;
    }

    /**
     * Returns null only when there is no faxJob. Otherwise it returns one display label per
     * non-null option, in option order.
     */
    @Nullable
    public final String[] loadChoices(@Nullable final String key) {
        if (faxJob == null) {
            return null;
        }
        // Null options are dropped here, so the array positions are the shown positions that
        // findSelectedIndex and toOptionPosition count.
        final List<String> labels = faxJob.getOptions(key);
        final ArrayList<String> choices = new ArrayList<>();

        for (final String label : labels) {
            if (label != null) {
                choices.add(PaperSettingLabels.getLabel(label));
            }
        }
        return choices.toArray(new String[0]);
    }

    /**
     * Position of the current value among the shown labels, which skip null options, or 0 with no
     * faxJob or no match. So options A, null, B with current value B give 1, and current value X
     * gives 0.
     */
    public final int findSelectedIndex(final String key) {
        int i = 0;

        if (faxJob == null) {
            return 0;
        }
        final List<String> options = faxJob.getOptions(key);
        final String selected = faxJob.getSettingValue(key);

        for (final String option : options) {
            if (option != null) {
                if (option.equals(selected)) {
                    return i;
                }
                i++;
            }
        }
        return 0;
    }

    /**
     * Converts a position among the shown labels to the position in the setting's options.
     */
    private int toOptionPosition(@Nullable final String key, final int shown) {
        // Requires a non-null faxJob. Both callers check this first. For example, with options A,
        // null, B and shown 1, A raises count to 1 and position to 1, the null raises only
        // position to 2, and B matches, so the result is 2.
        int position = 0;
        int count = 0;
        final List<String> options = faxJob.getOptions(key);
        for (final String option : options) {
            if (option != null) {
                if (count == shown) {
                    return position;
                }
                count++;
            }
            position++;
        }
        // If shown is at or past the number of non-null options, it is returned unchanged.
        return shown;
    }

    /**
     * Rebuilds one row from the current faxJob and index fields, then reattaches the adapter so
     * the list redraws. Both dialog listeners call it after a value changes.
     */
    public static void refreshItem(@Nullable final FaxJobSettingsFragment fragment,
                                   @Nullable final String key) {


        // This happens after onDestroyView, or before the rows are built, or when faxJob is
        // missing. Nothing is replaced in those cases.
        if(fragment.items == null || fragment.faxJob == null) return;

        Context context = MyApplication.getAppContext();
        // A new adapter is made on every call. It receives the updated items below and replaces
        // the one set before.
        fragment.adapter = new ConnectIdClickListener(context, fragment);

        // Positions 0, 2, 3, 4 and 5 follow the order in which onActivityCreated adds rows when
        // every choice array is present. Position 1, the destination row, is never replaced here.
        if ("jobButtonName".equals(key)) {
            fragment.items.set(0, new LantedorResultEvent(
                    context.getString(R.string.IDMS_FAX_SETTING_BUTTON_NAME_TITLE),
                    fragment.faxJob.getSettingValue("jobButtonName"),
                    LantedorResultEvent.Kind.JOB_BUTTON_NAME));
        } else if ("Resolution".equals(key)) {
            // A cleared or missing label array leaves the row as it was.
            if (fragment.resolutions != null) {
                fragment.items.set(2, new LantedorResultEvent(
                        context.getString(R.string.IDMS_SCAN_SETTING_RESOLUTION_TITLE),
                        fragment.resolutions[fragment.resolutionIndex],
                        LantedorResultEvent.Kind.RESOLUTION));
            }
        } else if ("DocumentSize".equals(key)) {
            if (fragment.documentSizes != null) {
                fragment.items.set(3, new LantedorResultEvent(
                        context.getString(R.string.IDMS_SCAN_SETTING_DOCUMENT_SIZE_TITLE),
                        fragment.documentSizes[fragment.documentSizeIndex],
                        LantedorResultEvent.Kind.DOCUMENT_SIZE));
            }
        } else if ("ReadSize".equals(key)) {
            if (fragment.readSides != null) {
                fragment.items.set(4, new LantedorResultEvent(
                        context.getString(R.string.IDMS_SCAN_SETTING_READ_SIDE_TITLE),
                        fragment.readSides[fragment.readSideIndex],
                        LantedorResultEvent.Kind.READ_SIDE));
            }
        } else if ("ShadeValue".equals(key)) {
            if (fragment.shadeValues != null) {
                fragment.items.set(5, new LantedorResultEvent(
                        context.getString(R.string.IDMS_SCN065_CONCENTRATION_TITLE),
                        fragment.shadeValues[fragment.shadeIndex],
                        LantedorResultEvent.Kind.SHADE_VALUE));
            }
        }

        // The divider is removed again because the adapter is set anew, matching the setup in
        // onActivityCreated.
        fragment.getListView().setDivider(null);
        final ConnectIdClickListener listAdapter = fragment.adapter;
        listAdapter.items = fragment.items;
        fragment.setListAdapter(listAdapter);
    }

    @Override
    public final void onActivityCreated(@Nullable final Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated");

        // Exactly ten keys are read. A key that is absent leaves a null slot, which later loops
        // skip.
        jobPrefixes = new FaxJob[10];
        for (int i = 0; i < 10; i++)
            jobPrefixes[i] = requireArguments().getParcelable("FaxJoblistPrefix" + i);
        // The "Contoller" key is used as written, both here and when params are built for other
        // screens.
        controller = getArguments().getParcelable("Contoller");

        // Coming from the job list, the parcel holds a plain job that is wrapped in new settings.
        // From any other screen, settings built earlier are passed back under "FaxJobSetting".
        if (ScreenRouter.navigator.currentScreen == ScreenRouter.ScreenType.APPOLON001_JOBLIST) {
            final PrintJob faxJobJS = getArguments().getParcelable("FaxJob");
            faxJob = new ScanSettings2((FaxJob) faxJobJS);
        } else {
            faxJob = getArguments().getParcelable("FaxJobSetting");
        }

        // Returning here leaves faxJob and the prefixes set but builds no rows.
        if (getView() == null || getActivity() == null) {
            return;
        }

        final Toolbar toolbar = getActivity().findViewById(R.id.toolbar_container).findViewById(R.id.toolbar);

        if (null != toolbar) {
            toolbar.setTitle(R.string.IDMS_FAX_SET_FAX);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        // This must run after faxJob is assigned. With a null faxJob each array comes out null and
        // each index 0, so the row-building code below skips those rows.
        resolutions = loadChoices("Resolution");
        resolutionIndex = findSelectedIndex("Resolution");
        documentSizes = loadChoices("DocumentSize");
        documentSizeIndex = findSelectedIndex("DocumentSize");
        readSides = loadChoices("ReadSize");
        readSideIndex = findSelectedIndex("ReadSize");
        shadeValues = loadChoices("ShadeValue");
        shadeIndex = findSelectedIndex("ShadeValue");

        if (faxJob == null) {
            return;
        }

        final Context context = MyApplication.getAppContext();

        adapter = new ConnectIdClickListener(context, this);
        items = new ArrayList<>();

        items.add(new LantedorResultEvent(context.getString(R.string.IDMS_FAX_SETTING_BUTTON_NAME_TITLE),
                faxJob.getSettingValue("jobButtonName"),
                LantedorResultEvent.Kind.JOB_BUTTON_NAME));

        // The empty-number check comes first. For example, an empty FaxNumber shows the
        // no-destination text even if a name is stored. A number with an empty DestinationName
        // shows the number itself.
        String destinationName = context.getString(R.string.IDMS_FAX_NO_DESTINATION);
        if (!faxJob.getSettingValue("FaxNumber").equals("")) {
            if (!faxJob.getSettingValue("DestinationName").equals("")) {
                destinationName = faxJob.getSettingValue("DestinationName");
            } else {
                destinationName = faxJob.getSettingValue("FaxNumber");
            }
        }
        items.add(new LantedorResultEvent(context.getString(R.string.IDMS_ADDRESS_TITLE),
                destinationName,
                LantedorResultEvent.Kind.FAX_NUMBER));
        // A null label array skips its row. This shifts the rows after it away from the fixed
        // positions that refreshItem writes to.
        if (resolutions != null) {
            items.add(new LantedorResultEvent(context.getString(R.string.IDMS_SCAN_SETTING_RESOLUTION_TITLE),
                    resolutions[resolutionIndex],
                    LantedorResultEvent.Kind.RESOLUTION));
        }
        if (documentSizes != null) {
            items.add(new LantedorResultEvent(context.getString(R.string.IDMS_SCAN_SETTING_DOCUMENT_SIZE_TITLE),
                    documentSizes[documentSizeIndex],
                    LantedorResultEvent.Kind.DOCUMENT_SIZE));
        }
        if (readSides != null) {
            items.add(new LantedorResultEvent(context.getString(R.string.IDMS_SCAN_SETTING_READ_SIDE_TITLE),
                    readSides[readSideIndex],
                    LantedorResultEvent.Kind.READ_SIDE));
        }
        if (shadeValues != null) {
            items.add(new LantedorResultEvent(context.getString(R.string.IDMS_SCN065_CONCENTRATION_TITLE),
                    shadeValues[shadeIndex],
                    LantedorResultEvent.Kind.SHADE_VALUE));
        }

        getListView().setDivider(null);
        final ConnectIdClickListener listAdapter = adapter;
        listAdapter.items = items;
        setListAdapter(listAdapter);
    }

    /**
     * Returns true to consume the back press. It returns false only when there is no faxJob to
     * save.
     */
    @Override
    public final boolean onBackKey() {
        if (faxJob == null) {
            return false;
        }
        // A save or navigation is already running, so this back press is consumed and ignored.
        if (busy) {
            return true;
        }
        busy = true;

        //同じJobButtonのNameを持つ別のジョブがある場合はエラーダイアログを表示する
        for (int i = 0; i < 10; i++) {

            // Null slots and a missing array are skipped, so a job with no other jobs always
            // passes the check.
            if(jobPrefixes == null || jobPrefixes[i] == null) continue;

            // The same name on a different jobId is rejected. The job's own entry matches by jobId
            // and is skipped. Objects.equals also treats two null names as equal.
            if (Objects.equals(jobPrefixes[i].name, faxJob.getSettingValue("jobButtonName")) &&
                    !jobPrefixes[i].jobId.equals(faxJob.faxJob.jobId)) {

                final FragmentManager manager = getActivityFragmentManager();
                final AlertDialogFragment exist_alert = ConfirmDialog.newWithMessageIds(null,
                        R.string.IDMS_ENHANCEDFAX_EXIST_SAME_JOB_BUTTON_NAME_ERROR,
                        R.string.IDMS_CLOSE,
                        0,
                        false);
                if (null != manager) {
                    exist_alert.showDialog(manager, "APPOLON_EXIST_SAME_JOB_BUTTON_NAME_ERROR_TAG");
                }
                // Cleared so the user can fix the name and press back again. On a successful
                // save below busy stays set.
                busy = false;
                return true;
            }
        }


        try {
            final HashMap<String, Object> params = new HashMap<>();
            params.put("Contoller", controller);
            params.put("FaxJobSetting", faxJob);
            // On the perform-job screen, the edited settings are handed back to that screen
            // unsaved. On any other screen they are applied and sent through the controller as an
            // update command.
            if (ScreenRouter.navigator.currentScreen == ScreenRouter.ScreenType.APPOLON021_FAX_PERFORM_JOB)
                ScreenRouter.navigator.navigate(getActivity(), ScreenRouter.ScreenType.APPOLON021_FAX_PERFORM_JOB, params);
            else {
                // applyChanges must run before faxJob is handed to the update command.
                faxJob.applyChanges();
                final UpdateJobSettingCommand update = new UpdateJobSettingCommand(faxJob.faxJob);
                if (controller != null) {
                    controller.getSecondarySetting(update);
                }
            }
        } catch (Exception e) {
            // Clearing busy lets the user press back again after the error is logged.
            CNMLACmnLog.outObjectError(this, "onBackKey", e.getMessage());
            busy = false;
        }
        return true;
    }

    /**
     * Sets busy before acting. Branches that open a list or picker dialog leave busy set until
     * that dialog's onDismissed runs. Every other branch clears it before returning.
     */
    @Override
    public final void onClick(final View view) {
        if (view == null) {
            return;
        }
        // This drops clicks while a dialog or save is pending, so double taps cannot open two
        // dialogs.
        if (busy) {
            return;
        }
        busy = true;

        final FragmentManager manager = getActivityFragmentManager();

        switch (view.getId()) {
            case R.id.image:
                // The view's tag is cast to the row kind. A tag of another type would make this
                // cast throw.
                switch ((LantedorResultEvent.Kind) view.getTag()) {
                    case JOB_BUTTON_NAME:
                        if (manager != null) {
                            // The tag lookup stops a second name dialog from opening if one is
                            // already attached.
                            if (manager.findFragmentByTag("APPOLON_FAX_BUTTON_NAME_TAG") == null) {
                                ConfigDialog.newWithTitleIds(new ButtonNameDialogListener(),
                                        R.string.IDMS_FAX_SETTING_BUTTON_NAME_TITLE,
                                        0,
                                        R.string.IDMS_CLOSE,
                                        R.string.IDMS_OK,
                                        R.layout.myfax_setting_edit,
                                        true).
                                        showDialog(manager, "APPOLON_FAX_BUTTON_NAME_TAG");
                            }
                        }
                        // Cleared right away even when the name dialog opens.
                        // ButtonNameDialogListener clears it again when the dialog closes.
                        busy = false;
                        break;
                    case FAX_NUMBER:
                        try {
                            final HashMap<String, Object> params = new HashMap<>();
                            params.put("Contoller", controller);
                            params.put("FaxJobSetting", faxJob);

                            // The non-null prefix slots are forwarded under the same keys, so the
                            // number screen can hand them back when it returns here.
                            for (int i = 0; i < 10; i++){
                                if(jobPrefixes != null && jobPrefixes[i] != null)
                                    params.put("FaxJoblistPrefix" + i, jobPrefixes[i]);
                            }

                            ScreenRouter.navigator.navigate(getActivity(),
                                    ScreenRouter.ScreenType.APPOLON024_FAX_SETTING_NUMBER, params);
                        } catch (Exception e) {
                            CNMLACmnLog.outObjectError(this, "onClick", e.getMessage());
                        }
                        busy = false;
                        break;
                    case RESOLUTION:
                        if (manager != null
                                && manager.findFragmentByTag("APPOLON_FAX_RESOLUTION_TAG") == null) {
                            // The list gets the shown labels and the current shown index. The
                            // dialog is kept in choiceDialog so the item click handler can close
                            // it.
                            choiceDialog = ListDialog.newListInstance(new ChoiceDialogListener(),
                                    R.string.IDMS_SCAN_SETTING_RESOLUTION_TITLE, resolutions, resolutionIndex,
                                    1);
                            choiceDialog.showDialog(manager, "APPOLON_FAX_RESOLUTION_TAG");
                        } else {
                            // No dialog was opened, so nothing else will clear busy.
                            busy = false;
                        }
                        break;
                    case DOCUMENT_SIZE:
                        if (manager != null
                                && manager.findFragmentByTag("APPOLON_FAX_DOCUMENT_SIZE_TAG") == null) {
                            choiceDialog = ListDialog.newListInstance(new ChoiceDialogListener(),
                                    R.string.IDMS_SCAN_SETTING_DOCUMENT_SIZE_TITLE, documentSizes, documentSizeIndex,
                                    1);
                            choiceDialog.showDialog(manager, "APPOLON_FAX_DOCUMENT_SIZE_TAG");
                        } else {
                            busy = false;
                        }
                        break;
                    case READ_SIDE:
                        if (manager != null
                                && manager.findFragmentByTag("APPOLON_FAX_READ_SIDE_TAG") == null) {
                            choiceDialog = ListDialog.newListInstance(new ChoiceDialogListener(), R.string.IDMS_SCAN_SETTING_READ_SIDE_TITLE, readSides, readSideIndex,
                                    1);
                            choiceDialog.showDialog(manager, "APPOLON_FAX_READ_SIDE_TAG");
                        } else {
                            busy = false;
                        }
                        break;
                    case SHADE_VALUE:
                        if (manager != null) {
                            // Shade uses a number picker dialog rather than the list dialog. Its
                            // tag is checked so only one copy is open.
                            if (manager.findFragmentByTag("SCN032_CONCENTRATION_TAG") == null) {
                                ConfigDialog.newWithTitleIds(new ShadeDialogListener(),
                                        R.string.IDMS_SCN032_CONCENTRATION_TITLE,
                                        0,
                                        R.string.IDMS_CLOSE,
                                        R.string.IDMS_OK,
                                        R.layout.scn038_contrast,
                                        true).
                                        showDialog(manager, "SCN032_CONCENTRATION_TAG");
                            } else {
                                busy = false;
                            }
                        } else {
                            busy = false;
                        }
                        break;
                    default:
                        busy = false;
                        break;
                }
                break;
            default:
                busy = false;
                break;
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);
        // The returned view must contain a list, because onActivityCreated and refreshItem call
        // getListView on it.
        return inflater.inflate(R.layout.myfax_setting, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // With these cleared, a late refreshItem call leaves the matching rows unchanged instead
        // of reading the old labels.
        choiceDialog = null;
        resolutions = null;
        documentSizes = null;
        readSides = null;
        shadeValues = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(3, this, "onResume");
    }

    /**
     * Handles the button name dialog. It fills the field from faxJob, then checks the entered name
     * on OK before storing it.
     */
    public final class ButtonNameDialogListener extends BaseDialogFragment
            implements ConfigDialog.ResultListener {
        @Nullable
        public String tag = null;

        @Override
        public final void onShown(final String baseTag, @NonNull final AlertDialog alertDialog) {


            // These are saved for onDismissed, which reads the text from this dialog and passes
            // the tag to tagToKey to pick the row.
            dialog = alertDialog;
            tag = baseTag;

            final EditText editText = alertDialog.findViewById(R.id.edittext);

            if (faxJob != null) {
                editText.setText(faxJob.getSettingValue("jobButtonName"));
            }
        }


        @Override
        public final void onDismissed(final int buttonId, final String baseTag) {

            // Only button 1 checks and stores the text. Any other button just clears busy.
            if (buttonId == 1) {
                final String text;
                final EditText nameEdit;

                if (dialog != null) {
                    nameEdit = dialog.findViewById(R.id.edittext);
                } else {
                    nameEdit = null;
                }

                if (nameEdit != null) {
                    text = nameEdit.getText().toString();
                } else {
                    text = null;
                }

                // An empty name is rejected with an error and faxJob is left unchanged.
                if (text != null && text.length() == 0) {
                    final FragmentManager manager = getActivityFragmentManager();

                    if (manager != null) {
                        // Both name errors share one tag, so at most one name error dialog is
                        // shown at a time.
                        if (manager.findFragmentByTag("APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG") == null) {
                            final AlertDialogFragment alert =
                                    ConfirmDialog.newWithMessageIds(null,
                                            R.string.IDMS_ENHANCEDFAX_INVALID_JOB_BUTTON_NAME_ERROR,
                                            R.string.IDMS_CLOSE,
                                            0,
                                            true);
                            alert.showDialog(manager, "APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG");
                        }
                    }

                } else if (text != null && PrintHelper.isTooWide(text)) {
                    final FragmentManager manager = getActivityFragmentManager();

                    if (manager != null) {
                        if (manager.findFragmentByTag("APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG") == null) {
                            final AlertDialogFragment alert =
                                    ConfirmDialog.newWithMessageIds(null,
                                            R.string.IDMS_ENHANCEDFAX_JOB_BUTTON_NAME_TOO_WIDE_ERROR,
                                            R.string.IDMS_CLOSE,
                                            0,
                                            true);
                            alert.showDialog(manager, "APPOLON_INVALID_JOB_BUTTON_NAME_ERROR_TAG");
                        }
                    }

                } else {
                    if (faxJob != null) {
                        // Stored only when the name passed both checks.
                        faxJob.jobButtonName = text;
                    }
                    FaxJobSettingsFragment.refreshItem(FaxJobSettingsFragment.this,
                            tagToKey(tag));
                }
            }
            // Cleared in every case, so after a rejected name the user can open the dialog again.
            busy = false;
        }
    }


    /**
     * Handles the resolution, document size and read side list dialogs. It takes over item clicks,
     * so a tap stores the choice and closes the dialog right away.
     */
    public final class ChoiceDialogListener extends BaseDialogFragment
            implements ListDialog.ListResultListener {
        @Nullable
        public String tag = null;

        @Override
        public final void onShown(final String t, @NonNull final AlertDialog alertDialog) {
            final AdapterView<?> listView;

            if (faxJob == null) {
                return;
            }

            // The tag is kept so the click handler can map it to a setting key.
            tag = t;
            listView = alertDialog.getListView();

            final AdapterView<?> shadeView;

            // For the shade tag the list is looked up by id inside the dialog layout. Every other
            // tag uses the dialog's own list view.
            if (t.equals("APPOLON_FAX_SHADE_TAG")) {
                shadeView = alertDialog.findViewById(R.id.SCN032_list);
            } else {
                shadeView = listView;
            }

            // This replaces the list's own click handling, so a tap commits the choice at once.
            shadeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(final AdapterView<?> parent, final View view,
                                              final int position, final long id) {
                    // A click that arrives after the dialog was released, or after faxJob was
                    // cleared, is ignored.
                    if (choiceDialog == null || faxJob == null) {
                        return;
                    }

                    final String key = tagToKey(tag);

                    // position indexes the shown labels and is converted to the option position.
                    getFragment().faxJob.selectOption(getFragment().toOptionPosition(key, position), key);

                    // The index is read back from the stored value rather than copied from
                    // position, so the row shows what faxJob now holds.
                    final int selected = getFragment().findSelectedIndex(key);

                    if ("Resolution".equals(key)) {
                        getFragment().resolutionIndex = selected;
                    } else if ("DocumentSize".equals(key)) {
                        getFragment().documentSizeIndex = selected;
                    } else if ("ReadSize".equals(key)) {
                        getFragment().readSideIndex = selected;
                    } else if ("ShadeValue".equals(key)) {
                        getFragment().shadeIndex = selected;
                    }

                    // The row is refreshed before the dialog closes.
                    FaxJobSettingsFragment.refreshItem(getFragment(), key);

                    // 選択結果を確定してダイアログを閉じる
                    final ListDialog shownDialog = getFragment().choiceDialog;
                    shownDialog.result = 1;
                    final Dialog listDialog = shownDialog.getDialog();
                    if (listDialog != null) {
                        listDialog.dismiss();
                    }
                    // Cleared here and again in onDismissed, so a second click after dismissal
                    // returns early.
                    getFragment().choiceDialog = null;
                }
            });
        }


        /**
         * Runs on every close, including cancel. It releases the dialog reference and clears busy
         * so other rows can be clicked.
         */
        @Override
        public final void onDismissed(final int resultCode, final int selected, final String baseTag) {
            choiceDialog = null;
            busy = false;
        }

        @NonNull
        final FaxJobSettingsFragment getFragment() {
            return FaxJobSettingsFragment.this;
        }
    }

    /**
     * Shade picker. Picker values are positions in shadeValues and are converted to option
     * positions for selectOption.
     */
    public final class ShadeDialogListener extends BaseDialogFragment
            implements ConfigDialog.ResultListener {
        /**
         * Set in onShown and read in onDismissed to get the chosen value.
         */
        @Nullable
        public NumberPicker picker = null;

        /**
         * Moves the picker to the stored shade index. It runs as a posted task after onShown
         * finishes its own setup.
         */
        public final Runnable updatePicker = new Runnable() {
            @Override
            public final void run() {
                if (picker != null) {
                    picker.setValue(getFragment().shadeIndex);
                }
            }
        };

        @Override
        public final void onShown(final String tag, @NonNull final AlertDialog alertDialog) {
            final NumberPicker value_view = alertDialog.findViewById(R.id.SCN032_value_view);

            picker = value_view;

            final String[] values = shadeValues;

            // The picker shows the shade labels, so its value is a position in shadeValues. A null
            // array leaves the range and value unset.
            value_view.setDisplayedValues(values);

            if (values != null) {
                value_view.setMaxValue(values.length - 1);
                // A middle start: with 5 labels the maximum is 4 and the value is (5 - 1) / 2 = 2.
                // The posted updatePicker then replaces this with shadeIndex.
                value_view.setValue((values.length - 1) / 2);
            }
            value_view.setWrapSelectorWheel(false);

            final InputMethodManager inputMethodManager = (InputMethodManager)
                    MyApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (picker != null) {
                // Blocking descendant focus keeps the picker's text field from taking input, and
                // the soft keyboard is hidden to match.
                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                inputMethodManager.hideSoftInputFromWindow(picker.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Posting to the main looper delays the move to shadeIndex until the work now running
            // on that thread is done.
            new Handler(Looper.getMainLooper()).post(updatePicker);
        }


        @Override
        public final void onDismissed(final int buttonId, final String baseTag) {

            // Only button 1 on the shade dialog's own tag applies the value. Any other close just
            // clears busy.
            if (buttonId == 1 && baseTag.equals("SCN032_CONCENTRATION_TAG")) {
                final int value = picker.getValue();
                // The picker value is stored as the index and converted to the option position,
                // so row 5 shows the matching label.
                shadeIndex = picker.getValue();

                if (faxJob != null) {
                    // For example, with options A, null, B a picker value of 1 is stored as
                    // shadeIndex 1 and selects option position 2.
                    faxJob.selectOption(toOptionPosition("ShadeValue", value), "ShadeValue");
                }
                FaxJobSettingsFragment.refreshItem(FaxJobSettingsFragment.this, "ShadeValue");
            }
            // Cleared on every close, matching the busy flag that onClick set when it opened this
            // dialog.
            busy = false;
        }

        @NonNull
        final FaxJobSettingsFragment getFragment() {
            return FaxJobSettingsFragment.this;
        }
    }
}
