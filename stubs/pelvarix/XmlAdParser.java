// Stand-in for the pelvarix ad SDK's ad XML parser: finds no ad in any document.
package pelvarix;

import java.io.IOException;

public class XmlAdParser {
    public XmlAdParser(String xml) {
    }

    public AdModel parse(AdModel model) throws IOException {
        return model;
    }
}
