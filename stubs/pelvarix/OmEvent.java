// Stand-in for the pelvarix ad SDK's Open Measurement verification block: key, params and urls.
package pelvarix;

import java.util.List;

public class OmEvent {
    private final String key;
    private final String params;
    private final List<String> urls;

    public OmEvent(String key, String params, List<String> urls) {
        this.key = key;
        this.params = params;
        this.urls = urls;
    }

    public String getKey() {
        return key;
    }

    public String getParams() {
        return params;
    }

    public List<String> getUrls() {
        return urls;
    }
}
