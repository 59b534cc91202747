/*
 * Holds one integer constant for other code to use by name.
 */
package ids;

public final class ResourceIds {
    public static final int resourceId = 2131820588;
}
