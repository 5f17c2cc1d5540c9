/*
 * TimeSource built with 3 that acts on a PreviewFragment: noOp finishes the fragment only when the
 * flags' showThumbnails is set, and unsupported stops lock task mode on the host activity,
 * ignoring any exception, including one raised when no activity is attached.
 */
package preview;

import app.printer.ui.OptionFlags;

import timeouts.TimeSource;

public final class ExitLockTaskListener extends TimeSource
{
    public final OptionFlags job;
    public final PreviewFragment activity;

    public ExitLockTaskListener(PreviewFragment previewFragment, OptionFlags taskList)
    {
        super(3);
        activity = previewFragment;
        job = taskList;
    }

    @Override
    public final void noOp()
    {
        if (job.showThumbnails)
        {
            activity.finish();
        }
    }

    @Override
    public final void unsupported()
    {
        try
        {
            activity.getActivity().stopLockTask();
        }
        catch (Exception e)
        {
            ;
        }
    }
}
