package event;

import java.util.HashMap;
import java.util.Map;

/** The parameters of one analytics event, by name. */
public final class EventParams {
    public final Map<String, Object> values = new HashMap<>();
}
