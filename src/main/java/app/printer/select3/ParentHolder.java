/*
 * Holds one BaseLoader so that several Runnables in this package can reach its view.
 */
package app.printer.select3;

public final class ParentHolder {

    public final BaseLoader loader;

    public ParentHolder(BaseLoader loader) {
        this.loader = loader;
    }
}
