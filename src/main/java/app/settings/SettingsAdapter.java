package app.settings;

import android.content.Context;
import android.view.View;

import app.settinglist.SettingRowsAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Shows the copy job settings rows. Each row carries its SettingItemType as tag and reports taps
 * to the listener given.
 */
public class SettingsAdapter extends SettingRowsAdapter<SettingItem> {
    public ArrayList<SettingItem> items = new ArrayList<>();

    public SettingsAdapter(Context context, View.OnClickListener listener) {
        super(context, listener, R.id.list_item_setting);
    }

    @Override
    protected List<SettingItem> rows() {
        return items;
    }
}
