package app.view;

import base.TaskContext;

/**
 * Only isStateActive and isStateReady report state back. setStateIds takes an int array of ids.
 */
public interface  StateView extends TaskContext {
    void showStateLoading();

    void showStateEmpty();

    boolean isStateActive();

    void setStateIds(int[] ids);

    void hideState();

    boolean isStateReady();

    void onState();

}
