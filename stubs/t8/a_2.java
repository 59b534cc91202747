// Stand-in for the Open Measurement SDK's ad events: signals nothing.
package t8;

import u8.e_2;

public class a_2 {
    public static a_2 a(AdSession session) {
        return new a_2();
    }

    public void c() {
    }

    public void d(e_2 properties) {
    }
}
