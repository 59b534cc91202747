// Stand-in for the pelvarix ad SDK's ad response model: the redirects followed and the content.
package pelvarix;

import java.util.ArrayList;
import java.util.List;

public class AdModel {
    private final List<String> redirectUrls = new ArrayList<>();
    private String content;

    public void setRedirectUrl(String url) {
        redirectUrls.add(url);
    }

    public String getRedirectUrl() {
        return redirectUrls.isEmpty() ? null : redirectUrls.get(redirectUrls.size() - 1);
    }

    public boolean hasRedirectUrl(String url) {
        return redirectUrls.contains(url);
    }

    public int getRedirectCount() {
        return redirectUrls.size();
    }

    public String getContent() {
        return content;
    }
}
