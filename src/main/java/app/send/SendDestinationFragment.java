/*
 * Lets the user edit the comma-separated To and Cc destination lists of a send job, then returns
 * the result to the screen that opened it. onActivityCreated reads the controller, the send
 * setting and ten job slots from the arguments, wires the views and fills both fields. The lists
 * shown at that point are kept as a baseline. While the user types, beforeTextChanged takes a
 * snapshot of the field and afterTextChanged restores it when the combined count passes 100 or an
 * address passes 120 characters. Send validates the fields, writes them into the setting and
 * navigates on; back compares the fields with the baseline and asks before discarding changes.
 */
package app.send;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Objects;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.dialog.ConfirmDialog;
import dialoglistener.BaseDialogListener;
import app.job.JobData;
import l7.ScreenRouter;
import app.print.model2.SendJob;
import app.print2.PrintHelper;
import app.print2.ScanSettings3;
import app.printer.ui.UiUtils;
import app.network.SessionState;
import util.ViewUtil;

/**
 * 送信宛先設定画面
 */
public class SendDestinationFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    /** To */
    @Nullable
    public EditText toAddressField;
    /** Cc */
    @Nullable
    public EditText ccAddressField;
    /** To連絡先 */
    @Nullable
    public ImageView toContactButton;
    /** Cc連絡先 */
    @Nullable
    public ImageView ccContactButton;
    /** 送信設定 */
    @Nullable
    public ImageView sendButton;

    /** To のMailAddress配列 */
    @Nullable
    public String[] toAddresses = null;
    /** Cc のMailAddress配列 */
    @Nullable
    public String[] ccAddresses = null;
    /** 画面表示時の To のMailAddress配列 */
    @Nullable
    public String[] savedToAddresses = null;
    /** 画面表示時の Cc のMailAddress配列 */
    @Nullable
    public String[] savedCcAddresses = null;
    /** 送信経路の設定 */
    @Nullable
    public SendJob[] joblistSettings;

    /** 送信設定 */
    @Nullable
    public ScanSettings3 sendJobSetting = null;
    /** Controller */
    @Nullable
    public JobData controller = null;

    /** 変更前の入力文字列 */
    @Nullable
    public String previousText = "";

    /** To と Cc の宛先数の合計が上限を超えたかどうか */
    public boolean isAddressCountOver = false;
    /** 上限を超える長さの宛先があるかどうか */
    public boolean isAddressLengthOver = false;

    /**
     * Static helper that DiscardDialogListener calls to clear the inherited double-tap guard when
     * the discard dialog is cancelled.
     */
    public static void resetClickedFlag(SendDestinationFragment fragment) {
        fragment.mClickedFlg = false;
    }

    /**
     * 入力欄の末尾に宛先を追加する。<br>
     * 既に入力がある場合はカンマで区切る。
     */
    public static void appendAddress(@Nullable EditText field, @Nullable String address) {
        // A null field or an empty address leaves the field as it is. For example, a field holding
        // "a" plus the address "b" becomes "a,b", and an empty field simply becomes "b".
        if (field != null && !CNMLJCmnUtil.isEmpty(address)) {
            String current = field.getText().toString();
            field.setText((!CNMLJCmnUtil.isEmpty(current) ? current + "," : current) + address);
        }
    }

    /**
     * 送信設定画面に戻る処理。<br>
     *
     */
    public final void navigateToSendSetting() {
        // キーボード表示をクリアする
        InputMethodManager imm;
        // Hides the keyboard for each field in turn; the fields are null after onDestroyView, and
        // a null field or a null manager skips that step.
        imm = (InputMethodManager) MyApplication.getAppContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (toAddressField != null && imm != null) {
            imm.hideSoftInputFromWindow(toAddressField.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        imm = (InputMethodManager) MyApplication.getAppContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (ccAddressField != null && imm != null) {
            imm.hideSoftInputFromWindow(ccAddressField.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // 送信設定画面に遷移する
        HashMap<String, Object> fragmentParams = new HashMap<>();
        // These keys, including "Contoller", are the ones onActivityCreated reads, so the target
        // screen gets back the same controller and setting.
        fragmentParams.put("Contoller", controller);
        fragmentParams.put("SendJobSetting", sendJobSetting);
        // The loop covers ten slots, the size of the array onActivityCreated allocates; null slots
        // are left out of the map instead of being stored as null.
        for (int i=0; i<10; i++) {
            if (joblistSettings != null) {
                if (joblistSettings[i] != null) {
                    fragmentParams.put("SendJoblistPrefix" + i, joblistSettings[i]);
                }
            }
        }
        ScreenRouter navigator = ScreenRouter.navigator;
        ScreenRouter.ScreenType current = navigator.previousScreen;
        // Returns to the send setting screen this one came from; from any other screen nothing
        // navigates, but the guard is still cleared.
        if (current == ScreenRouter.ScreenType.APPOLON008_SEND_SETTING) {
            navigator.navigate(getActivity(), ScreenRouter.ScreenType.APPOLON008_SEND_SETTING, fragmentParams);
        } else if (current == ScreenRouter.ScreenType.APPOLON011_SEND_SETTING_ADD_JOB) {
            navigator.navigate(getActivity(), ScreenRouter.ScreenType.APPOLON011_SEND_SETTING_ADD_JOB, fragmentParams);
        }
        mClickedFlg = false;
    }

    /**
     * 入力欄の宛先を配列に変換し、送信設定に反映する。
     */
    public final void applyAddresses() {
        // Without a send setting nothing is parsed, and toAddresses and ccAddresses keep their old
        // values.
        if (sendJobSetting == null) {
            return;
        }
        // The arrays are reset first, so an emptied field leaves its array null instead of holding
        // an earlier list.
        toAddresses = null;
        ccAddresses = null;
        EditText toField = toAddressField;
        EditText ccField = ccAddressField;
        // A missing field or missing text counts as empty text.
        String toText = toField != null && toField.getText() != null ? toField.getText().toString() : "";
        String ccText = ccField != null && ccField.getText() != null ? ccField.getText().toString() : "";
        String[] toList = PrintHelper.splitByComma(toText);
        String[] ccList = PrintHelper.splitByComma(ccText);
        // Only a non-empty list is stored and written to the setting; for example "a,b" gives a
        // two-element To list, while an empty field leaves the array null and the setting
        // unchanged by this method.
        if (toList != null && toList.length > 0) {
            toAddresses = toList;
            sendJobSetting.setToAddresses(toList);
        }
        if (ccList != null && ccList.length > 0) {
            ccAddresses = ccList;
            sendJobSetting.setCcAddresses(ccList);
        }
    }

    /**
     * 連絡帳のメールアドレス選択画面を開く。
     */
    public final void openContactPicker(int requestCode) {
        // Opens the system picker for one e-mail entry from the contacts; the choice returns to
        // onActivityResult with the same requestCode, 100 for To and 101 for Cc.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        // If no app can handle the pick, a snackbar message is shown instead, but only while the
        // fragment still has a view.
        if (SessionState.isIntentResolvable(intent)) {
            startActivityForResult(intent, requestCode);
        } else if (getView() != null) {
            UiUtils.postSnackbar(getView(), getString(R.string.provide_address_fragment_message_3a4));
        }
    }

    /**
     * 入力欄の宛先を配列に変換する（送信設定には反映しない）。
     */
    public final void readAddresses() {
        // Parses the fields the same way as applyAddresses but never touches the setting, so
        // onBackKey can compare the edits with the baseline without committing them.
        if (sendJobSetting == null) {
            return;
        }
        toAddresses = null;
        ccAddresses = null;
        EditText toField = toAddressField;
        EditText ccField = ccAddressField;
        String toText = toField != null && toField.getText() != null ? toField.getText().toString() : "";
        String ccText = ccField != null && ccField.getText() != null ? ccField.getText().toString() : "";
        String[] toList = PrintHelper.splitByComma(toText);
        String[] ccList = PrintHelper.splitByComma(ccText);
        if (toList != null && toList.length > 0) {
            toAddresses = toList;
        }
        if (ccList != null && ccList.length > 0) {
            ccAddresses = ccList;
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        getActivityFragmentManager();
        EditText toField = toAddressField;
        // The check runs only when both fields exist and no rollback is in progress. The clear and
        // append below feed back into this watcher, and these flags make those calls skip the
        // check.
        if (toField != null && ccAddressField != null && !isAddressCountOver && !isAddressLengthOver) {
            // Entries from both fields are added together: 60 To plus 41 Cc gives 101, which
            // passes 100 and triggers a rollback, while exactly 100 is allowed.
            int toCount = PrintHelper.countItems(toField.getText().toString());
            isAddressCountOver = PrintHelper.countItems(ccAddressField.getText().toString()) + toCount > 100;
            // The length limit is checked only in the text of the field just edited; any single
            // entry of 121 or more characters sets the flag.
            String[] addresses = PrintHelper.splitByComma(editable.toString());
            boolean hasLongAddress = false;
            if (addresses != null) {
                for (String address : addresses) {
                    if (address.length() > 120) {
                        hasLongAddress = true;
                        break;
                    }
                }
            }
            isAddressLengthOver = hasLongAddress;
            // The count error wins: when both limits are passed, only the count dialog is shown,
            // because the length branch below requires the count flag to be false.
            if (isAddressCountOver) {
                // キーボード表示をクリアする
                InputMethodManager imm;
                imm = (InputMethodManager) MyApplication.getAppContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (toAddressField != null && imm != null) {
                    imm.hideSoftInputFromWindow(toAddressField.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                imm = (InputMethodManager) MyApplication.getAppContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (ccAddressField != null && imm != null) {
                    imm.hideSoftInputFromWindow(ccAddressField.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                FragmentManager fragmentManager = getActivityFragmentManager();
                // The tag lookup keeps a second error dialog from opening while one is already
                // shown; both error branches use the same tag.
                if (fragmentManager != null
                        && fragmentManager.findFragmentByTag("APPOLON_SEND_DESTINATION_ERROR_TAG") == null) {
                    ConfirmDialog.newWithMessageIds(null, R.string.send_destination_fragment_message, R.string.ok, 0, true)
                            .showDialog(fragmentManager, "APPOLON_SEND_DESTINATION_ERROR_TAG");
                }
                // 入力を変更前の内容に戻す
                editable.clear();
                // previousText is the whole field as it stood before this edit, taken in
                // beforeTextChanged.
                editable.append(previousText);
            }
            if (!isAddressCountOver && isAddressLengthOver) {
                // キーボード表示をクリアする
                InputMethodManager imm;
                imm = (InputMethodManager) MyApplication.getAppContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (toAddressField != null && imm != null) {
                    imm.hideSoftInputFromWindow(toAddressField.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                imm = (InputMethodManager) MyApplication.getAppContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (ccAddressField != null && imm != null) {
                    imm.hideSoftInputFromWindow(ccAddressField.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The limit of 120 is put into the message format, so the text shown matches the
                // check above.
                String message = String.format(getString(R.string.provide_address_fragment_message_394), String.valueOf(120));
                String positiveText = getString(R.string.ok);
                FragmentManager fragmentManager = getActivityFragmentManager();
                if (fragmentManager != null
                        && fragmentManager.findFragmentByTag("APPOLON_SEND_DESTINATION_ERROR_TAG") == null) {
                    ConfirmDialog.newWithMessages(null, message, positiveText, null)
                            .showDialog(fragmentManager, "APPOLON_SEND_DESTINATION_ERROR_TAG");
                }
                // 入力を変更前の内容に戻す
                editable.clear();
                editable.append(previousText);
            }
            // Both flags are reset only after the rollback edits have passed through this watcher,
            // so the next real edit is checked again.
            isAddressCountOver = false;
            isAddressLengthOver = false;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        // During a rollback the snapshot is kept, so the rejected text never replaces the text
        // being restored. One snapshot serves both fields and is taken right before each edit of
        // the field being changed.
        if (!isAddressCountOver && !isAddressLengthOver) {
            previousText = sequence.toString();
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated");
        // Arguments are read with the keys that navigateToSendSetting and onClick write;
        // requireArguments throws when no arguments were set.
        controller = (JobData) requireArguments().getParcelable("Contoller");
        this.sendJobSetting = (ScanSettings3) getArguments().getParcelable("SendJobSetting");
        // The array always has ten slots; a missing key leaves a null entry, and the navigation
        // code skips null entries.
        joblistSettings = new SendJob[10];
        for (int i = 0; i < 10; i++) {
            joblistSettings[i] = (SendJob) getArguments().getParcelable("SendJoblistPrefix" + i);
        }
        View view = getView();
        if (view != null && getActivity() != null) {
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar).findViewById(R.id.toolbar_6b0);
            // The title and action bar are set only when the inner toolbar is found.
            if (toolbar != null) {
                toolbar.setTitle(R.string.send_destination_fragment_title);
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            }
            toAddressField = (EditText) view.findViewById(R.id.to_address_field);
            toContactButton = (ImageView) view.findViewById(R.id.to_contact_button);
            ccAddressField = (EditText) view.findViewById(R.id.cc_address_field);
            ccContactButton = (ImageView) view.findViewById(R.id.cc_contact_button);
            sendButton = (ImageView) view.findViewById(R.id.send_button);
            ViewUtil.setImageResource(sendButton, R.drawable.ic_send_destination_fragment_on_activity_created);
            ViewUtil.setImageResource(toContactButton, R.drawable.ic_provide_address_fragment_on_activity_created);
            ViewUtil.setImageResource(ccContactButton, R.drawable.ic_provide_address_fragment_on_activity_created);
            // The fragment handles taps on all three buttons in onClick.
            if (sendButton != null) {
                sendButton.setOnClickListener(this);
            }
            if (toContactButton != null) {
                toContactButton.setOnClickListener(this);
            }
            if (ccContactButton != null) {
                ccContactButton.setOnClickListener(this);
            }
            if (toAddressField != null) {
                // The watchers are added before the setText calls below, so filling the fields
                // from the setting also runs the limit checks once.
                toAddressField.addTextChangedListener(this);
            }
            if (ccAddressField != null) {
                ccAddressField.addTextChangedListener(this);
            }
            if (sendJobSetting != null) {
                toAddresses = sendJobSetting.getAddresses("toDestinationAddress");
                ccAddresses = sendJobSetting.getAddresses("ccDestinationAddress");
                // 変更有無の判定用に表示時の宛先を保持する
                savedToAddresses = toAddresses;
                savedCcAddresses = ccAddresses;
                // The arrays are joined back into comma-separated text for display; the saved
                // arrays are the baseline that onBackKey compares against.
                String toText = PrintHelper.joinWithComma(savedToAddresses);
                String ccText = PrintHelper.joinWithComma(ccAddresses);
                if (toAddressField != null) {
                    toAddressField.setText(toText);
                }
                if (ccAddressField != null) {
                    ccAddressField.setText(ccText);
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result from the picker clears the guard, whether or not an address arrives.
        mClickedFlg = false;
        // 100: To の連絡帳選択、101: Cc の連絡帳選択
        if ((requestCode == 100 || requestCode == 101) && resultCode == -1 && intent != null) {
            // The result is used only when it is RESULT_OK (-1) and an intent came back; a
            // cancelled pick changes nothing.
            Uri data = intent.getData();
            ContentResolver contentResolver = requireActivity().getContentResolver();
            if (data != null && contentResolver != null) {
                String address = null;
                Cursor cursor = null;
                try {
                    // Only the first row is read; "data1" is the contacts data column that holds
                    // the address of an e-mail row.
                    cursor = contentResolver.query(data, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex("data1");
                        if (columnIndex >= 0) {
                            address = cursor.getString(columnIndex);
                        }
                    }
                } catch (Exception e) {
                    // A failed query is logged and leaves address null, which appendAddress
                    // ignores.
                    CNMLACmnLog.outObjectError(this, "onActivityResult", e.getMessage());
                } finally {
                    // The cursor is closed in finally, so it is released after both success and
                    // failure.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (requestCode == 100) {
                    appendAddress(toAddressField, address);
                } else if (requestCode == 101) {
                    appendAddress(ccAddressField, address);
                }
            }
        }
    }

    @Override
    public final boolean onBackKey() {
        super.onBackKey();
        // A back press while another handler holds the guard is ignored, and returning true still
        // consumes the key.
        if (mClickedFlg) {
            return true;
        }
        mClickedFlg = true;
        try {
            // The fields are parsed without committing them, so cancelling the discard dialog
            // leaves the setting unchanged.
            readAddresses();
            // Without a send setting, the key is consumed and the screen stays where it is.
            if (sendJobSetting != null) {
                // 宛先に変更がなければそのまま戻る
                if (Objects.equals(PrintHelper.joinWithComma(toAddresses), PrintHelper.joinWithComma(savedToAddresses))
                        && Objects.equals(PrintHelper.joinWithComma(ccAddresses),
                                PrintHelper.joinWithComma(savedCcAddresses))) {
                    // With no change the screen leaves at once; navigateToSendSetting clears the
                    // guard.
                    navigateToSendSetting();
                    return true;
                }
                // When the lists changed, the discard dialog decides. Its listener either
                // navigates back or clears the guard.
                FragmentManager fragmentManager = getActivityFragmentManager();
                if (fragmentManager != null
                        && fragmentManager.findFragmentByTag("APPOLON_SEND_DISCORD_SETTING_TAG") == null) {
                    ConfirmDialog.newWithMessages(new DiscardDialogListener(), getString(R.string.provide_address_fragment_message_335),
                            getString(R.string.provide_address_fragment_ok_1db), getString(R.string.cancel))
                            .showDialog(fragmentManager, "APPOLON_SEND_DISCORD_SETTING_TAG");
                }
            }
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }
        // The guard is released once the dialog is shown or the check fails; the dialog's answer
        // is handled later in DiscardDialogListener.
        mClickedFlg = false;
        return true;
    }

    @Override
    public final void onClick(View view) {
        super.onClick(view);
        // Taps are ignored while the guard is set.
        if (view != null && !mClickedFlg) {
            // キーボード表示をクリアする
            InputMethodManager imm;
            imm = (InputMethodManager) MyApplication.getAppContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (toAddressField != null && imm != null) {
                imm.hideSoftInputFromWindow(toAddressField.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            imm = (InputMethodManager) MyApplication.getAppContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (ccAddressField != null && imm != null) {
                imm.hideSoftInputFromWindow(ccAddressField.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // The guard is set after the keyboard is hidden, and every branch below clears it
            // again before leaving.
            mClickedFlg = true;
            int id = view.getId();
            if (id == R.id.send_button) {
                try {
                    if (sendJobSetting == null) {
                        mClickedFlg = false;
                        return;
                    }
                    EditText toField = toAddressField;
                    // Each non-empty field must pass validateDestination. An empty field skips
                    // validation, and a failing field stops the send with the guard cleared.
                    if (toField != null && !toField.getText().toString().isEmpty()
                            && !PrintHelper.validateDestination(getActivity(), toAddressField.getText().toString())) {
                        mClickedFlg = false;
                        return;
                    }
                    EditText ccField = ccAddressField;
                    if (ccField != null && !ccField.getText().toString().isEmpty()
                            && !PrintHelper.validateDestination(getActivity(), ccAddressField.getText().toString())) {
                        mClickedFlg = false;
                        return;
                    }
                    // applyAddresses refreshes the arrays from the fields; the two setters then
                    // write them without any check, including null for an empty field.
                    applyAddresses();
                    sendJobSetting.setToAddresses(toAddresses);
                    sendJobSetting.setCcAddresses(ccAddresses);
                    HashMap<String, Object> fragmentParams = new HashMap<>();
                    fragmentParams.put("Contoller", controller);
                    fragmentParams.put("SendJobSetting", sendJobSetting);
                    // Same keys and same skipping of null slots as in navigateToSendSetting, so
                    // either target screen can rebuild its state.
                    for (int i = 0; i < 10; i++) {
                        SendJob[] settings = joblistSettings;
                        if (settings != null && settings[i] != null) {
                            fragmentParams.put("SendJoblistPrefix" + i, joblistSettings[i]);
                        }
                    }
                    ScreenRouter navigator = ScreenRouter.navigator;
                    ScreenRouter.ScreenType current = navigator.previousScreen;
                    // Coming from any screen other than APPOLON008 leads to the add-job setting screen here.
                    if (current == ScreenRouter.ScreenType.APPOLON008_SEND_SETTING) {
                        navigator.navigate(getActivity(), ScreenRouter.ScreenType.APPOLON008_SEND_SETTING,
                                fragmentParams);
                    } else {
                        navigator.navigate(getActivity(), ScreenRouter.ScreenType.APPOLON011_SEND_SETTING_ADD_JOB,
                                fragmentParams);
                    }
                } catch (Exception e) {
                    // On failure the error is logged, the screen stays, and the guard is still
                    // cleared below.
                    CNMLACmnLog.outObjectError(this, "onClick", e.getMessage());
                }
                mClickedFlg = false;
            } else if (id == R.id.to_contact_button) {
                // The pick result comes back through onActivityResult, so the guard is cleared at
                // once because nothing waits here.
                openContactPicker(100);
                mClickedFlg = false;
            } else if (id == R.id.cc_contact_button) {
                openContactPicker(101);
                mClickedFlg = false;
            } else {
                mClickedFlg = false;
            }
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        // The layout is inflated without attaching it; the fragment framework adds the returned
        // view to the container.
        return inflater.inflate(R.layout.fragment_send_destination, container, false);
    }

    @Override
    public final void onDestroyView() {
        // The view references and the baseline shown at display time are dropped together with the
        // view, while the address arrays and settings stay on the fragment.
        super.onDestroyView();
        toAddressField = null;
        toContactButton = null;
        ccAddressField = null;
        ccContactButton = null;
        sendButton = null;
        savedToAddresses = null;
        savedCcAddresses = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(3, this, "onResume");
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {}

    /**
     * 設定破棄確認ダイアログのリスナー
     */
    public final class DiscardDialogListener extends BaseDialogListener implements ConfirmDialog.ResultListener {
        @Override
        public final void onShown(String tag, AlertDialog dialog) {}

        @Override
        public final void onDismissed(int result, String tag) {
            // Cancelling only clears the guard and leaves the fields as edited, because
            // readAddresses committed nothing.
            SendDestinationFragment fragment = SendDestinationFragment.this;
            // 1 の場合は変更を破棄して送信設定画面に戻る
            if (result != 1) {
                SendDestinationFragment.resetClickedFlag(fragment);
            } else {
                // Leaving discards the edits, since the send setting was never updated from the
                // fields.
                fragment.navigateToSendSetting();
            }
        }
    }
}
