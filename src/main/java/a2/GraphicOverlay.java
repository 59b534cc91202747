package a2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent view laid over the camera preview. It draws no graphics of its own; the preview
 * tells it the preview size and camera facing, and clears it when the camera starts.
 */
public class GraphicOverlay extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        postInvalidate();
    }

    public void clear() {
        postInvalidate();
    }
}
