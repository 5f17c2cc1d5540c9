package util;

import java.util.HashMap;
import java.util.Map;

import base.PresenterBase;

/**
 * Keeps presenters by id so that a screen recreated after a configuration change finds its
 * running presenter again.
 */
public final class PresenterRegistry {
    public static final PresenterRegistry INSTANCE = new PresenterRegistry();

    private final Map<String, PresenterBase<?>> presenters = new HashMap<>();

    public synchronized PresenterBase<?> get(String id) {
        return presenters.get(id);
    }

    public synchronized void put(String id, PresenterBase<?> presenter) {
        presenters.put(id, presenter);
    }

    public synchronized void remove(String id) {
        presenters.remove(id);
    }
}
