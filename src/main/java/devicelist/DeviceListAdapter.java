package devicelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bledevice.BleDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * The rows of the BLE search: each device's name; a tap goes to the screen's onClick with the
 * device as the row's tag.
 */
public class DeviceListAdapter extends BaseAdapter {
    public List<BleDevice> devices = new ArrayList<>();

    private final LayoutInflater inflater;

    private final View.OnClickListener listener;

    public DeviceListAdapter(Context context, View.OnClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = (convertView != null) ? convertView
                : inflater.inflate(R.layout.ble_common_row, parent, false);
        BleDevice device = devices.get(position);
        String name = device.getAdvertiseValue("BLEDeviceName");
        ((TextView) view.findViewById(R.id.ble_common_row_text_name)).setText(name);
        View row = view.findViewById(R.id.ble_common_row_linear);
        row.setTag(device);
        row.setOnClickListener(listener);
        return view;
    }
}
