/*
 * Presenter for a four-question printer questionnaire shown on a StateView. Answers are kept in an
 * int array. state records the page: 0 is set by showFirstPage and 1 by showConfirmPage, and
 * attachView replays that page. Sending starts a QuestionnaireSendThread and rejecting starts a
 * QuestionnaireRejectThread. Their callbacks update the selected printer's questionnaire result
 * and reject flag, then call registrar.connect(printer). Any state other than 0 or 1 makes
 * attachView and showFirstPage throw IllegalStateException.
 */
package app.printer.select3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.TaskContext;
import app.printer.notify.PliManager;
import printer.registration.PrinterRegistrar;
import app.questionnaire.QuestionnaireRejectThread;
import app.questionnaire.QuestionnaireSendThread;
import app.questionnaire.ResultCallback;
import app.questionnaire.SendCallback;
import app.view.QuestionnaireScreen;
import app.view.StateView;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

import java.util.Arrays;

/**
 * Presenter of the printer questionnaire with four answers.
 */
public final class QuestionnairePresenter extends QuestionnaireScreen {

    public final PrinterRegistrar registrar;
    public final PrinterDevice printer;
    /**
     * Slot i holds the answer to question i; -1 marks an unanswered question.
     */
    public final int[] answers;
    public @Nullable StateView view;
    /**
     * Set when a send result arrives while no active view is attached; attachView clears it once
     * an active view is back.
     */
    public boolean skipped;
    public final ResultCallback resultListener;
    public final SendCallback answerListener;
    public int state;

    public QuestionnairePresenter(@NonNull PrinterRegistrar registrar) {
        this.registrar = registrar;
        printer = (PrinterDevice) registrar.getSelectedPrinter();
        state = 0;
        answers = new int[4];
        Arrays.fill(answers, -1);

        // Result of rejecting the questionnaire.
        resultListener = new ResultCallback() {
            @Override
            public void onResult(int result) {
                // Result 0 stores reject=false and any other result stores reject=true; in both
                // cases the stored result is cleared and registrar.connect is called.
                if (result == 0) {
                    printer.setQuestionnaireResult(null);
                    printer.setQuestionnaireReject(false);
                    registrar.connect(printer);
                } else {
                    printer.setQuestionnaireResult(null);
                    printer.setQuestionnaireReject(true);
                    registrar.connect(printer);
                }
                // The printer update above happens even without a view; only the view calls are
                // skipped.
                if (view == null) {
                    return;
                }
                view.isStateReady();
                view.onState();
            }
        };

        // Result of sending the answers; on failure the answers are kept on the printer.
        answerListener = new SendCallback() {
            @Override
            public void onResult(int result) {
                if (view == null || !view.isStateActive()) {
                    skipped = true;
                }
                if (result == 0) {
                    printer.setQuestionnaireResult(null);
                    printer.setQuestionnaireReject(false);
                    registrar.connect(printer);
                } else {
                    printer.setQuestionnaireResult(buildApplicationData());
                    printer.setQuestionnaireReject(false);
                    registrar.connect(printer);
                }
            }
        };
    }

    @Override
    public void attachView(@NonNull TaskContext viewController) {
        view = (StateView) viewController;
        // Replays the current page on the newly attached view; state 1 hands the live answers
        // array to the view.
        switch (state) {
            case 0: {
                view.showStateEmpty();
                break;
            }
            case 1: {
                view.setStateIds(answers);
                break;
            }
            default: {
                throw new IllegalStateException();
            }
        }

        if (skipped && view.isStateActive()) {
            skipped = false;
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void setAnswer(int index, int value) {
        // index must be 0 to 3; otherwise ArrayIndexOutOfBoundsException is thrown.
        answers[index] = value;
    }

    @Override
    public void showFirstPage() {
        switch (state) {
            case 0:
            // Fall through
            case 1: {
                state = 0;
                view.showStateEmpty();
                break;
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }

    @Override
    public void onRejectClicked() {
        view.hideState();
        QuestionnaireRejectThread task = new QuestionnaireRejectThread(
                printer.getIpAddress(), printer.getProtocolGettingStatus(), printer.getConnectionType(), resultListener);
        task.start();
    }

    @Override
    public void showConfirmPage() {
        state = 1;
        view.setStateIds(answers);
    }

    @Override
    public void onSendClicked() {
        view.showStateLoading();
        // The answers are encoded before the thread starts, so later setAnswer calls do not change
        // this request.
        final String applicationData = buildApplicationData();

        String ipAddress = printer.getIpAddress();
        String macAddress = PliManager.findMacAddress(printer);
        printer.getProtocolGettingStatus();
        QuestionnaireSendThread task = new QuestionnaireSendThread(
                applicationData, ipAddress, macAddress,
                printer.getConnectionType(),
                printer.getPliQuestionnaireType(), registrar, answerListener);
        task.start();
    }

    @Override
    public void setAnswers(int[] answers) {
        // Copies exactly four entries into the existing array: a shorter input throws
        // ArrayIndexOutOfBoundsException, and extra entries are ignored.
        for (int i = 0; i < 4; i++) {
            this.answers[i] = answers[i];
        }
    }

    public String buildApplicationData() {
        final int count = 1;
        // Each answer is shifted by one and reduced modulo 4, 5, 4 and 3. For example, {0,1,2,3}
        // gives IBA 1, IBB 2, IBC 3 and IBD (3+1)%3 = 1, and all -1 gives 0 in every tag. Java's %
        // keeps the sign, so values below -1 give negative digits.
        return "<application_data><IBA>" + (answers[0] + count) % 4 + "</IBA><IBB>" +
                (answers[1] + count) % 5 + "</IBB><IBC>" + (answers[2] + count) % 4 +
                "</IBC><IBD>" + (answers[3] + count) % 3 + "</IBD></application_data>";
    }
}
