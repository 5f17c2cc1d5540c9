/*
 * A four-question survey screen: it shows the questions as radio groups, shows the chosen answers
 * for confirmation, and reports actions to analytics and the action log. Question and choice texts
 * come from one string array resource, split by fixed offsets. A presenter makes the flow
 * decisions and calls back into this activity through the view methods. The activity and the
 * presenter both see the `answers` array of selected choice indexes. The presenter is kept in
 * `PresenterRegistry` under an id saved in the instance state, so it outlives configuration
 * changes. A ViewPager switches between the question page and the confirmation page.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import analytics.AnalyticsTracker;
import printer.Printer;
import app.dialog.AlertDialogBuilder;
import dialogs.ProgressDialogBuilder;
import actionlog.ActionLogger;
import tracking.AnalyticsEvent;
import tracking.ScreenTracker;
import printerinfo.PrinterInfoLoader;
import presenterbase.CloudPresenterBase;
import questionnaire.QuestionnairePresenter;
import questionnaire.QuestionnaireView;
import app.dialogbase.BaseDialogFragment;
import registry.PresenterRegistry;
import presenterimpl.QuestionnairePresenterImpl;

/**
 * Every question, choice and answer array is indexed by question number 0 to 3, so the four
 * listeners, the four radio groups and the four choice arrays must stay in the same order.
 */
public class QuestionnaireActivity extends BaseActivity implements QuestionnaireView{
    /**
     * The registry key for the presenter. It is the class name plus a random UUID, and it is
     * restored from the saved state on recreation.
     */
    public String   presenterId;
    public QuestionnairePresenter presenter;

    public String[] questionTexts; //結果OUTPUT用
    /**
     * The first four entries of the string array resource, in question order.
     */
    public String[] questionLabels;

    public String[]   choices1;
    public String[]   choices2;
    public String[]   choices3;
    public String[]   choices4;

    /**
     * Each inner array is assigned to its `choicesN` field while the instance is initialised, so
     * both names point at the same array. The sizes 4, 5, 4 and 3 set how many entries `onCreate`
     * reads from the resource for each question.
     */
    public String[][] choiceGroups = {
            choices1 = new String[4],
            choices2 = new String[5],
            choices3 = new String[4],
            choices4 = new String[3]
    };

    public List<String[]> allChoices = new ArrayList<>(); //結果OUTPUT用

    /**
     * The selected choice index per question. A value is a radio button id, which equals its
     * position in that question's choice array.
     */
    public int[] answers;

    public ViewPager questionPager;

    /**
     * Radio button ids are choice indexes, so `v.getId()` is stored directly as question 0's
     * answer and passed to the presenter with the question number.
     */
    public final View.OnClickListener answerListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            answers[0] = v.getId();
            presenter.onAnswerSelected(0, v.getId());
        }
    };

    public final View.OnClickListener answerListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            answers[1] = v.getId();
            presenter.onAnswerSelected(1, v.getId());
        }
    };

    public final View.OnClickListener answerListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            answers[2] = v.getId();
            presenter.onAnswerSelected(2, v.getId());
        }
    };

    public final View.OnClickListener answerListener4 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            answers[3] = v.getId();
            presenter.onAnswerSelected(3, v.getId());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The resource must hold at least 20 entries: labels at 0–3, then choices at 4–7, 8–12,
        // 13–16 and 17–19.
        questionLabels=new String[4];
        questionTexts=new String[4];
        //arrays.xmlからストリングアレイ読み出し
        String[] strqlist = getResources().getStringArray(R.array.list_questionnaire);

        for(int i=0; i<questionLabels.length; i++){
            questionLabels[i]=strqlist[i];
        }
        for(int i=0; i<choices1.length; i++){
            // The offsets follow from the sizes: 4 labels, then 4 + 4 = 8, 8 + 5 = 13 and 13 + 4 =
            // 17. Changing the size of any choice array means changing every later offset.
            choices1[i]=strqlist[i+4];
        }
        for(int i=0; i<choices2.length; i++){
            choices2[i]=strqlist[i+8];
        }
        for(int i=0; i<choices3.length; i++){
            choices3[i]=strqlist[i+13];
        }
        for(int i=0; i<choices4.length; i++){
            choices4[i]=strqlist[i+17];
        }

        // The layout must be set before `findViewById` is used below.
        setContentView(R.layout.activity_questionnaire);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n160_1_questionnaire_title);
        setSupportActionBar(toolbar);

        //結果OUTPUT用
        for (int i = 0; i < questionLabels.length; i++) {
            questionTexts[i] = questionLabels[i];
        }

        // The order here defines which choice list `allChoices.get(i)` returns for question `i`.
        allChoices.add(choices1);
        allChoices.add(choices2);
        allChoices.add(choices3);
        allChoices.add(choices4);

        // A null state means a first launch, so a fresh presenter and default answers are created.
        // Otherwise the id and the answers come back from the bundle written in
        // `onSaveInstanceState`.
        if (savedInstanceState == null) {
            presenter = new QuestionnairePresenterImpl(presenterDependency);

            // The presenter is kept in the registry under this id so it survives recreation
            String presenterId = QuestionnaireActivity.class.getName();
            // The UUID suffix keeps two live instances of this screen from sharing one registry
            // entry.
            presenterId += UUID.randomUUID();

            this.presenterId = presenterId;

            PresenterRegistry.instance.presenters.put(presenterId, presenter);

            answers = new int[choiceGroups.length];
            for (int i = 0; i < choiceGroups.length; i++) {
                // Each question defaults to its last choice. With sizes 4, 5, 4 and 3 the defaults
                // are {3, 4, 3, 2}.
                answers[i] = allChoices.get(i).length - 1;
            }
        } else{

            String presenterId = savedInstanceState.getString(QuestionnaireActivity.class.getName());
            this.presenterId = presenterId;
            CloudPresenterBase presenterBase = PresenterRegistry.instance.get(presenterId);
            // If the registry has no presenter of this type under the saved id, a new one is
            // created and registered under the same id. That keeps `onDestroy` removing the right
            // key.
            if (presenterBase instanceof QuestionnairePresenter) {
                presenter = (QuestionnairePresenter) presenterBase;
            } else {
                presenter = new QuestionnairePresenterImpl(presenterDependency);
                PresenterRegistry.instance.presenters.put(presenterId, presenter);
            }

            answers = savedInstanceState.getIntArray(QuestionnaireActivity.class.getName() + ".answers");
        }

        // The presenter gets the answers before `attachView`, on both the new and the restored
        // path.
        presenter.setAnswers(answers);

        questionPager = (ViewPager) findViewById(R.id.questionnaire_pager);
        // With only two pages, a limit of 1 keeps the other page alive while either page is shown.
        questionPager.setOffscreenPageLimit(1);
        questionPager.setAdapter(new QuestionPagerAdapter());

        findViewById(R.id.questionnaire_intro_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onIntroNext();
            }
        });

        findViewById(R.id.questionnaire_intro_exit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Printer printer = new PrinterInfoLoader(MyApplication.getAppContext()).getPrinter();
                // Choosing exit logs a rejection and a "not_answer" analytics event before the
                // presenter decides what happens next.
                ActionLogger.logAction(printer, AnalyticsEvent.getCurrent(), "QuestionnaireReject", 1);
                logAnswer(QuestionnaireActivity.this, printer, "not_answer");

                presenter.onExitRequested();
            }
        });

        // Attached last, so any view call the presenter makes on attach finds the listeners, the
        // pager and the texts already set up.
        presenter.attachView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenTracker.setCurrentScreen("Survey");
        AnalyticsTracker.trackScreen("Survey");
        // This runs on every resume, so returning to the screen or recreating it logs another
        // "ShowQuestionnaire" action.
        Printer printer = new PrinterInfoLoader(MyApplication.getAppContext()).getPrinter();
        ActionLogger.logAction(printer, AnalyticsEvent.getCurrent(), "ShowQuestionnaire", 1);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        presenter.detachView();

        // On a configuration change the presenter stays registered for the next instance to pick
        // up. It is removed only when the activity is really finishing.
        if (isFinishing()) {
            PresenterRegistry.instance.presenters.remove(presenterId);
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(QuestionnaireActivity.class.getName(), presenterId);
        // Both keys must match the ones read back in `onCreate`.
        outState.putIntArray(QuestionnaireActivity.class.getName() + ".answers", answers);
    }

    @Override
    public void onBackPressed() {
        // `super` is not called, so the back key does not close the screen by itself; only the
        // presenter's response does.
        presenter.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu.
        return false;
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showQuestions() {
        questionPager.setCurrentItem(0);

        String questionLabel = questionTexts[0];
        ((TextView) findViewById(R.id.questionnaire_question1_text))
                .setText(questionLabel);

        RadioGroup radioGroup1 = (RadioGroup) findViewById(R.id.questionnaire_answer1_group);
        // Clearing the group first makes repeated calls rebuild the buttons instead of appending
        // duplicates.
        radioGroup1.removeAllViews();
        // This local named `answers` holds choice labels and hides the field. That is why the
        // selected indexes are read as `this.answers`.
        String[] answers = allChoices.get(0);
        for (int i = 0; i < answers.length; i++) {

            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(answers[i]);
            // Ids 0..n-1 repeat in each of the four groups. The listener relies on the id being
            // the choice index.
            radioButton.setId(i);
            radioButton.setChecked(i == this.answers[0]);
            // Because the same ids repeat across groups, saving view state is turned off. The
            // checked state comes only from the `answers` array.
            radioButton.setSaveEnabled(false);
            radioButton.setOnClickListener(answerListener1);

            radioGroup1.addView(radioButton);
        }

        questionLabel = questionTexts[1];
        ((TextView) findViewById(R.id.questionnaire_question2_text))
                .setText(questionLabel);

        RadioGroup radioGroup2 = (RadioGroup) findViewById(R.id.questionnaire_answer2_group);
        radioGroup2.removeAllViews();
        answers = allChoices.get(1);
        for (int i = 0; i < answers.length; i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(answers[i]);
            radioButton.setId(i);
            radioButton.setChecked(i == this.answers[1]);
            radioButton.setSaveEnabled(false);
            radioButton.setOnClickListener(answerListener2);

            radioGroup2.addView(radioButton);
        }

        questionLabel = questionTexts[2];
        ((TextView) findViewById(R.id.questionnaire_question3_text))
                .setText(questionLabel);

        RadioGroup radioGroup3 = (RadioGroup) findViewById(R.id.questionnaire_answer3_group);
        radioGroup3.removeAllViews();
        answers = allChoices.get(2);
        for (int i = 0; i < answers.length; i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(answers[i]);
            radioButton.setId(i);
            radioButton.setChecked(i == this.answers[2]);
            radioButton.setSaveEnabled(false);
            radioButton.setOnClickListener(answerListener3);

            radioGroup3.addView(radioButton);
        }

        questionLabel = questionTexts[3];
        ((TextView) findViewById(R.id.questionnaire_question4_text))
                .setText(questionLabel);

        RadioGroup radioGroup4 = (RadioGroup) findViewById(R.id.questionnaire_answer4_group);
        radioGroup4.removeAllViews();
        answers = allChoices.get(3);
        for (int i = 0; i < answers.length; i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(answers[i]);
            radioButton.setId(i);
            radioButton.setChecked(i == this.answers[3]);
            radioButton.setSaveEnabled(false);
            radioButton.setOnClickListener(answerListener4);

            radioGroup4.addView(radioButton);
        }
    }

    @Override
    public void showConfirmation(int[] answers) {
        // Page 1 is the confirmation view supplied by `QuestionPagerAdapter`.
        questionPager.setCurrentItem(1);

        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < questionTexts.length; i++) {
            answer.append(questionTexts[i]);
            answer.append("\n");

            // Each block is the question text, a newline, the chosen label and a blank line. With
            // the default answers {3, 4, 3, 2}, each block shows the last choice of its question.
            answer.append(allChoices.get(i)[answers[i]]);
            answer.append("\n\n");
        }

        ((TextView) findViewById(R.id.questionnaire_confirmation_answer_text))
                .setText(answer.toString());

        ScreenTracker.setCurrentScreen("ConfirmSurveyAnswer");
        AnalyticsTracker.trackScreen("ConfirmSurveyAnswer");

        // The send listener is set again each time the confirmation is shown, replacing the
        // previous one.
        findViewById(R.id.questionnaire_confirmation_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Printer printer = new PrinterInfoLoader(MyApplication.getAppContext()).getPrinter();
                ActionLogger.logAction(printer, AnalyticsEvent.getCurrent(), "QuestionnaireSend", 1);
                logAnswer(QuestionnaireActivity.this, printer, "send");
                presenter.onSendRequested();
            }
        });

    }

    /**
     * Logs a "questionnaire_answer" event with the printer's model name and the selection. Callers
     * pass "send" or "not_answer".
     */
    public static void logAnswer(QuestionnaireActivity instance, Printer printer, String selection) {
        Bundle bundle = new Bundle();
        bundle.putString("printer_name", printer.getModelName());
        bundle.putString("selection", selection);

        AnalyticsTracker.logEvent("questionnaire_answer", bundle);
    }

    @Override
    public void showWaitDialog() {
        new WaitDialogFragment().show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void showSendingDialog() {
        new SendingDialogFragment().show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public boolean showThanks() {
        // `show` can throw `IllegalStateException`; false tells the presenter the thanks dialog
        // was not shown.
        try {
            dismissDialog();
            new ThanksDialogFragment().show(getSupportFragmentManager(), "dialog");
            return true;
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    /**
     * The wait, sending and thanks dialogs all use the tag "dialog", so this finds whichever of
     * them is current. It returns true when no dialog is shown, and false only when dismissing
     * throws.
     */
    @Override
    public boolean dismissDialog() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("dialog");
        if (f instanceof DialogFragment) {
            try {
                ((DialogFragment) f).dismiss();
            } catch (IllegalStateException ignored) {
                return false;
            }
        }

        return true;
    }

    /**
     * A progress dialog with the wait message. It is shown under the shared "dialog" tag by
     * `showWaitDialog`.
     */
    public static class WaitDialogFragment extends BaseDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            ProgressDialog builder = new ProgressDialogBuilder(getActivity());
            builder.setMessage(getString(R.string.n13_4_msg_wait));
            return builder;
        }
    }

    /**
     * A progress dialog with the sending message, shown by `showSendingDialog`.
     */
    public static class SendingDialogFragment extends BaseDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            ProgressDialog builder = new ProgressDialogBuilder(getActivity());
            builder.setMessage(getString(R.string.n160_7_questionnaire_sending));
            return builder;
        }
    }

    /**
     * Records the thanks screen when the dialog is built and closes the activity when OK is
     * pressed.
     */
    public static class ThanksDialogFragment extends BaseDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ScreenTracker.setCurrentScreen("ThanksForSurvey");
            AnalyticsTracker.trackScreen("ThanksForSurvey");

            return new AlertDialogBuilder(getActivity())
                    .setMessage(R.string.n160_8_questionnaire_completed)
                    .setPositiveButton(R.string.n7_18_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Finishing here makes `onDestroy` see `isFinishing()` and
                                    // drop the presenter from the registry.
                                    getActivity().finish();
                                }
                            })
                    .create();
        }
    }

    /**
     * The pages are not inflated here: both are views that already exist in the activity layout,
     * looked up by id.
     */
    public class QuestionPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count must match the cases in `instantiateItem`; any other position throws.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check works because `instantiateItem` returns the page view itself as
            // the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            switch (position) {
                case 0:
                    return findViewById(R.id.questionnaire_question);
                case 1:
                    return findViewById(R.id.questionnaire_confirmation);
                default:
                    throw new IllegalArgumentException();
            }
        }

        /**
         * Nothing is removed, because the pages belong to the layout and are reused when the pager
         * shows them again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
