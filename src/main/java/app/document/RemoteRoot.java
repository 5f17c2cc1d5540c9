package app.document;

import arc.network.ActionRequest;

import java.net.URI;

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
}
