package app.ui;

public interface FragmentEventListener {
    void onEvent(Object event);
}
