package g7;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * 機器一覧のアダプタです。行のタップ・長押しと設定ボタンは画面の onClickView / onLongClickView
 * へ、タグに機器を付けて渡します。
 */
public class DeviceListAdapter extends BaseAdapter
        implements View.OnClickListener, View.OnLongClickListener {

    /** 表示する機器. */
    public List<CNMLDevice> devices;

    private final LayoutInflater inflater;

    private final CNDEBaseFragment listener;

    public DeviceListAdapter(Context context, CNDEBaseFragment listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices == null ? null : devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.dtc_common_row, parent, false);
        }
        CNMLDevice device = devices.get(position);
        String name = device.getCustomName();
        if (CNMLJCmnUtil.isEmpty(name)) {
            name = device.getDeviceName();
        }
        ((TextView) view.findViewById(R.id.dtc_common_row_text_name)).setText(name);
        ((TextView) view.findViewById(R.id.dtc_common_row_text_address)).setText(device.getAddress());
        ImageView check = view.findViewById(R.id.dtc_common_row_img_check);
        check.setVisibility(device.equals(CNMLDeviceManager.getDefaultDevice())
                ? View.VISIBLE : View.INVISIBLE);
        View row = view.findViewById(R.id.dtc_common_row_linear);
        row.setTag(device);
        row.setOnClickListener(this);
        row.setOnLongClickListener(this);
        View setting = view.findViewById(R.id.dtc_common_row_frame_setting);
        setting.setTag(device);
        setting.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClickView(view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (listener != null) {
            listener.onLongClickView(view);
        }
        return true;
    }
}
