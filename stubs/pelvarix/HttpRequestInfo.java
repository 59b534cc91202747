// Stand-in for the pelvarix ad SDK's request info (a type only).
package pelvarix;

public class HttpRequestInfo {
}
