/*
 * Binds print setting items to list rows using a four-row layout that is cached in a
 * PrintViewHolder kept as the row's tag. For each item, getView chooses from its key which row is
 * visible and which labels it shows, taking the labels from PrintSettingTable. It decides whether
 * the row is enabled from the shared SettingsApplier.currentSetting and, for some keys, from the
 * chosen page size, margin type or PrintJobState. The container gets a SettingClickListener, which
 * passes the item's key to the adapter's listener.
 */
package app.print.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.printpreview2.PrintJobState;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import print.ui.DialogUtils;
import util.ViewUtil;
import printsettings.PrintSettingTable;
import printsettings.SettingsApplier;

import adapter.ItemListAdapter;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class PrintSettingAdapter extends ItemListAdapter<CNMLSettingItem> {

    /**
     * コンストラクタ<br>
     *
     * @param context リソース取得用の Context
     * @param fragment イベントに使用するフラグメント
     */
    public PrintSettingAdapter(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        PrintViewHolder viewHolder;
        // A null convertView means a new row is inflated and its children are looked up once. A
        // recycled row reuses the holder kept in its tag.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.item_print_settings, parent, false);

            viewHolder = new PrintViewHolder();
            viewHolder.container = (FrameLayout)view.findViewById(R.id.print_setting_container);
            viewHolder.actionButton = (ImageButton)view.findViewById(R.id.icon_action_button);
            viewHolder.row1 = (LinearLayout)view.findViewById(R.id.item_content_row_1);
            viewHolder.title1 = (TextView)view.findViewById(R.id.print_setting_key_title);
            viewHolder.value1 = (TextView)view.findViewById(R.id.print_setting_key_value);
            viewHolder.row2 = (LinearLayout)view.findViewById(R.id.item_content_row_2);
            viewHolder.text2 = (TextView)view.findViewById(R.id.item_title_text_2);
            viewHolder.text3 = (TextView)view.findViewById(R.id.item_title_text_3);
            viewHolder.row3 = (LinearLayout)view.findViewById(R.id.item_content_row_3);
            viewHolder.text4 = (TextView)view.findViewById(R.id.item_title_text_4);
            viewHolder.icon = (ImageView)view.findViewById(R.id.print_setting_icon);
            viewHolder.row4 = (LinearLayout)view.findViewById(R.id.item_content_row_4);
            viewHolder.text5 = (TextView)view.findViewById(R.id.item_title_text_5);
            viewHolder.iconEnd = (ImageView)view.findViewById(R.id.large_paper_icon);
            // アクションボタン
            ViewUtil.setImageResource(viewHolder.icon, R.drawable.ic_switch_selector);
            ViewUtil.setImageResource(viewHolder.actionButton, R.drawable.ic_more_arrow_selector);
            ViewUtil.setImageResource(viewHolder.iconEnd, R.drawable.ic_large_paper);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (PrintViewHolder)view.getTag();
        }

        // When getItem returns null, the row is returned unchanged, so it may show a stale item.
        final CNMLSettingItem item = (CNMLSettingItem)getItem(position);
        if (item != null) {
            SettingClickListener listener = new SettingClickListener(this, item);

            // Every text, visibility and enabled state is reset from these defaults on each bind
            // so that recycled rows keep nothing from their previous item.
            String row1Title = "";
            String row1Content = "";
            String row2Title1 = "";
            String row2Title2 = "";
            String row3Title = "";
            String row4Title = "";
            int row1Visibility = View.VISIBLE;
            int row2Visibility = View.INVISIBLE;
            int row3Visibility = View.INVISIBLE;
            int row4Visibility = View.INVISIBLE;
            final String key = item.getKey();
            boolean isEnable = true;
            // When no current setting exists, every row stays enabled and pageSize stays null, so
            // the custom paper size checks below never disable anything.
            CNMLPrintSetting setting = SettingsApplier.currentSetting;
            String pageSize = null;
            if (setting != null) {
                isEnable = setting.isEnableSettingKey(key);
                pageSize = setting.getValue("PageSize");
            }
            if ("JobExecMode".equals(key)) {
                // JobExecMode（印刷実行モード）
                row1Visibility = View.VISIBLE;
                row1Title = PrintSettingTable.getSettingLabel(item.getKey());
                row1Content = PrintSettingTable.getOptionLabel(item.getKey(), item.getValue());
            } else if ("PreviewMethod".equals(key)) {
                // PreviewMethod
                row1Visibility = View.INVISIBLE;
                row4Visibility = View.VISIBLE;
                row4Title = PrintSettingTable.getSettingLabel(item.getKey());
                listener = new SettingClickListener(this, item);
                // 任意サイズ用紙が選択されているときはグレー表示
                if ("UserSettingPaperSize".equals(pageSize)) {
                    isEnable = false;
                }
            } else if ("UserManagement".equals(key)) {
                // ユーザー管理
                row1Visibility = View.VISIBLE;
                row1Title = PrintSettingTable.getSettingLabel(item.getKey());
                row1Content = PrintSettingTable.getOptionLabel(item.getKey(), item.getValue());
            } else if ("PageSize".equals(key)) {
                row1Visibility = View.VISIBLE;
                row1Title = PrintSettingTable.getSettingLabel(item.getKey());
                row1Content = PrintSettingTable.getOptionLabel(item.getKey(), item.getValue());
            } else if ("Copies".equals(key)) {
                row1Visibility = View.VISIBLE;
                row1Title = PrintSettingTable.getSettingLabel(item.getKey());
                // Copies and PrintRange show the raw item value, while the other keys map the
                // value through getOptionLabel.
                row1Content = item.getValue();
            } else if ("PrintRange".equals(key)) {
                // PrintRange（ページ範囲）
                row1Visibility = View.VISIBLE;
                row1Title = PrintSettingTable.getSettingLabel(item.getKey());
                row1Content = item.getValue();
            } else if ("InputSlot".equals(key)) {
                // InputSlot（用紙トレイ）
                row1Visibility = View.VISIBLE;
                row1Title = PrintSettingTable.getSettingLabel(item.getKey());
                row1Content = PrintSettingTable.getOptionLabel(item.getKey(), item.getValue());
                // 任意サイズ用紙が選択されているときはグレー表示
                if ("UserSettingPaperSize".equals(pageSize)) {
                    isEnable = false;
                }
            } else if ("ColorMode".equals(key)) {
                // ColorMode（カラー）
                row1Visibility = View.VISIBLE;
                row1Title = PrintSettingTable.getSettingLabel(item.getKey());
                row1Content = PrintSettingTable.getOptionLabel(item.getKey(), item.getValue());
            } else if ("Duplex".equals(key) && item.getValue() != null) {
                // Duplex（両面／片面）
                row1Visibility = View.VISIBLE;
                row1Title = PrintSettingTable.getSettingLabel(item.getKey());
                row1Content = PrintSettingTable.getOptionLabel(item.getKey(), item.getValue());
                // 任意サイズ用紙が選択されているときはグレー表示
                if ("UserSettingPaperSize".equals(pageSize)) {
                    isEnable = false;
                }
            } else if ("Staple".equals(key) && item.getValue() != null) {
                // Staple（ステープル）
                row1Visibility = View.VISIBLE;
                row1Title = PrintSettingTable.getSettingLabel(item.getKey());
                row1Content = PrintSettingTable.getOptionLabel(item.getKey(), item.getValue());
                // 任意サイズ用紙が選択されているときはグレー表示
                if ("UserSettingPaperSize".equals(pageSize)) {
                    isEnable = false;
                }
            } else if ("NumberUpInDocument".equals(key) && item.getValue() != null) {
                // NumberUpInDocument（集約印刷）
                row1Visibility = View.VISIBLE;
                row1Title = PrintSettingTable.getSettingLabel(item.getKey());
                row1Content = PrintSettingTable.getOptionLabel(item.getKey(), item.getValue());
                // 任意サイズ用紙が選択されているときはグレー表示
                if ("UserSettingPaperSize".equals(pageSize)) {
                    isEnable = false;
                }
            } else if ("Resolution".equals(key) && item.getValue() != null) {
                // Resolution
                row1Visibility = View.VISIBLE;
                row1Title = PrintSettingTable.getSettingLabel(item.getKey());
                row1Content = PrintSettingTable.getOptionLabel(item.getKey(), item.getValue());
                // This result replaces isEnableSettingKey instead of combining with it. Resolution
                // is disabled for a cloud job, and for a local job whose PreviewMethod is "Cloud".
                // For example, isCloud false, isLocal true and PreviewMethod "Cloud" gives false;
                // isLocal false gives true whatever the preview method is.
                isEnable = !PrintJobState.instance.isCloud &&
                        !(PrintJobState.instance.isLocal && setting != null && "Cloud".equals(
                                setting.getValue("PreviewMethod")));
            } else if ("Date".equals(key) && item.getValue() != null) {
                // Date
                row1Visibility = View.VISIBLE;
                row1Title = PrintSettingTable.getSettingLabel(item.getKey());
                row1Content = PrintSettingTable.getOptionLabel(item.getKey(), item.getValue());
                // A "Min" margin type disables Date. The setting null check is needed because this
                // branch can run when there is no current setting.
                if (setting != null && "Min".equals(setting.getValue("MarginType"))) {
                    isEnable = false;
                }
            } else if ("OutputPartition".equals(key) && item.getValue() != null) {
                // OutputPartition
                row1Visibility = View.VISIBLE;
                row1Title = PrintSettingTable.getSettingLabel(item.getKey());
                row1Content = PrintSettingTable.getOptionLabel(item.getKey(), item.getValue());
            } else if ("ReversePrint".equals(key) && item.getValue() != null) {
                // ReversePrint（背面印刷）
                row1Visibility = View.VISIBLE;
                row1Title = PrintSettingTable.getSettingLabel(item.getKey());
                row1Content = PrintSettingTable.getOptionLabel(item.getKey(), item.getValue());
            } else {
                // Unknown keys are logged and shown with every row invisible, because rows 2 to 4
                // keep their invisible defaults.
                CNMLACmnLog.outObjectInfo(2, this, "getView", "unknown key:" + key);
                row1Visibility = View.INVISIBLE;
            }

            // No branch in this method makes row 2 or row 3 visible, so their texts are always set
            // to empty.
            viewHolder.row1.setVisibility(row1Visibility);
            viewHolder.row2.setVisibility(row2Visibility);
            viewHolder.row3.setVisibility(row3Visibility);
            viewHolder.row4.setVisibility(row4Visibility);

            viewHolder.title1.setText(row1Title);
            viewHolder.value1.setText(row1Content);
            viewHolder.text2.setText(row2Title1);
            viewHolder.text3.setText(row2Title2);
            viewHolder.text4.setText(row3Title);
            viewHolder.text5.setText(row4Title);

            // The switch icon is enabled and described as on for every row, because no branch here
            // changes it.
            viewHolder.icon.setEnabled(true);

            // Content descriptions are cleared so that accessibility text from a recycled row's
            // earlier item does not remain.
            viewHolder.title1.setContentDescription("");
            viewHolder.value1.setContentDescription("");
            viewHolder.text2.setContentDescription("");
            viewHolder.text3.setContentDescription("");
            viewHolder.text4.setContentDescription("");
            viewHolder.text5.setContentDescription("");
            viewHolder.icon.setContentDescription(this.resources.getText(R.string.common_switch_state_on));

            // isEnable greys out every text and the container together, so a disabled setting
            // looks and behaves inactive as a whole row.
            viewHolder.title1.setEnabled(isEnable);
            viewHolder.value1.setEnabled(isEnable);
            viewHolder.text2.setEnabled(isEnable);
            viewHolder.text3.setEnabled(isEnable);
            viewHolder.text4.setEnabled(isEnable);
            viewHolder.text5.setEnabled(isEnable);

            viewHolder.container.setEnabled(isEnable);
            viewHolder.container.setClickable(isEnable);

            viewHolder.container.setOnClickListener(listener);
        }

        return view;
    }

    /**
     * 下位クラス<br>
     * 設定画面リスト上のアイテムに表示されるビューの構成要素を所持するクラス
     */
    public static final class PrintViewHolder {
        //背景
        public FrameLayout container;
        // アクションボタン
        public ImageButton actionButton;
        // 第一階層（1・2・3段目）
        public LinearLayout row1;
        // タイトル
        public TextView title1;
        // 値
        public TextView value1;
        // 第一階層（1・2・3段目）
        public LinearLayout row2;
        /**
         * row2, text2 and text3 are only ever given empty text and an invisible row by getView.
         */
        public TextView text2;
        public TextView text3;
        // 第二階層（4段目）
        public LinearLayout row3;
        public ImageView icon;
        public TextView text4;
        // 第二階層（5段目）
        public LinearLayout row4;
        public TextView text5;

        //大型用紙マーク
        public ImageView iconEnd;
    }
}
