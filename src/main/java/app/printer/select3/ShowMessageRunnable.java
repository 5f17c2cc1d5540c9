/*
 * When run, hides progress on the owner loader's view. It then shows the title and message with
 * showDetail, or falls back to showError when the title is null or empty or the message is empty.
 */
package app.printer.select3;

public final class ShowMessageRunnable implements Runnable {

    public final MessageHolder owner;
    public final String title;
    public final String message;

    public ShowMessageRunnable(MessageHolder owner, String title, String message) {
        this.owner = owner;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        MessageHolder holder = owner;
        holder.loader.view.hideProgress();
        // Example: title "A" with message "" shows showError; message must be non-null whenever
        // the title is non-empty.
        if (title == null || title.isEmpty() || message.isEmpty()) {
            holder.loader.view.showError();
        } else {
            holder.loader.view.showDetail(title, message);
        }
    }
}
