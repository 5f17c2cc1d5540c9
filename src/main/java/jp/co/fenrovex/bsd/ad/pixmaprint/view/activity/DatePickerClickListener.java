/*
 * Handles a click on the date picker dialog. It reads the picked date and hands it to the owning
 * DatePickerFragmentBase's applyDate, together with the presenter of the settings fragment found
 * by tag in the hosting activity.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;

import java.util.GregorianCalendar;

public final class DatePickerClickListener implements DialogInterface.OnClickListener {
    public final FilterActivity.DatePickerFragmentBase filterActivity;

    public DatePickerClickListener(FilterActivity.DatePickerFragmentBase datePickerFragment) {
        this.filterActivity = datePickerFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        FilterActivity.DatePickerFragmentBase datePickerFragment = this.filterActivity;
        Fragment settingsFragment = datePickerFragment.getActivity().getSupportFragmentManager().findFragmentByTag("TAG_PREFERENCE_FRAGMENT");
        // Nothing happens unless the dialog is a DatePickerDialog and the tagged fragment is a
        // SettingsFragment. A missing fragment (null) fails the instanceof test.
        if ((dialogInterface instanceof DatePickerDialog) && (settingsFragment instanceof FilterActivity.SettingsFragment)) {
            DatePicker picker = ((DatePickerDialog) dialogInterface).getDatePicker();
            datePickerFragment.applyDate(((FilterActivity.SettingsFragment) settingsFragment).presenter,
                    new GregorianCalendar(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));
        }
    }
}
