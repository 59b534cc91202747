/*
 * Immutable pair of int width and height with value equality, a hash built from both fields and
 * text such as 640x480.
 */
package app.geometry;

public final class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else if (this == that) {
            return true;
        } else if (that instanceof Size) {
            Size other = (Size)that;
            return this.width == other.width && this.height == other.height;
        } else {
            return false;
        }
    }

    public String toString() {
        // Capacity 23 covers two ints of up to 11 characters each plus the x.
        return new StringBuilder(23).append(this.width).append("x").append(this.height).toString();
    }

    public int hashCode() {
        // Width's 16-bit halves are swapped before the XOR, so width 1 and height 2 give 65536 ^ 2
        // = 65538.
        return this.height ^ (this.width << 16 | this.width >>> 16);
    }
}
