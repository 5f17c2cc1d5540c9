/*
 * Shows a four-question survey on two ViewPager pages, a question page and a confirm page, and
 * sends or rejects it through a QuestionnaireScreen presenter. onCreate loads question and option
 * texts from one string array, restores or creates the presenter and the selected answers, and
 * attaches itself as the presenter's StateView. The presenter then drives the screen by calling
 * back showStateEmpty to draw the questions, setStateIds to show the confirm page, and the dialog
 * methods. The presenter is kept in ResultCache under a session key so it survives recreation,
 * while the answers travel in the saved instance state.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.UUID;

import app.dialog.AlertDialogBuilder;
import app.widget.AlertDialogHelper;
import app.analytics.AnalyticsLogger;
import app.printer.ui.ResultCache;
import app.compose.util.ComposeUtil;
import app.printer.select2.NonCancelableDialogFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import printer.Printer;
import base.PresenterBase;
import app.printer.select3.QuestionnairePresenter;
import app.printer.notify.PrinterSettings;
import app.view.QuestionnaireScreen;
import app.view.StateView;

/**
 * Activity for the questionnaire screen.
 */
public class QuestionnaireActivity extends PrinterConnectActivity implements StateView {

    /** State presenter */
    public QuestionnaireScreen presenter;
    /** View pager */
    public ViewPager pager;
    /** Question string array */
    public final String[] questionStrings = new String[4];
    /** Options of the 1st question */
    public final String[] options1 = new String[4];
    /** Options of the 2nd question */
    public final String[] options2 = new String[5];
    /** Options of the 3rd question */
    public final String[] options3 = new String[4];
    /** Options of the 4th question */
    public final String[] options4 = new String[3];
    /** Option string list */
    public final String[][] optionGroups = {options1, options2, options3, options4};
    /** Selected value */
    public int[] selectedAnswers;
    /** Session key */
    public String sessionKey;
    /** Choice listener for question 1 (option 1). */
    public final View.OnClickListener choiceListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Radio button ids are set to the option's index in showStateEmpty, so view.getId() is
            // the chosen option index for question 1. It is kept locally for redrawing and also
            // handed to the presenter.
            selectedAnswers[0] = view.getId();

            presenter.setAnswer(0, view.getId());
        }
    };

    /** Choice listener for question 2 (option 2). */
    public final View.OnClickListener choiceListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same as question 1, for answer slot 1.
            selectedAnswers[1] = view.getId();

            presenter.setAnswer(1, view.getId());
        }
    };

    /** Choice listener for question 3 (option 3). */
    public final View.OnClickListener choiceListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same as question 1, for answer slot 2.
            selectedAnswers[2] = view.getId();

            presenter.setAnswer(2, view.getId());
        }
    };

    /** Choice listener for question 4 (option 4). */
    public final View.OnClickListener choiceListener4 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same as question 1, for answer slot 3.
            selectedAnswers[3] = view.getId();

            presenter.setAnswer(3, view.getId());
        }
    };

    /** Question text array */
    public final String[] questionTexts = new String[4];

    /** Questionnaire option lists. */
    public final ArrayList<String[]> optionLists = new ArrayList<>();

    public final static int NO_SELECTION = 0;

    /**
     * Page adapter
     */
    public final class QuestionPagerAdapter extends PagerAdapter {

        /**
         * Get count.
         *
         * @return Count
         */
        public int getCount() {
            return 2; // two pages in all
        }

        /**
         * Instantiate item.
         *
         * @param viewGroup View group
         * @param position Position
         * @return View of the page
         */
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            // Pages are not inflated here: both containers already exist in the activity layout
            // and are returned as they are. This is why isViewFromObject can compare by identity.
            AppCompatActivity act = QuestionnaireActivity.this;
            switch (position) {
                case 0:
                    return act.findViewById(R.id.question_container);
                case 1:
                    return act.findViewById(R.id.confirm_container);
                default:
                    // getCount is 2, so the pager only asks for positions 0 and 1.
                    throw new IllegalArgumentException();
            }
        }

        /**
         * Nothing is removed, because the pages belong to the activity layout and must stay in
         * place to be shown again.
         */
        public void destroyItem(ViewGroup viewGroup, int i, Object o) {
            // empty
        }

        /**
         * Is view from Object.
         *
         * @param view View
         * @param o Object
         * @return View exists -> true, None -> false
         */
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * A dialog to notify "not answered"
     */
    public static class NotAnsweredDialog extends NonCancelableDialogFragment {

        /**
         * Create dialog.
         *
         * @param savedInstanceState Saved instance
         * @return Dialog
         */
        @Override
        @NonNull
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Only a message is set; it is shown by showStateLoading under the tag "dialog" and
            // closed by isStateReady, which dismisses whatever fragment holds that tag.
            AlertDialog alert = new AlertDialogHelper(getActivity());
            alert.setMessage(getString(R.string.msg_questionnaire_not_answered));
            return alert;
        }
    }

    /**
     * A dialog to notify "confirm to send"
     */
    public static class SendConfirmDialog extends NonCancelableDialogFragment {

        /**
         * Create Dialog
         *
         * @param savedInstanceState SavedInstanceState
         * @return Dialog
         */
        @Override
        @NonNull
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Shown by hideState; it shares the tag "dialog", so isStateReady can dismiss it
            // before the thanks dialog appears.
            AlertDialog alert = new AlertDialogHelper(getActivity());
            alert.setMessage(getString(R.string.msg_questionnaire_sending));
            return alert;
        }
    }

    /**
     * A dialog to notify "thanks"
     */
    public static class ThanksDialog extends NonCancelableDialogFragment {

        /**
         * Create Dialog
         *
         * @param savedInstanceState SavedInstanceState
         * @return Dialog
         */
        @Override
        @NonNull
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Logged each time the dialog is created, which includes recreation of the fragment
            // after a configuration change.
            AnalyticsLogger.logScreenView("ThanksForSurvey");
            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.msg_thanks_answer)
                    .setPositiveButton(R.string.str_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Pressing OK closes the questionnaire activity itself, not just the
                            // dialog.
                            getActivity().finish();
                        }
                    })
                    .create();
        }
    }

    /**
     * Initialize.
     * @param savedInstanceState Instance state
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read strings
        String[] res = getResources().getStringArray(R.array.arr_questionnaire);

        // set strings
        for (int i = 0; i < questionStrings.length; i++) {
            // The array holds 4 questions at 0-3, then option groups at 4-7, 8-12, 13-16 and
            // 17-19, so it needs at least 20 entries. The start offsets must change together with
            // the option array sizes.
            questionStrings[i] = res[i];
        }
        for (int i = 0; i < options1.length; i++) {
            options1[i] = res[4 + i];
        }

        for (int i = 0; i < options2.length; i++) {
            options2[i] = res[8 + i];
        }

        for (int i = 0; i < options3.length; i++) {
            options3[i] = res[13 + i];
        }

        for (int i = 0; i < options4.length; i++) {
            options4[i] = res[17 + i];
        }

        setContentView(R.layout.layout_questionnaire);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.str_setting_questionnaire);
        setSupportActionBar(toolbar);

        // initialize text strings
        for (int n = 0; n < questionStrings.length; n++) {
            questionTexts[n] = questionStrings[n];
        }

        // add questionnaire option lists.
        optionLists.add(options1);
        optionLists.add(options2);
        optionLists.add(options3);
        optionLists.add(options4);

        // presenter
        if (savedInstanceState == null) {
            // On a fresh start, a new presenter is cached under the class name plus a random UUID,
            // so separate instances of this screen do not share one presenter.
            presenter = new QuestionnairePresenter(printerRepository);
            sessionKey = this.getClass().getCanonicalName() + UUID.randomUUID().toString();
            ResultCache.instance.putEntry(sessionKey, presenter);

            // create and initialize last selections
            selectedAnswers = new int[optionGroups.length];
            for (int n = 0; n < optionGroups.length; n++) {
                // Each answer starts at the last option of its question: 3, 4, 3 and 2 for the
                // four groups.
                selectedAnswers[n] = optionLists.get(n).length - 1;
            }

        } else {
            // If the cache no longer holds a QuestionnaireScreen under the saved key, a fresh presenter
            // is made. The selections are still restored from the bundle.
            sessionKey = savedInstanceState.getString(this.getClass().getCanonicalName());
            PresenterBase savedPresenter = ResultCache.instance.getEntry(sessionKey);
            if (savedPresenter instanceof QuestionnaireScreen) {
                presenter = (QuestionnaireScreen) savedPresenter;
            } else {
                presenter = new QuestionnairePresenter(printerRepository);
            }
            // Reads the array written by onSaveInstanceState under the same key.
            selectedAnswers = savedInstanceState.getIntArray(this.getClass().getCanonicalName() + ".selections");
        }

        // set initials
        presenter.setAnswers(selectedAnswers);

        // pager
        pager = (ViewPager) findViewById(R.id.pager);
        // A limit of 1 keeps the other of the two pages attached while either one is shown.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new QuestionPagerAdapter());

        // set listeners
        // '次へ'button
        findViewById(R.id.go_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is not changed here; the switch happens only when the presenter calls
                // back, for example through setStateIds.
                presenter.showConfirmPage();
            }
        });

        // 回答しない' button
        findViewById(R.id.out_of_answer_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reject is reported and logged with the selected printer's model name before
                // the presenter is told, whose handling may end in onState finishing the screen.
                Printer printer = printerRepository.getSelectedPrinter();

                PrinterSettings printerSettings = PrinterSettings.getInstance();

                ComposeUtil.submitWithStatus(printer, printerSettings, "QuestionnaireReject", 1);

                Bundle bundle = new Bundle();
                bundle.putString("printer_name", printer.getModelName());
                bundle.putString("selection", "not_answer");
                AnalyticsLogger.logEvent("questionnaire_answer", bundle);
                presenter.onRejectClicked();
            }
        });

        // Attached last, after the pager and listeners exist, so any callback the presenter makes
        // from attachView finds the views ready.
        presenter.attachView(this);
    }

    @Override
    public final void onStop() {
        presenter.getClass();
        super.onStop();
    }

    @Override
    public final void onBackPressed() {
        // Back is handed to the presenter and super is not called, so the system back action does
        // not finish the activity here.
        presenter.showFirstPage();
    }

    /**
     * Create option menu.
     *
     * @param menu Menu
     * @return Result(in this case, it is always false)
     */
    public final boolean onCreateOptionsMenu(Menu menu) {
        // not displayed
        return false;
    }

    /**
     * Resume process.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // Each resume logs the Survey screen view and submits a ShowQuestionnaire status, so
        // coming back from the background counts again.
        AnalyticsLogger.logScreenView("Survey");

        Printer printer = printerRepository.getSelectedPrinter();

        PrinterSettings printerSettings = PrinterSettings.getInstance();

        ComposeUtil.submitWithStatus(printer, printerSettings, "ShowQuestionnaire", 1);
        this.presenter.getClass();
    }

    /**
     * Save instance.
     *
     * @param savedInstanceState Saved instance
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read in onCreate; only the presenter's cache key goes
        // into the bundle, not the presenter.
        savedInstanceState.putString(this.getClass().getCanonicalName(), sessionKey);
        savedInstanceState.putIntArray(this.getClass().getCanonicalName() + ".selections", selectedAnswers);
    }

    /**
     * Clean up on destroy.
     */
    @Override
    public final void onDestroy() {
        // The view is detached on every destroy, but the cache entry is removed only when
        // finishing. On a configuration change it stays, so the recreated activity can find the
        // presenter by sessionKey.
        presenter.detachView();
        if (isFinishing()) {
            ResultCache.instance.removeEntry(sessionKey);
        }
        super.onDestroy();
    }

    @Override
    public final void setStateIds(int[] ids) {
        // goto confirm page
        pager.setCurrentItem(1);

        // show answers
        StringBuilder sb = new StringBuilder();
        // Each answer index selects the text from its question's option list. For ids {0, 2, 1,
        // 0}, the second block is questionTexts[1] followed by options2[2]. Each ids[n] must be
        // below that question's option count.
        for (int n = 0; n < questionTexts.length; n++) {
            sb.append(questionTexts[n]).append("\n");
            sb.append(optionLists.get(n)[ids[n]]).append("\n\n");
        }

        ((TextView)findViewById(R.id.confirm_text)).setText(sb.toString());

        AnalyticsLogger.logScreenView("ConfirmSurveyAnswer");

        // The send listener is set again each time the confirm page is shown, replacing the
        // earlier one.
        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Printer printer = printerRepository.getSelectedPrinter();

                PrinterSettings printerSettings = PrinterSettings.getInstance();

                ComposeUtil.submitWithStatus(printer, printerSettings, "QuestionnaireSend", 1);

                Bundle bundle = new Bundle();
                bundle.putString("printer_name", printer.getModelName());
                bundle.putString("selection", "send");
                AnalyticsLogger.logEvent("questionnaire_answer", bundle);
                presenter.onSendClicked();
            }
        });
    }

    @Override
    public final void hideState() {
        // Shows the sending dialog under the shared tag "dialog", which isStateReady relies on to
        // find the dialog to dismiss.
        new SendConfirmDialog().show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public final void showStateEmpty() {

        // set question 1 and options of the question 1
        pager.setCurrentItem(0);

        String head = questionTexts[0];
        ((TextView)findViewById(R.id.question1_text)).setText(head);

        RadioGroup choiceGroup = (RadioGroup) findViewById(R.id.choice_group_1);
        // Existing buttons are removed first so that redrawing the page does not add duplicates.
        choiceGroup.removeAllViews();

        String[] options = (String[]) optionLists.get(0);
        for (int i = 0; i < options.length; i++) {
            RadioButton choiceButton = new RadioButton(this);
            choiceButton.setText(options[i]);
            // The id is the option index, which the choice listener reads back as the answer; the
            // same ids repeat in all four groups.
            choiceButton.setId(i);
            choiceButton.setChecked(i == selectedAnswers[0]);
            // Framework state saving is off, so the checked button comes only from
            // selectedAnswers, and the ids repeated across groups don't clash on restore.
            choiceButton.setSaveEnabled(false);
            choiceButton.setOnClickListener(choiceListener1);
            choiceGroup.addView(choiceButton);
        }

        // set question 2 and options of the question 2
        String head2 = questionTexts[1];
        ((TextView)findViewById(R.id.question2_text)).setText(head2);

        // Groups 2 to 4 repeat the same build with their own answer slot and listener.
        choiceGroup = (RadioGroup) findViewById(R.id.choice_group_2);
        choiceGroup.removeAllViews();

        options = (String[]) optionLists.get(1);
        for (int i = 0; i < options.length; i++) {
            RadioButton choiceButton = new RadioButton(this);
            choiceButton.setText(options[i]);
            choiceButton.setId(i);
            choiceButton.setChecked(i == selectedAnswers[1]);
            choiceButton.setSaveEnabled(false);
            choiceButton.setOnClickListener(choiceListener2);
            choiceGroup.addView(choiceButton);
        }

        // set question 3 and options of the question 3
        String head3 = questionTexts[2];
        ((TextView)findViewById(R.id.question3_text)).setText(head3);

        choiceGroup = (RadioGroup) findViewById(R.id.choice_group_3);
        choiceGroup.removeAllViews();

        options = (String[]) optionLists.get(2);
        for (int i = 0; i < options.length; i++) {
            RadioButton choiceButton = new RadioButton(this);
            choiceButton.setText(options[i]);
            choiceButton.setId(i);
            choiceButton.setChecked(i == selectedAnswers[2]);
            choiceButton.setSaveEnabled(false);
            choiceButton.setOnClickListener(choiceListener3);
            choiceGroup.addView(choiceButton);
        }

        // set question 4 and options of the question 4
        String head4 = questionTexts[3];
        ((TextView)findViewById(R.id.question4_text)).setText(head4);

        choiceGroup = (RadioGroup) findViewById(R.id.choice_group_4);
        choiceGroup.removeAllViews();

        options = (String[]) optionLists.get(3);
        for (int i = 0; i < options.length; i++) {
            RadioButton choiceButton = new RadioButton(this);
            choiceButton.setText(options[i]);
            choiceButton.setId(i);
            choiceButton.setChecked(i == selectedAnswers[3]);
            choiceButton.setSaveEnabled(false);
            choiceButton.setOnClickListener(choiceListener4);
            choiceGroup.addView(choiceButton);
        }
    }

    @Override
    public final void showStateLoading() {
        // Shows the not-answered message under the shared "dialog" tag.
        new NotAnsweredDialog().show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public final boolean isStateActive() {
        try {
            // Any dialog under the tag is closed first. Only an IllegalStateException from showing
            // the thanks dialog, such as after state has been saved, makes this return false.
            isStateReady();
            new ThanksDialog().show(getSupportFragmentManager(), "dialog");
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public final boolean isStateReady() {
        // Finds the dialog last shown under the shared tag; when there is none, nothing needs
        // closing and the result is true.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
        if (fragment instanceof DialogFragment) {
            try {
                ((DialogFragment) fragment).dismiss();
                return true;
            } catch (IllegalStateException e) {
                // dismiss throws IllegalStateException once the fragment state has been saved;
                // that case reports false instead of crashing.
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Closes the screen once the questionnaire has been turned down.
     */
    @Override
    public final void onState() {
        // Because isFinishing is then true, onDestroy also removes the cached presenter.
        finish();
    }
}
