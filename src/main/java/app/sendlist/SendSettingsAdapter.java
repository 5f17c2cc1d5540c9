package app.sendlist;

import android.content.Context;
import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/** The send settings rows for the screen that tells rows by the jobrow id. */
public class SendSettingsAdapter extends app.settinglist.SendSettingsAdapter {
    public SendSettingsAdapter(Context context, View.OnClickListener listener) {
        super(context, listener);
        rowId = R.id.jobrow;
    }
}
