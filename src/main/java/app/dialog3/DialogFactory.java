/*
 * Builds the app's custom alert and progress dialogs, mostly from inflated layouts. The
 * layout-based builders treat each text argument the same way: null hides its view (and, for a
 * button, also disables it), while a value sets the text and, for a button, attaches a small click
 * listener that wraps the caller's callback. Most builders are static and keep no state. The
 * checkbox builder is an instance method that stores its seven CheckBox views in checkBoxes.
 * getCheckedIndices and allChecked then read that list, so they reflect only the most recent
 * createCheckboxDialog call on the same instance.
 */
package app.dialog3;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.EventListener;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;

public final class DialogFactory {
    public boolean flag;
    /**
     * Checkboxes of the dialog last built by createCheckboxDialog, in layout order check1 to
     * check7; null until that method runs, and replaced by each later call.
     */
    public ArrayList<CheckBox> checkBoxes;

    /**
     * Passed to the listeners that createProgressDialog attaches to its button and to its
     * dismissal.
     */
    public interface SingleActionCallback extends EventListener {
        void onAction();
    }

    /**
     * Receives the image dialog's button clicks through the wrapping listeners set in
     * createImageDialog.
     */
    public interface ThreeButtonCallback extends EventListener {
        void onFirstButton();
        void onSecondButton();
        void onThirdButton();
    }

    /**
     * Same three-button shape as ThreeButtonCallback, but handed to the listeners built by
     * createDetailDialog.
     */
    public interface DetailCallback extends EventListener {
        void onFirstButton();
        void onSecondButton();
        void onThirdButton();
    }

    /**
     * Three-button callback handed to the listeners built by createMultiFieldDialog.
     */
    public interface MultiFieldCallback extends EventListener {
        void onFirstButton();
        void onSecondButton();
        void onThirdButton();
    }

    /**
     * Two-button callback for the source and OK buttons of createCheckboxDialog.
     */
    public interface TwoButtonCallback extends EventListener {
        void onFirstButton();
        void onSecondButton();
    }

    /**
     * Inflates layout_dialog_image and fills a message, a guide image and up to three buttons:
     * str2, str3 and str4 label btn_source, btn_manual and btn_ok. Every button listener wraps the
     * same buttonCallback. The dialog has no title and cannot be cancelled by back or by an
     * outside touch.
     */
    public static AlertDialog createImageDialog(Context context, String str, int i, String str2,
                                                String str3, String str4, ThreeButtonCallback buttonCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View inflate = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_dialog_image, null);
        TextView textView = (TextView) inflate.findViewById(R.id.txt_msg);
        if (str == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(str);
        }
        ImageView imageView = (ImageView) inflate.findViewById(R.id.img_guide);
        // A negative value means no image; 0 or any other non-negative value is passed to
        // setImageResource as a drawable id.
        if (i < 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(i);
        }
        TextView textView2 = (TextView) inflate.findViewById(R.id.btn_source);
        // A null label both hides and disables the button, so it cannot be clicked even if it is
        // made visible later.
        if (str2 == null) {
            textView2.setVisibility(View.GONE);
            textView2.setEnabled(false);
        } else {
            textView2.setText(str2);
            textView2.setOnClickListener(new BSourceClickListener(buttonCallback));
        }
        TextView textView3 = (TextView) inflate.findViewById(R.id.btn_manual);
        if (str3 == null) {
            textView3.setVisibility(View.GONE);
            textView3.setEnabled(false);
        } else {
            textView3.setText(str3);
            textView3.setOnClickListener(new CSourceClickListener(buttonCallback));
        }
        TextView textView4 = (TextView) inflate.findViewById(R.id.btn_ok);
        if (str4 == null) {
            textView4.setVisibility(View.GONE);
            textView4.setEnabled(false);
        } else {
            textView4.setText(str4);
            textView4.setOnClickListener(new ASourceClickListener(buttonCallback));
        }
        builder.setView(inflate);
        builder.setTitle(null);
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Same pattern as createImageDialog, built over layout_dialog_detail, with an extra detail
     * text block and the guide image always hidden; str3, str4 and str5 label btn_source,
     * btn_manual and btn_ok.
     */
    public static AlertDialog createDetailDialog(PrinterConnectActivity printerConnectActivity, String str,
                                                          String str2, String str3, String str4, String str5,
                                                          DetailCallback detailCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(printerConnectActivity);
        View inflate = ((LayoutInflater) printerConnectActivity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.layout_dialog_detail, null);
        TextView textView = (TextView) inflate.findViewById(R.id.txt_msg);
        if (str == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(str);
        }
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.viewgroup_detail);
        // A null detail hides the whole viewgroup_detail container, not just the text inside it.
        if (str2 == null) {
            linearLayout.setVisibility(View.GONE);
        } else {
            ((TextView) inflate.findViewById(R.id.txt_detail)).setText(str2);
        }
        ((ImageView) inflate.findViewById(R.id.img_guide)).setVisibility(View.GONE);
        TextView textView2 = (TextView) inflate.findViewById(R.id.btn_source);
        if (str3 == null) {
            textView2.setVisibility(View.GONE);
            textView2.setEnabled(false);
        } else {
            textView2.setText(str3);
            textView2.setOnClickListener(new BCallbackClickListener(detailCallback));
        }
        TextView textView3 = (TextView) inflate.findViewById(R.id.btn_manual);
        if (str4 == null) {
            textView3.setVisibility(View.GONE);
            textView3.setEnabled(false);
        } else {
            textView3.setText(str4);
            textView3.setOnClickListener(new CCallbackClickListener(detailCallback));
        }
        TextView textView4 = (TextView) inflate.findViewById(R.id.btn_ok);
        if (str5 == null) {
            textView4.setVisibility(View.GONE);
            textView4.setEnabled(false);
        } else {
            textView4.setText(str5);
            textView4.setOnClickListener(new ACallbackClickListener(detailCallback));
        }
        builder.setView(inflate);
        builder.setTitle(null);
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Builds layout_dialog_multi_field with a message, four item texts and three buttons. The
     * source and manual buttons are LinearLayout rows whose labels live in the inner txt_source
     * and txt_manual views.
     */
    public static AlertDialog createMultiFieldDialog(FragmentActivity fragmentActivity, String str,
                                                              String str2, String str3, String str4, String str5,
                                                              String str6, String str7, String str8,
                                                              MultiFieldCallback fieldCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        View inflate = ((LayoutInflater) fragmentActivity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_dialog_multi_field, null);
        TextView textView = (TextView) inflate.findViewById(R.id.txt_msg);
        if (str == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(str);
        }
        TextView textView2 = (TextView) inflate.findViewById(R.id.txt_item1);
        if (str2 == null) {
            textView2.setVisibility(View.GONE);
        } else {
            textView2.setText(str2);
        }
        // Item order is not argument order: str4 fills txt_item2 and str3 fills txt_item3.
        TextView textView3 = (TextView) inflate.findViewById(R.id.txt_item2);
        if (str4 == null) {
            textView3.setVisibility(View.GONE);
        } else {
            textView3.setText(str4);
        }
        TextView textView4 = (TextView) inflate.findViewById(R.id.txt_item3);
        if (str3 == null) {
            textView4.setVisibility(View.GONE);
        } else {
            textView4.setText(str3);
        }
        TextView textView5 = (TextView) inflate.findViewById(R.id.txt_item4);
        if (str5 == null) {
            textView5.setVisibility(View.GONE);
        } else {
            textView5.setText(str5);
        }
        ((ImageView) inflate.findViewById(R.id.img_guide)).setVisibility(View.GONE);
        // Hiding, disabling and the click listener all act on the whole LinearLayout row, so a tap
        // anywhere on the row counts.
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.btn_source);
        if (str6 == null) {
            linearLayout.setVisibility(View.GONE);
            linearLayout.setEnabled(false);
        } else {
            ((TextView) inflate.findViewById(R.id.txt_source)).setText(str6);
            linearLayout.setOnClickListener(new BItemClickListener(fieldCallback));
        }
        LinearLayout linearLayout2 = (LinearLayout) inflate.findViewById(R.id.btn_manual);
        if (str7 == null) {
            linearLayout2.setVisibility(View.GONE);
            linearLayout2.setEnabled(false);
        } else {
            ((TextView) inflate.findViewById(R.id.txt_manual)).setText(str7);
            linearLayout2.setOnClickListener(new CItemClickListener(fieldCallback));
        }
        TextView textView6 = (TextView) inflate.findViewById(R.id.btn_ok);
        if (str8 == null) {
            textView6.setVisibility(View.GONE);
            textView6.setEnabled(false);
        } else {
            textView6.setText(str8);
            textView6.setOnClickListener(new AItemClickListener(fieldCallback));
        }
        builder.setView(inflate);
        builder.setTitle(null);
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Instance method, unlike the layout builders, because both listeners receive this factory
     * along with the callback. It returns a titleless, non-cancelable spinner whose single
     * negative button shows buttonText.
     */
    public final ProgressDialog createProgressDialog(PrinterConnectActivity printerConnectActivity, String message,
                                                     String buttonText, SingleActionCallback singleActionCallback) {
        ProgressDialog progressDialog = new ProgressDialog(printerConnectActivity);
        progressDialog.setTitle(null);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonText,
                new ConfirmOnClickListener(this, singleActionCallback));
        progressDialog.setOnDismissListener(new ReleaseOnDismissListener(this, singleActionCallback));
        return progressDialog;
    }

    /**
     * Builds layout_dialog_check with up to seven labelled checkboxes. array supplies the labels
     * in order, arrayList the indices to pre-check, str2 an optional description, and str3 and
     * str4 the source and OK button labels. It overwrites checkBoxes, so the query methods below
     * then apply to this dialog.
     */
    public final AlertDialog createCheckboxDialog(PrinterConnectActivity printerConnectActivity, String str,
                                                     ArrayList array, ArrayList arrayList,
                                                     String str2, String str3, String str4,
                                                     TwoButtonCallback twoButtonCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(printerConnectActivity);
        View inflate = ((LayoutInflater) printerConnectActivity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_dialog_check, null);
        TextView textView = (TextView) inflate.findViewById(R.id.txt_msg);
        if (str == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(str);
        }
        ((ImageView) inflate.findViewById(R.id.img_guide)).setVisibility(View.GONE);
        TextView textView2 = (TextView) inflate.findViewById(R.id.btn_source);
        if (str3 == null) {
            textView2.setVisibility(View.GONE);
            textView2.setEnabled(false);
        } else {
            // The source button starts disabled even when it has a label; the loop below enables
            // it only when some pre-checked index is present.
            textView2.setEnabled(false);
            textView2.setText(str3);
            textView2.setOnClickListener(new ChoiceClickListener(twoButtonCallback));
        }
        TextView textView3 = (TextView) inflate.findViewById(R.id.btn_ok);
        if (str4 == null) {
            textView3.setVisibility(View.GONE);
            textView3.setEnabled(false);
        } else {
            textView3.setText(str4);
            textView3.setOnClickListener(new ActionClickListener(twoButtonCallback));
        }
        this.checkBoxes = new ArrayList<>();
        this.checkBoxes.add((CheckBox) inflate.findViewById(R.id.check1));
        this.checkBoxes.add((CheckBox) inflate.findViewById(R.id.check2));
        this.checkBoxes.add((CheckBox) inflate.findViewById(R.id.check3));
        this.checkBoxes.add((CheckBox) inflate.findViewById(R.id.check4));
        this.checkBoxes.add((CheckBox) inflate.findViewById(R.id.check5));
        this.checkBoxes.add((CheckBox) inflate.findViewById(R.id.check6));
        this.checkBoxes.add((CheckBox) inflate.findViewById(R.id.check7));
        // The layout holds exactly seven boxes, so more than seven labels throw
        // IllegalArgumentException before any box text is set.
        if (this.checkBoxes.size() < array.size()) {
            throw new IllegalArgumentException("over the checkbox num");
        }
        for (int i = 0; i < array.size(); i++) {
            this.checkBoxes.get(i).setText((CharSequence) array.get(i));
            // contains(i) autoboxes i to Integer, so arrayList must hold Integer indices. Example:
            // labels [a, b, c] with arrayList [1] check only box 1 and enable the source button; a
            // null arrayList leaves every box unchecked.
            if (arrayList == null || !arrayList.contains(i)) {
                this.checkBoxes.get(i).setChecked(false);
            } else {
                this.checkBoxes.get(i).setChecked(true);
                textView2.setEnabled(true);
            }
            // Each used box gets a CheckBoxEnabler tied to this factory and the source button,
            // listening for later check changes.
            this.checkBoxes.get(i).setOnCheckedChangeListener(new CheckBoxEnabler(this, textView2));
        }
        // Boxes past the last label are unchecked, disabled and set to GONE; allChecked relies on
        // these GONE boxes coming after the used ones.
        for (int size = array.size(); size < this.checkBoxes.size(); size++) {
            this.checkBoxes.get(size).setChecked(false);
            this.checkBoxes.get(size).setEnabled(false);
            this.checkBoxes.get(size).setVisibility(View.GONE);
        }

        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.layout_toggle);
        TextView textView4 = (TextView) inflate.findViewById(R.id.txt_description);
        // A null description hides the whole layout_toggle row, not just the text.
        if (str2 == null) {
            linearLayout.setVisibility(View.GONE);
        } else {
            textView4.setText(str2);
        }
        builder.setView(inflate);
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Returns the indices of the checked boxes across all seven, for example [0, 2] when boxes 0
     * and 2 are ticked; hidden boxes were unchecked at build time. Before any checkbox dialog is
     * built it returns null, not an empty list.
     */
    public final ArrayList<Integer> getCheckedIndices() {
        if (this.checkBoxes == null) {
            return null;
        }
        ArrayList<Integer> newArrayList = new ArrayList<>();
        for (int i = 0; i < this.checkBoxes.size(); i++) {
            if (this.checkBoxes.get(i).isChecked()) {
                newArrayList.add(i);
            }
        }
        return newArrayList;
    }

    /**
     * True when every shown box is checked, and false before any checkbox dialog exists. With no
     * labels at all, box 0 is GONE, so the result is true.
     */
    public final boolean allChecked() {
        if (this.checkBoxes == null) {
            return false;
        }
        for (int i = 0; i < this.checkBoxes.size(); i++) {
            // Hidden boxes only follow the used ones, so every used box has been checked.
            if (this.checkBoxes.get(i).getVisibility() == View.GONE) {
                return true;
            }
            if (!this.checkBoxes.get(i).isChecked()) {
                return false;
            }
        }
        return true;
    }
}
