// Stand-in for the TWM ad SDK's ad response body (a type only).
package http;

public class AdResponseBody {
}
