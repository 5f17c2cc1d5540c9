package app.view;

import base.PresenterBase;

/**
 * Presenter of the questionnaire screen for a StateView: answers are set per question, the first
 * and the confirm page are shown, and the answers are sent or the questionnaire is rejected.
 */
public abstract class QuestionnaireScreen extends PresenterBase<StateView> {
    public abstract void setAnswer(int index, int value);
    public abstract void showFirstPage();
    public abstract void onRejectClicked();
    public abstract void showConfirmPage();
    public abstract void onSendClicked();
    public abstract void setAnswers(int[] answers);
}
