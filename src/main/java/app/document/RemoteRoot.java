package app.document;

import arc.network.ActionRequest;

import java.net.URI;

import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;

/**
 * Root container holding a base URI
 */
public final class RemoteRoot extends ActionRequest {

    public static RemoteRoot instance;

    /**
     * Fixed at construction.
     */
    public final URI rootUri;

    public RemoteRoot(@androidx.annotation.NonNull final URI uri) {
        super(2);

        this.rootUri = uri;
    }

    /** The root of the files under path 8, created on first use. */
    public static RemoteRoot getInstance() {
        if (instance == null) {
            instance = new RemoteRoot(CNMLFileUtil.filePathToUri(CNMLPathUtil.getPath(8)));
        }
        return instance;
    }
}
