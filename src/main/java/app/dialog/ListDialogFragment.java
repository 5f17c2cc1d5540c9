/*
 * Builds a single-choice list dialog from fragment arguments: a title and button labels as
 * resource IDs or strings, parallel arrays of item names and details, a default row, and a content
 * layout holding the list. Each name and detail pair becomes a ListItem2, and the row chosen from
 * DefaultSelectNum is marked selected before the ListItemAdapter is attached. The button handlers
 * and the show listener share the inherited clicked and result fields. The built AlertDialog goes
 * into the inherited dialog field, which onShow hands to the listener.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import print.ui.DialogUtils;
import listitem.ListItem2;
import listitem.ListItemAdapter;
import app.scansettings.SettingLabels;

public class ListDialogFragment extends ListDialog {

    @Override
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // フラグの初期化
        clicked = false;
        // 0 means no button has been chosen; the positive handlers set 1, the negative handlers
        // set 2, and onShow resets it to 0.
        result = 0;

        Parcelable parcelable;
        int titleId;
        String title;
        int positiveButtonTitleId;
        String positiveButtonTitle;
        int negativeButtonTitleId;
        String negativeButtonTitle;
        int contentView;
        String[] itemNameArray;
        String[] itemDetailArray;
        int defaultSelectNum;

        // リスナーオブジェクトの取得
        parcelable = getArguments().getParcelable("Listener");
        // A missing Listener, or one of another type, keeps the inherited listener as it was.
        if (parcelable instanceof ListResultListener) {
            this.listener = (ListResultListener) parcelable;
        }

        // ダイアログ表示内容
        titleId = getArguments().getInt("TitleID", 0);

        title = getArguments().getString("Title", null);

        // ボタンの文字列リソース
        positiveButtonTitleId = getArguments().getInt("PositiveButtonTitleID", 0);

        positiveButtonTitle = getArguments().getString("PositiveButtonTitle", null);

        negativeButtonTitleId = getArguments().getInt("NegativeButtonTitleID", 0);

        negativeButtonTitle = getArguments().getString("NegativeButtonTitle", null);

        // リスト名
        itemNameArray = getArguments().getStringArray("ListItemName");
        // リスト詳細
        itemDetailArray = getArguments().getStringArray("ListItemDetail");
        // デフォルトで選択状態になるリスト行番号
        defaultSelectNum = getArguments().getInt("DefaultSelectNum", 0);

        // コントロールの内容を保持するViewのリソースID
        contentView = getArguments().getInt("ContentView");

        FragmentActivity activity = getActivity();

        // ダイアログの生成
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // タイトル
        if (titleId != 0) {
            // A nonzero TitleID wins over Title, and with neither the dialog has no title. The
            // buttons follow the same rule, and a button with neither form is left out.
            builder.setTitle(titleId);
        } else if (title != null) {
            builder.setTitle(title);
        }

        // Positiveボタン
        if (positiveButtonTitleId != 0) {
            builder.setPositiveButton(positiveButtonTitleId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // ボタンからのOKは、連続クリックしてイベントを呼ばないようする
                    if (clicked) {
                        // clicked is shared by both buttons, so once either one is clicked,
                        // further clicks are ignored until onShow resets the flag.
                        return;
                    }

                    // ボタンクリックを保持する
                    clicked = true;

                    // ダイアログの結果を設定
                    result = 1;
                }
            });
        } else if (positiveButtonTitle != null) {
            builder.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // ボタンからのOKは、連続クリックしてイベントを呼ばないようする
                    if (clicked) {
                        return;
                    }

                    // ボタンクリックを保持する
                    clicked = true;

                    // ダイアログの結果を設定
                    result = 1;
                }
            });
        }

        // NegativeButton
        if (negativeButtonTitleId != 0) {
            builder.setNegativeButton(negativeButtonTitleId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // ボタンからのキャンセルは、連続クリックしてイベントを呼ばないようする
                    if (clicked) {
                        return;
                    }

                    // ボタンクリックを保持する
                    clicked = true;

                    // ダイアログの結果を設定する
                    result = 2;
                }
            });
        } else if (negativeButtonTitle != null) {
            builder.setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // ボタンからのキャンセルは、連続クリックしてイベントを呼ばないようする
                    if (clicked) {
                        return;
                    }

                    // ボタンクリックを保持する
                    clicked = true;

                    // ダイアログの結果を設定する
                    result = 2;
                }
            });
        }

        // コントロールを持つViewのレイアウトを設定
        if (contentView != 0 && itemNameArray != null && itemNameArray.length > 0 && itemDetailArray != null && itemDetailArray.length > 0) {
            // The list is built only when ContentView is nonzero and both arrays are present and
            // non-empty; otherwise the dialog has no custom view and selectedIndex is not set
            // here.
            View layout = null;
            ListItemAdapter adapter = null;
            ListView listView = null;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(contentView, null);
            listView = (ListView) layout.findViewById(R.id.user_setting_dialog_list);
            List<ListItem2> items = new ArrayList<>();
            // Details are read at the same index as names, so the detail array must be at least as
            // long as the name array.
            for (int i = 0; i < itemNameArray.length; i++) {
                boolean isPdf = false;
                // An item is flagged pdf when its name equals the label that SettingLabels returns
                // for "PDF"; a null name is not flagged.
                if (itemNameArray[i] != null && itemNameArray[i].equals(SettingLabels.getLabel("PDF"))) {
                    isPdf = true;
                }
                ListItem2 item = new ListItem2();
                item.name = itemNameArray[i];
                item.detail = itemDetailArray[i];
                item.selected = false;
                item.pdf = isPdf;
                items.add(item);
            }
            Context context = getActivity();
            adapter = new ListItemAdapter(context, 0, items);
            // The adapter's items and inflater fields are also set directly, with the inflater
            // taken from the activity.
            adapter.items = items;
            adapter.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            selectedIndex = defaultSelectNum;
            // An index past the end falls back to the first row. With 3 names and DefaultSelectNum
            // 5, 2 < 5, so row 0 is chosen; with DefaultSelectNum 2, 2 < 2 is false and row 2
            // stays.
            if (itemNameArray.length - 1 < defaultSelectNum) {
                selectedIndex = 0;
            }
            ListItem2 selectItem = (ListItem2) adapter.getItem(selectedIndex);
            // Only this item starts with selected set to true; every other item was created with
            // false.
            selectItem.selected = true;
            listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            builder.setView(layout);
        }

        // 生成
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // クリックフラグを初期化する
                clicked = false;
                // ダイアログの結果を設定する
                result = 0;

                // リスナーが設定されていれば、イベントを伝える
                if (listener != null) {
                    listener.onShown(getTag(),dialog);
                }
            }
        });

        // API 33以降向けのダイアログ設定
        if (Build.VERSION.SDK_INT >= 33) {
            DialogUtils.applyApi33Settings(dialog, false, true);
        }

        // ダイアログ外タッチ無効設定.
        dialog.setCanceledOnTouchOutside(false);

        // 作成したダイアログを返す
        return dialog;
    }
}
