// Stand-in for the tracker's hit builder: a screen view, or an event with an action.
package analytics;

import java.util.HashMap;
import java.util.Map;

public class ActionBuilder {
    private final Map<String, String> hit = new HashMap<>();

    public ActionBuilder setAction(String action) {
        hit.put("action", action);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(hit);
    }
}
