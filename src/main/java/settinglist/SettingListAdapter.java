package settinglist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.settinglist.SettingRowsAdapter;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseListFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import settingrow.SettingRow;

/**
 * Shows the scan settings rows. Each row carries its position as tag, is enabled as its setting
 * says and reports taps to the screen's onClickView.
 */
public class SettingListAdapter extends SettingRowsAdapter<SettingRow> {
    public List<SettingRow> items = new ArrayList<>();

    public SettingListAdapter(Context context, final CNDEBaseListFragment screen) {
        super(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screen.onClickView(v);
            }
        }, R.id.scn025_frame_row_button);
    }

    @Override
    protected List<SettingRow> rows() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.setTag(position);
        row.setEnabled(getItem(position).enabled);
        return row;
    }
}
