package app.itemlist;

import android.content.Context;
import android.view.View;

import app.settinglist.SettingRowsAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Shows the fax job settings rows. Each row carries its ItemType as tag and reports taps to the
 * listener given.
 */
public class ItemListAdapter extends SettingRowsAdapter<LantedorResultEvent> {
    public ArrayList<LantedorResultEvent> itemList = new ArrayList<>();

    public ItemListAdapter(Context context, View.OnClickListener listener) {
        super(context, listener, R.id.jobReNumMainBlock);
    }

    @Override
    protected List<LantedorResultEvent> rows() {
        return itemList;
    }
}
