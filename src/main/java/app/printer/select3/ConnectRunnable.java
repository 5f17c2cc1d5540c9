/*
 * When run, passes the owner loader's target to startLoad on that same loader's view, which must
 * be non-null.
 */
package app.printer.select3;

public final class ConnectRunnable implements Runnable {

    public final ParentHolder owner;

    public ConnectRunnable(ParentHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        BaseLoader loader = owner.loader;
        loader.view.startLoad(loader.target);
    }
}
