/*
 * When run, calls showRefresh on the owner loader's view for an empty text and
 * showSearchResult(text) otherwise; text must be non-null.
 */
package app.printer.select3;

public final class ShowTextRunnable implements Runnable {

    public final TextHolder owner;
    public final String text;

    public ShowTextRunnable(TextHolder owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        if (text.isEmpty()) {
            owner.loader.view.showRefresh();
        } else {
            owner.loader.view.showSearchResult(text);
        }
    }
}
