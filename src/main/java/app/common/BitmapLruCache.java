/*
 * Keeps decoded bitmaps in memory keyed by URL for Volley's ImageLoader, evicting the least
 * recently used entries once their total byte size passes the limit.
 */
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapLruCache(Context context) {
		this(BitmapLruCache.calculateCacheSize(context));
	}

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	public static int calculateCacheSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Room for three full screens at 4 bytes per pixel: a 1080×1920 display gives 1080 × 1920
		// × 4 × 3 = 24,883,200 bytes.
		return metrics.widthPixels * metrics.heightPixels * 4 * 3;
	}

	@Override
	public Bitmap getBitmap(final String url) {
		return get(url);
	}

	@Override
	public void putBitmap(final String url, final Bitmap bitmap) {
		put(url, bitmap);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// In bytes, like the maximum size. A 100×100 bitmap with 400-byte rows counts as 40,000.
		return value.getRowBytes() * value.getHeight();
	}
}
