package app.capture;

public final class RefreshRunnable implements Runnable {
    public final FigureEventListener owner;
    public final int flags;

    public RefreshRunnable(FigureEventListener owner, int flags) {
        this.owner = owner;
        this.flags = flags;
    }

    /**
     * Marks the owner pending before touching the button. Does nothing if the button is not built.
     */
    @Override
    public final void run() {
        FigureEventListener target = this.owner;
        if (target.secondaryButton != null) {
            FigureEventListener.setPending(target, true);
            // Only bit 0 of flags matters: set disables the secondary button, clear enables it.
            if ((this.flags & 1) == 1) {
                target.secondaryButton.setEnabled(false);
            } else {
                target.secondaryButton.setEnabled(true);
            }

            target.secondaryButton.invalidate();
        }
    }
}
