package rendering;

import app.blocking.BlockKeyManager;

/**
 * Marks a cloud rendering of the print preview as under way: the flag the preview reads, and the
 * "cloudRendering" block key that CloudRenderer drops once every page is in.
 */
public final class RenderingIndicator {
    public static final RenderingIndicator instance = new RenderingIndicator();

    public static boolean isCloudRendering;

    private RenderingIndicator() {
    }

    public void show() {
        isCloudRendering = true;
        BlockKeyManager.addBlockKey("cloudRendering");
    }

    public void hide() {
        isCloudRendering = false;
        BlockKeyManager.removeBlockKey("cloudRendering");
    }
}
