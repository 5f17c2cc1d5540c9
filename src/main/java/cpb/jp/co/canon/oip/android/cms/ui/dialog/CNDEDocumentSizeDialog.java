/*
 * Shows a list of strings in an AlertDialog, with the item at a requested index checked when the
 * dialog opens. onCreateDialog reads the listener, title and button IDs, item strings, default
 * index and layout ID from the fragment arguments. It fills the layout's ListView through an
 * ItemAdapter and stores the created dialog in the inherited alertDialog field. Button presses set
 * the inherited buttonResult to 1 or 2 once per showing, and the checked position is kept in the
 * inherited selectedIndex.
 */
package cpb.jp.co.canon.oip.android.cms.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import selectlist.ItemAdapter;
import selectlist.SelectableItem;

/**************************************************************************************************
 * リスト表示を使用したドキュメントサイズのダイアログ
 * ダイアログを生成した際に、指定された位置の項目にチェックのついたリストを表示する。
 *
 * @see CNDEListDialog
 *
 */
public class CNDEDocumentSizeDialog extends CNDEListDialog {
    /** 結果なし（ダイアログ破棄） */
    public static final int NO_RESULT = 0;
    

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Check BACK was pressed
        this.buttonPressed = false;
        // Only buttonPressed and buttonResult are reset here. The list contents and selection are
        // rebuilt further down.
        this.buttonResult = 0;

        // Retrieve Additional Options
        Parcelable l = getArguments().getParcelable("Listener");
        // Restores the listener from the arguments. The field is left unchanged when the stored
        // value is not a ListDialogListener.
        if (l instanceof ListDialogListener) {
            listener = (ListDialogListener) l;
        }
        int titleID = getArguments().getInt("TitleID", 0);
        int positiveButtonTitleID = getArguments().getInt("PositiveButtonTitleID", 0);
        int negativeButtonTitleID = getArguments().getInt("NegativeButtonTitleID", 0);
        String[] listItems = getArguments().getStringArray("ListStrings");
        // A missing default index reads as 0, the first item.
        int defaultSelectNum = getArguments().getInt("DefaultSelectNum", 0);
        int contentViewId = getArguments().getInt("ContentView");

        // Set Custom Layout as Dialog Content View
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (titleID != 0) {
            builder.setTitle(titleID);
        }
        // Only the first button press per showing records a result: 1 for positive, 2 for
        // negative.
        if (positiveButtonTitleID != 0) {
            builder.setPositiveButton(positiveButtonTitleID, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which){
                    if(CNDEDocumentSizeDialog.this.buttonPressed == true){
                        return;
                    }
                    CNDEDocumentSizeDialog.this.buttonPressed = true;
                    // OK
                    CNDEDocumentSizeDialog.this.buttonResult = 1;
                }
            });
        }
        if (negativeButtonTitleID != 0) {
            builder.setNegativeButton(negativeButtonTitleID, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(final DialogInterface dialog, final int which){
                    if(CNDEDocumentSizeDialog.this.buttonPressed == true){
                        return;
                    }
                    CNDEDocumentSizeDialog.this.buttonPressed = true;
                    // キャンセル
                    CNDEDocumentSizeDialog.this.buttonResult = 2;
                }
            });
        }

        // contentViewId が指定されないとき、またはリストが空のとき、Listを表示しない
        if ((contentViewId != 0) && (listItems != null) && (listItems.length > 0)) {
            // contentViewIDが指定されているとき、contentViewをセットする
            final LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // getSystemService can return null, in which case no list is shown.
            if (inflater != null) {
                // 作成したviewを取得
                View view =  inflater.inflate(contentViewId, null);
                // The layout named by contentViewId must contain a view with the scn028_listView
                // id. That view is cast to ListView and later given the adapter.
                ListView listView =  (ListView) view.findViewById(R.id.scn028_listView);
                // リストを作成
                ArrayList<SelectableItem> itemList = new ArrayList<SelectableItem>();
                // Every string becomes an unchecked item. Only the one at selectedIndex is checked
                // below.
                for (String string: listItems) {
                    itemList.add(new SelectableItem(string, false));
                }
                // itemAdapter
                ArrayAdapter<SelectableItem> adapter = new ItemAdapter(getActivity(), 0, itemList);
                selectedIndex = defaultSelectNum;
                // An index past the end falls back to the first item. With 3 items and
                // defaultSelectNum 5, 2 < 5, so item 0 is checked.
                if (listItems.length - 1 < defaultSelectNum) {
                    selectedIndex = 0;
                }
                // Marks the chosen item as checked before the adapter is attached to the ListView.
                SelectableItem selected = adapter.getItem(selectedIndex);
                if (selected != null) {
                    selected.checked = true;
                }
                listView.setAdapter(adapter);
                // viewをセット
                builder.setView(view);
            }
        }

        // The dialog is kept in the inherited field, which the show listener reads when it
        // notifies the listener.
        this.alertDialog = builder.create();
        // ダイアログShow時コールバック
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // Each showing clears the result to 0 before passing the dialog to the listener.
                CNDEDocumentSizeDialog.this.buttonPressed = false;
                CNDEDocumentSizeDialog.this.buttonResult = 0;
                if (CNDEDocumentSizeDialog.this.listener != null) {
                    CNDEDocumentSizeDialog.this.listener.onDialogShown(getTag(), alertDialog);
                }
            }
        });
        // ダイアログ外のタッチでキャンセルできないようにする
        alertDialog.setCanceledOnTouchOutside(false);
        // No key listener is installed here, so BACK follows the dialog's default handling.
        return this.alertDialog;
    }

}
