/*
 * A camera preview for barcode scanning. It stacks a TextureView and a GraphicOverlay in a
 * FrameLayout and drives a CameraSource whose frames go to a BarcodeProcessor. The camera starts
 * only when two things have happened, in either order: start() has set startRequested and the
 * surface listener has set surfaceAvailable. startCameraIfReady checks both and clears the request
 * after starting. onLayout sizes both children to the view width at the preview's aspect ratio.
 */
package com.norrator.view;

import a2.BarcodeCallback;
import a2.BarcodeProcessor;
import a2.GraphicOverlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import app.geometry.Size;

import java.io.IOException;

import app.common.Logger;

import v1.CameraSource;

public class CameraSourcePreview extends FrameLayout {

	private boolean startRequested;
	private boolean surfaceAvailable;
	private final TextureView previewView;
	private final GraphicOverlay graphicOverlay;
	private CameraSource cameraSource;

	/**
	 * Static, so a callback set on any instance applies to all of them. It is read only when
	 * start() first creates the camera source, so it must be set beforehand; later changes do not
	 * reach an existing processor.
	 */
	private static BarcodeCallback barcodeCallback;

	public CameraSourcePreview(Context context, AttributeSet attrs) {
		super(context, attrs);

		startRequested = false;
		surfaceAvailable = false;

		previewView = new TextureView(context, attrs);
		previewView.setSurfaceTextureListener(new SurfaceCallback());
		addView(previewView);

		graphicOverlay = new GraphicOverlay(context, attrs);
		addView(graphicOverlay);

		setKeepScreenOn(true);
	}

	/**
	 * Nulling the source makes the next start() build a fresh CameraSource and processor.
	 */
	public void release() {
		if (cameraSource != null) {
			cameraSource.release();
			cameraSource = null;
		}
	}

	/**
	 * Returns false while no camera source exists, that is before start() or after release().
	 */
	public boolean setFlashMode(String mode) {
		if (cameraSource != null)
			return cameraSource.setFlashMode(mode);
		return false;
	}

	/**
	 * A source stopped by pause() is reused here. The IOException comes from starting the camera
	 * when the surface is already available.
	 */
	public void start() throws IOException {
		if (cameraSource == null) {
			cameraSource = new CameraSource(getContext(), graphicOverlay);
			cameraSource.setFrameProcessor(new BarcodeProcessor(barcodeCallback));
		}
		startRequested = true;
		startCameraIfReady();
	}

	@SuppressLint("MissingPermission")
	private void startCameraIfReady() throws IOException {
		// If the surface is not ready yet, the request stays pending and onSurfaceTextureAvailable
		// calls this method again.
		if (startRequested && surfaceAvailable) {
			cameraSource.start(previewView.getSurfaceTexture());
			if (graphicOverlay != null) {
				Size size = cameraSource.getPreviewSize();
				// Example: a 1280x720 preview gives the overlay 720x1280 in portrait and 1280x720
				// in landscape.
				int min = Math.min(size.getWidth(), size.getHeight());
				int max = Math.max(size.getWidth(), size.getHeight());
				if (isPortrait()) {
					// Swap width and height sizes when in portrait, since it will be rotated by 90 degrees
					graphicOverlay.setCameraInfo(min, max, cameraSource.getCameraFacing());
				} else {
					graphicOverlay.setCameraInfo(max, min, cameraSource.getCameraFacing());
				}
				graphicOverlay.clear();
			}
			// Clearing the request means a later re-created surface does not restart the camera
			// until start() is called again.
			startRequested = false;
		}
	}

	public GraphicOverlay getGraphicOverlay() {
		return graphicOverlay;
	}

	public void pause() {
		if (cameraSource != null) {
			cameraSource.stop();
		}
	}

	private class SurfaceCallback implements TextureView.SurfaceTextureListener {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			Logger.debug("SurfaceCallback", "onSurfaceTextureAvailable("+width+"/"+height+") invoked!!");
			Logger.debug("SurfaceCallback", "PREVIEW>> : "+width+"/"+height);
			// The flag is set before the call, so a pending start() request can now proceed.
			surfaceAvailable = true;
			try {
				startCameraIfReady();
			} catch (Exception e) {
				Logger.errorWithCause("SurfaceCallback", "Could not start camera source.", e);
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			Logger.verbose("SurfaceCallback", "onSurfaceTextureSizeChanged("+width+"/"+height+") invoked!!");
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			Logger.debug("SurfaceCallback", "onSurfaceTextureDestroyed invoked!!");
			// Only the flag is cleared; the camera source itself is stopped through pause() or
			// release().
			surfaceAvailable = false;
			return false;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Logger.verbose("CameraSourcePreview", "onLayout("+changed+"/"+l+"/"+t+"/"+r+"/"+b+")");
		super.onLayout(changed, l, t, r, b);

		// This 320x240 default applies until a camera source exists and reports a preview size.
		int previewWidth = 320;
		int previewHeight = 240;
		if (cameraSource != null) {
			Size size = cameraSource.getPreviewSize();
			if (size != null) {
				previewWidth = size.getWidth();
				previewHeight = size.getHeight();
			}
		}

		// Swap width and height sizes when in portrait, since it will be rotated 90 degrees
		if (isPortrait()) {
			int tmp = previewWidth;
			previewWidth = previewHeight;
			previewHeight = tmp;
		}

		final int viewWidth = r - l;

		// Compute the scale factor of the preview for width and height
		int childWidth = viewWidth;
		// Only the width is fitted; the height follows the aspect ratio and can exceed the view.
		// Example: portrait with a 1280x720 preview swaps to 720x1280, so a 1080-wide view gives
		// children 1080 by (1080/720)*1280 = 1920.
		int childHeight = (int) (((float) viewWidth / (float) previewWidth) * previewHeight);

		Logger.debug("CameraSourcePreview", "childWidth/childHeight : "+childWidth+"/"+childHeight);

		for (int i = 0; i < getChildCount(); ++i) {
			getChildAt(i).layout(0, 0, childWidth, childHeight);
		}
	}

	public void setOnBarcodeResultCallback(BarcodeCallback callback) {
		barcodeCallback = callback;
	}

	/**
	 * Any orientation other than portrait or landscape, such as undefined, is treated as
	 * landscape.
	 */
	private boolean isPortrait() {
		int orientation = getContext().getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			return false;
		else if (orientation == Configuration.ORIENTATION_PORTRAIT)
			return true;
		Logger.debug("CameraSourcePreview", "isPortraitMode returning false by default");
		return false;
	}
}
