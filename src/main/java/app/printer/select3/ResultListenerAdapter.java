/*
 * Receives a finished list load and stores the list in the presenter's cachedList, replacing any
 * earlier list.
 */
package app.printer.select3;

import androidx.annotation.NonNull;

import app.printer2.ListLoader;

import java.util.ArrayList;

public final class ResultListenerAdapter implements ListLoader.LoadCallback {

    public final PrinterSelectPresenter owner;

    public ResultListenerAdapter( PrinterSelectPresenter owner ) {
        this.owner = owner;
    }

    @Override
    public final void onLoaded( @NonNull ArrayList result ) {
        this.owner.cachedList = result;
    }
}
