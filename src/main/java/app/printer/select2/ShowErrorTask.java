/*
 * Posted to the main looper when an image load fails; it shows the error dialog, and dismissing
 * that dialog finishes the activity.
 */
package app.printer.select2;

public final class ShowErrorTask implements Runnable
{
    public final ViewerFragment2.ImageSizedTask loader;

    public ShowErrorTask(ViewerFragment2.ImageSizedTask sizedTask)
    {
        this.loader = sizedTask;
    }

    @Override
    public final void run()
    {
        new ViewerFragment2.ErrorDialogFragment().show(loader.owner.getFragmentManager(), null);
    }
}
