package app.webarchive;

import app.meta.ImageMeta;

/**
 * Asks a screen to show (or not) the paper-setting confirmation dialog for an image's settings;
 * data and payload name the same settings.
 */
public final class ForceDialogEvent {

    public enum ForceDialogAction {
        SHOW,
        NONE
    }

    public final ForceDialogAction action;
    public final ImageMeta data;
    public final ImageMeta payload;

    public ForceDialogEvent(ForceDialogAction action, ImageMeta data) {
        this.action = action;
        this.data = data;
        this.payload = data;
    }
}
