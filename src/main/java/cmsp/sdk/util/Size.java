/*
 * Integer width and height with scale factors that fit or fill this size with another.
 */
package cmsp.sdk.util;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the smaller of width/smallSize.width and height/smallSize.height; example: this
     * 200x100, other 100x100 gives 1.0.
     */
    public float getFitScale(Size smallSize) {
        return ((float) smallSize.width / width) > ((float) smallSize.height / height) ? (float) width / smallSize.width : (float) height / smallSize.height;
    }

    public float getFillScale(Size smallSize) {
        return ((float) smallSize.width / smallSize.height) < ((float) width / height) ? (float) width / smallSize.width : (float) height / smallSize.height;
    }

    /**
     * Scales by the larger ratio and truncates; example: this 200x100, other 100x100 gives scale
     * 2.0 and 200x200.
     */
    public Size scaleToFill(Size smallSize) {
        float scale = getFillScale(smallSize);
        return new Size((int) (smallSize.width * scale), (int) (smallSize.height * scale));
    }

    @Override
    public String toString() {
        return "Size{" + "Width=" + width + ", Height=" + height + '}';
    }
}
