/*
 * Holds a single int constant, set once in a static initializer, for other code to read.
 */
package app.res;

public final class ResourceIds {
    public static final int resourceId;

    static {
        resourceId = 2131887117;
    }

}
