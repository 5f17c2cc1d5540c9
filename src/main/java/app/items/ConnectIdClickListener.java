package app.items;

import android.content.Context;
import android.view.View;

import app.settinglist.SettingRowsAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Shows the fax job settings rows. Each row carries its Kind as tag and reports taps to the
 * listener given.
 */
public class ConnectIdClickListener extends SettingRowsAdapter<LantedorResultEvent> {
    public ArrayList<LantedorResultEvent> items = new ArrayList<>();

    public ConnectIdClickListener(Context context, View.OnClickListener listener) {
        super(context, listener, R.id.image);
    }

    @Override
    protected List<LantedorResultEvent> rows() {
        return items;
    }
}
