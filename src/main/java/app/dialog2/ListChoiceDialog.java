/*
 * Shows a single-choice list whose rows come from the ListStrings argument. A second string array
 * from the arguments is passed to ListChoiceAdapter along with the entries. No title is set, and
 * the first row always starts checked whatever was chosen before. Tapping a row moves the single
 * check mark through adapter.selected. Button presses record 1 (positive) or 2 (negative) in the
 * inherited result once per showing.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ConfigDialog;
import app.dialog2.choice.ListChoiceAdapter;
import app.dialog2.choice.ChoiceEntry;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * プリントのトレイ選択ダイアログ
 */
public class ListChoiceDialog extends ConfigDialog {

    /**
     * Assigned only when a content layout is inflated; stays null otherwise.
     */
    public ListView listView = null;

    public ListChoiceAdapter adapter = null;

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        int positive;
        int negative;
        int contentView;

        // フラグの初期化
        this.clicked = false;
        this.result = 0;

        // Listener登録
        Parcelable p = requireArguments().getParcelable("Listener");
        if (p instanceof ResultListener) {
            this.listener = (ResultListener) p;
        }

        // ボタン・コンテントビューの取得
        positive = getArguments().getInt("PositiveButtonTitleID", 0);
        negative = getArguments().getInt("NegativeButtonTitleID", 0);
        contentView = getArguments().getInt("ContentView");

        //渡された配列を取得
        String[] data = getArguments().getStringArray("ListStrings");
        //Inputtray用のリソースを取得
        String[] inputTrayImages = getArguments().getStringArray("InputTrayMediaInfoStrings");

        // AlertDialog の生成
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (positive != 0) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The first press within a showing wins; later presses of either button are
                    // ignored until onShow clears the flag.
                    if (clicked) {
                        return;
                    }
                    clicked = true;
                    result = 1;
                }
            });
        }
        if (negative != 0) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (clicked) {
                        return;
                    }
                    clicked = true;
                    result = 2;
                }
            });
        }

        if (contentView != 0) {
            LayoutInflater inflater
                    = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View content = inflater.inflate(contentView, null);

            // ListView設定
            this.listView = content.findViewById(R.id.list_view);
            List<ChoiceEntry> check = new ArrayList<>();

            //アイテムをセットする為にChoiceEntryへインスタンスを作成
            for (int i = 0; i < data.length; i++) {
                ChoiceEntry item = new ChoiceEntry();
                item.text = data[i];
                item.checked = false;
                check.add(item);
            }

            //渡されたデータをアダプターに設定
            this.adapter = new ListChoiceAdapter(getActivity(), check, inputTrayImages);

            // The click handler unchecks the row at adapter.selected, so that index has to point
            // at this initially checked row 0 for only one row to stay checked.
            ChoiceEntry item = (ChoiceEntry) adapter.getItem(0);
            if (item != null) {
                item.checked = true;
            }
            this.listView.setAdapter(adapter);

            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    ((ChoiceEntry) adapter.getItem(adapter.selected)).checked = false;
                    adapter.selected = i;
                    ((ChoiceEntry) adapter.getItem(i)).checked = true;
                    // Setting the adapter again forces the list to redraw its rows with the new
                    // check states.
                    listView.setAdapter(adapter);

                }
            });

            builder.setView(content);
        }

        // Dialog生成
        AlertDialog dialog = builder.create();
        final AlertDialog dlg = dialog;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Clearing here resets the one-press guard each time the dialog is shown.
                clicked = false;
                result = 0;

                if (listener != null) {
                    listener.onShown(getTag(), dlg);
                }
            }
        });
        // Outside touches do not cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);


        return dialog;
    }
}
