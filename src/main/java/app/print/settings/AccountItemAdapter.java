/*
 * Binds account setting items to list rows. getView reuses or inflates a row, keeps its child
 * views in an AccountViewHolder stored as the row's tag, and fills them according to the item's
 * key. JobAccountID and JobAccountPassword show a label and a value in the key row, with the
 * password masked. AuthenticateWhenPrint shows a label in the extra row and a switch icon that is
 * enabled when its value is "On". A tap on the row container tags the tapped view with the item
 * and passes it to the inherited listener field.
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

import adapter.ItemListAdapter;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import util.ViewUtil;
import printsettings.PrintSettingTable;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class AccountItemAdapter extends ItemListAdapter<CNMLSettingItem> {

    /**
     * コンストラクタ<br>
     *
     * @param context リソース取得用の Context
     * @param fragment イベントに使用するフラグメント
     */
    public AccountItemAdapter(Context context, BaseFragment fragment) {
        super(context, fragment);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        AccountViewHolder accountViewHolder;
        // A null convertView means a new row is inflated, and its child lookups are cached in a
        // holder saved with setTag. A recycled row gets its holder back from getTag, which skips
        // repeated findViewById calls.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.item_print_settings_account, parent, false);

            accountViewHolder = new AccountViewHolder();
            accountViewHolder.container = view.findViewById(R.id.print_setting_account_container);
            accountViewHolder.actionButton = (ImageButton)view.findViewById(R.id.icon_action_button);
            // 第一階層（1・2・3段目）
            accountViewHolder.keyRow = (LinearLayout)view.findViewById(R.id.item_content_row_1);
            accountViewHolder.titleText = (TextView)view.findViewById(R.id.print_setting_key_title);
            accountViewHolder.valueText = (TextView)view.findViewById(R.id.print_setting_key_value);
            // 第二階層（4段目）
            accountViewHolder.extraRow = (LinearLayout)view.findViewById(R.id.item_content_row_3);
            accountViewHolder.extraText = (TextView)view.findViewById(R.id.item_title_text_4);
            accountViewHolder.statusIcon = (ImageView)view.findViewById(R.id.print_setting_icon);
            // The switch image is the same for every row, so it is set only once, when the row is
            // inflated.
            ViewUtil.setImageResource(accountViewHolder.statusIcon, R.drawable.ic_switch_selector);

            view.setTag(accountViewHolder);
        } else {
            view = convertView;
            accountViewHolder = (AccountViewHolder)view.getTag();
        }

        // When getItem returns null, the row is returned unchanged and may still show the content
        // of the item it displayed before.
        final CNMLSettingItem item = (CNMLSettingItem)getItem(position);
        if (item != null) {
            // These defaults are written to every view below so that a recycled row does not keep
            // text, visibility or switch state from its previous item. A key that matches no
            // branch leaves both rows invisible and all texts empty.
            String titleText = "";
            String valueText = "";
            String extraText = "";
            int keyVisibility = View.INVISIBLE;
            int extraVisibility = View.INVISIBLE;
            boolean isStatusEnabled = false;

            final String key = item.getKey();
            if ("JobAccountID".equals(key)) {
                // アカウント（認証情報）
                keyVisibility = View.VISIBLE;
                extraVisibility = View.INVISIBLE;
                titleText = PrintSettingTable.getSettingLabel(item.getKey());
                valueText = item.getValue();
                extraText = "";
                isStatusEnabled = false;
            } else if ("JobAccountPassword".equals(key)) {
                // アカウント（認証情報）
                keyVisibility = View.VISIBLE;
                extraVisibility = View.INVISIBLE;
                titleText = PrintSettingTable.getSettingLabel(item.getKey());

                // パスワードは伏せ字で表示
                valueText = item.getValue();
                // A null or empty password is shown as it is. Any other value becomes exactly
                // eight asterisks, so "abc" and a 20-character password look the same and the
                // length is hidden.
                if ((valueText != null) && (valueText.length() > 0)) {
                    valueText = "********";
                }
                extraText = "";
                isStatusEnabled = false;
            } else if ("AuthenticateWhenPrint".equals(key)) {
                // アカウント（認証情報）
                keyVisibility = View.INVISIBLE;
                extraVisibility = View.VISIBLE;
                titleText = "";
                valueText = "";
                extraText = PrintSettingTable.getSettingLabel(item.getKey());
                // Only the exact string "On" turns the switch on; "on", null or any other value
                // leaves it off.
                isStatusEnabled = "On".equals(item.getValue());
            }

            // A new listener is built on each bind so that it captures this position's item, even
            // when the row view is recycled for another item.
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CNMLACmnLog.outObjectMethod(2, this, "onClick", v.toString());
                    v.setTag(item);
                    // The adapter's listener is read at click time rather than at bind time, so a
                    // listener set after binding is still used, and a null listener makes the tap
                    // do nothing beyond the log.
                    if (AccountItemAdapter.this.listener != null) {
                        AccountItemAdapter.this.listener.onClick(v);
                    }
                }
            };

            accountViewHolder.keyRow.setVisibility(keyVisibility);
            accountViewHolder.extraRow.setVisibility(extraVisibility);

            // キーと設定値
            accountViewHolder.titleText.setText(titleText);
            accountViewHolder.valueText.setText(valueText);
            accountViewHolder.extraText.setText(extraText);
            accountViewHolder.statusIcon.setEnabled(isStatusEnabled);

            // The content description follows the switch state so that accessibility services read
            // on or off to match the enabled icon.
            if (isStatusEnabled) {
                accountViewHolder.statusIcon.setContentDescription(this.resources.getText(R.string.common_switch_state_on));
            } else {
                accountViewHolder.statusIcon.setContentDescription(this.resources.getText(R.string.common_switch_state_off));
            }

            accountViewHolder.container.setOnClickListener(listener);

            // The arrow image is set again on every bind, recycled rows included.
            ViewUtil.setImageResource(accountViewHolder.actionButton, R.drawable.ic_more_arrow_selector);
        }
        return view;

    }


    /**
     * 下位クラス<br>
     * 設定画面リスト上のアイテムに表示されるビューの構成要素を所持するクラス
     */
    public static final class AccountViewHolder {
        //背景
        public FrameLayout container;
        // アクションボタン
        public ImageButton actionButton;

        // 第一階層（1・2・3段目）
        public LinearLayout keyRow;
        // 第1列 タイトル
        public TextView titleText;
        // 第2列 値
        public TextView valueText;

        // 第二階層（4段目）
        public LinearLayout extraRow;
        // 第二階層目のテキスト
        public TextView extraText;
        // ON/OFF用のアイコン
        public ImageView statusIcon;
    }
}
