package base;

/**
 * Base of the presenters that drive a view of type V. attach, resume and destroy run the hooks a
 * presenter overrides; each hook does nothing by default.
 */
public abstract class PresenterBase<V extends TaskContext> {
    public void attachView(TaskContext view) {
    }

    public void detachView() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void attach(TaskContext view) {
        attachView(view);
    }

    public void resume() {
        onResume();
    }

    public void pause() {
    }

    public void destroy() {
        detachView();
    }
}
