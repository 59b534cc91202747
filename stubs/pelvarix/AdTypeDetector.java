// Stand-in for the pelvarix ad SDK's response type check: 1 JSON, 2 XML, -99 neither.
package pelvarix;

public final class AdTypeDetector {
    public static int getDocType(String body) {
        String s = body == null ? "" : body.trim();
        return s.startsWith("{") ? 1 : s.startsWith("<") ? 2 : -99;
    }
}
