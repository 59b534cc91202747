// Stand-in for the Open Measurement SDK's ad session (never created: nothing is measured).
package t8;

public class AdSession {
    public String d() {
        return null;
    }
}
