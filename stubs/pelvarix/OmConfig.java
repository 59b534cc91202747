// Stand-in for the pelvarix ad SDK's Open Measurement config: a type and its event blocks.
package pelvarix;

import java.util.List;

public class OmConfig {
    private final String type;
    private final List<OmEvent> events;

    public OmConfig(String type, List<OmEvent> events) {
        this.type = type;
        this.events = events;
    }

    public String getType() {
        return type;
    }

    public List<OmEvent> getEvents() {
        return events;
    }
}
