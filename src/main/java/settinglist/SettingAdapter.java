package settinglist;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.settinglist.SettingRow;
import app.settinglist.SettingRowsAdapter;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Shows the MEAP scan settings rows. Each row carries its setting type as tag and reports taps to
 * the listener given.
 */
public class SettingAdapter extends SettingRowsAdapter<SettingRow<?>> {
    /** The rows, each a SettingRow of the screen's setting type. */
    public List items = new ArrayList<>();

    public SettingAdapter(Context context, View.OnClickListener listener) {
        super(context, listener, R.id.scn025_frame_row_button);
    }

    @Override
    protected List<SettingRow<?>> rows() {
        return items;
    }
}
