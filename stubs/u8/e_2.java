// Stand-in for the Open Measurement SDK's video properties.
package u8;

public class e_2 {
    public static e_2 b(boolean skippable, d_2 position) {
        return new e_2();
    }
}
