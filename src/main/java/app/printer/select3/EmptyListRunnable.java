/*
 * When run, and only if the captured list is empty at that moment, calls showEmptyView and then
 * showList on the owner loader's view; otherwise it does nothing.
 */
package app.printer.select3;

import java.util.ArrayList;

public final class EmptyListRunnable implements Runnable {

    public final ParentHolder owner;
    public final ArrayList list;

    public EmptyListRunnable(ParentHolder owner, ArrayList list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public void run() {
        if (list.isEmpty()) {
            BaseLoader loader = owner.loader;
            loader.view.showEmptyView();
            loader.view.showList();
        }
    }
}
