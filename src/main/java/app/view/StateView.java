package app.view;

import base.TaskContext;

/**
 * Only isStateShown and isStateLoading report state back. setStateIds takes an int array of ids.
 */
public interface  StateView extends TaskContext {
    void showStateLoading();

    void showStateEmpty();

    boolean isStateShown();

    void setStateIds(int[] ids);

    void hideState();

    boolean isStateLoading();

    void onState();

}
