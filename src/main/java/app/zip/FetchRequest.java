package app.zip;

import app.presenter.UiModelMapper;

/**
 * A request for the contents described by its mapper.
 */
public final class FetchRequest {
    public final UiModelMapper downstream;

    public FetchRequest(UiModelMapper downstream) {
        this.downstream = downstream;
    }
}
