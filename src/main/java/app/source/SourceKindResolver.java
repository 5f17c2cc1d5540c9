package app.source;

import app.preview.PreviewSource;
import app.valmevex.CloudRenderer;

/** The kind PrintRenderManager reports for a preview source: 1 cloud, 2 rendered on this device. */
public final class SourceKindResolver {
    private SourceKindResolver() {
    }

    /** 0 for no source. */
    public static int sourceKind(PreviewSource source) {
        if (source == null) {
            return 0;
        }
        return source instanceof CloudRenderer ? 1 : 2;
    }
}
