/*
 * Shows the current Wi‑Fi connection state and a button that opens a help page in a browser.
 * onActivityCreated binds the toolbar, status icon, SSID label and button from the activity's view
 * tree. updateSsidText then fills the label, and it runs again on Wi‑Fi state changes and, from
 * API 30 on, on every resume. The clicked flag from the base class guards both back navigation and
 * the help button.
 */
package app.device.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import app.print3.FeatureKey;
import app.printer4.PrintHelper;
import print.ui.DialogUtils;
import util.ViewUtil;
import wifisetup.WifiUtil;
import l7.ScreenRouter;
public class ConnectionHelpFragment extends BaseFragment implements View.OnClickListener {

    @Nullable
    public ImageView iconView;
    @Nullable
    public TextView  ssidText;

    /**
     * The label starts as the no-connection text. The literal "<unknown ssid>" maps to a separate
     * resource string, and any other non-empty SSID is shown as is, so a null or empty SSID keeps
     * the no-connection text. Nothing happens while the label is unbound.
     */
    public void updateSsidText() {
        if (this.ssidText != null) {
            String ssidText = getActivity().getString(R.string.no_connect_ssid);
            TextView textView = this.ssidText;
            if (textView != null && MyApplication.getAppContext() != null) {
                String ssid = WifiUtil.getCurrentSsid();
                if ("<unknown ssid>".equals(ssid)) {
                    ssidText = MyApplication.getAppContext().getString(2131886505);
                } else if (!CNMLJCmnUtil.isEmpty(ssid)) {
                    ssidText = ssid;
                }
                textView.setText(ssidText);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up on the activity rather than on this fragment's own root, so nothing
        // can be bound without an activity.
        if (getActivity() == null) {
            return;
        }
        Toolbar toolbar = getActivity().findViewById(R.id.print_tool_bar).findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.device_connection_page_title);
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        }
        this.iconView = getActivity().findViewById(R.id.network_status_icon);
        this.ssidText = getActivity().findViewById(R.id.network_ssid);
        TextView btn = getActivity().findViewById(R.id.button_go_browser);
        if (this.iconView != null) {
            ViewUtil.setImageResource(this.iconView, 0x7F080200);
        }

        if (btn != null) {
            btn.setOnClickListener(this);
        }

        // 表示に反映
        updateSsidText();
    }

    @Override
    public boolean onBackKey() {
        // Once navigation has started, further back presses are swallowed. The key is always
        // reported as consumed.
        if (getClickedFlg()) {
            return true;
        }
        setClickedFlg(true);
        ScreenRouter.instance.navigate(getActivity(), ScreenRouter.ScreenType.DUMMY_VIEW, null, null);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (getClickedFlg()) {
            return; // ダブルタップ対処
        }
        // Only the browser button is handled, and only while the clicked flag is clear.
        if (v.getId() != R.id.button_go_browser) {
            return;
        }

        // ヘルプ画面へ遷移
        final FragmentActivity aty = getActivity();
        if (null != aty) {
            // Country of the current configuration locale, falling back to the default locale.
            Context context = MyApplication.getAppContext();
            Locale locale;
            // The country comes from the first configuration locale. If the application context is
            // null, the resulting NullPointerException falls back to the default locale; for en_US
            // the country passed on is "US".
            try {
                Configuration configuration = context.getResources().getConfiguration();
                locale = configuration.getLocales().get(0);
            } catch (NullPointerException e) {
                locale = Locale.getDefault();
            }
            // help_url is used as a format string that takes the product name first and then the
            // country code.
            String helpURL = String.format(aty.getString(R.string.help_url),
                    aty.getString(R.string.product_application), locale.getCountry());
            Uri uri = Uri.parse(helpURL);
            // The feature is recorded and the helper released only once a browser has actually
            // been started. That happens either directly or through the plain ACTION_VIEW fallback
            // when no activity was found.
            try {
                // Start browser intent.
                DialogUtils.openUri(uri, aty);
                PrintHelper.recordFeature(FeatureKey.APP_HELP);
                PrintHelper.release();
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (DialogUtils.tryStartActivity(v, intent, aty)) {
                    PrintHelper.recordFeature(FeatureKey.APP_HELP);
                    PrintHelper.release();
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_connection_help, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The icon image is freed along with the view hierarchy, and the field is cleared so the
        // released view is not touched again.
        ViewUtil.releaseImage(this.iconView);
        this.iconView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Below API 30 the label is refreshed only on creation and on Wi‑Fi changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 表示に反映
            updateSsidText();
        }
    }

    @Override
    public void onWifiStateChanged(boolean wifiEnabled) {
        // 表示に反映
        updateSsidText();
        super.onWifiStateChanged(wifiEnabled);
    }
}
