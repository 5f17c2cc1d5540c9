/*
 * Abstract presenter typed to SecondaryView, with two abstract void methods and no state.
 */
package app.view;

import base.PresenterBase;

public abstract  class SecondaryPresenter extends PresenterBase<SecondaryView> {
    public abstract  void onSelectionChanged(int x, int y);

    public abstract  void onCancel();

}
