/*
 * Resolves color state lists through a per-context cache below API 23 and hands drawables to
 * AppCompat's resource manager. getColorStateList checks the cache first, otherwise inflates XML
 * color resources itself and caches each result with the configuration it was built under. Plain
 * color values and failed inflations fall back to ContextCompat. One lock guards the cache, and
 * each thread reuses its own TypedValue for lookups.
 */
package colorres;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class ColorResources {

	private static final ThreadLocal<TypedValue> tempValue = new ThreadLocal<>();
	/**
	 * Weak keys let a Context be collected once nothing else holds it, which drops its entries;
	 * each SparseArray maps a resource id to its cached entry.
	 */
	private static final WeakHashMap<Context, SparseArray<CacheEntry>> cache = new WeakHashMap<>(0);
	private static final Object cacheLock = new Object();

	public static ColorStateList getColorStateList(Context context, int resId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return context.getColorStateList(resId);

		ColorStateList colorStateList = getFromCache(context, resId);
		if (colorStateList != null) return colorStateList;
		colorStateList = inflateColorStateList(context, resId);
		if (colorStateList == null) return ContextCompat.getColorStateList(context, resId);

		addToCache(context, resId, colorStateList);
		return colorStateList;
	}

	public static Drawable getDrawable(Context context, int resId) {
		return ResourceManagerInternal.get().getDrawable(context, resId);
	}

	private static TypedValue getTypedValue() {
		// Each thread gets its own instance, so concurrent callers never overwrite each other's
		// value and no lookup allocates a new one.
		TypedValue tv = tempValue.get();
		if (tv == null) {
			tv = new TypedValue();
			tempValue.set(tv);
		}
		return tv;
	}

	private static ColorStateList inflateColorStateList(Context context, int resId) {
		// plain color values are left to the framework
		if (isColorResource(context, resId)) return null;

		Resources r = context.getResources();
		XmlResourceParser parser = r.getXml(resId);
		try {
			return ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
		} catch (Exception e) {
			Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
			return null;
		} finally {
			parser.close();
		}
	}

	private static boolean isColorResource(Context context, int resId) {
		Resources r = context.getResources();
		TypedValue value = getTypedValue();
		// resolveRefs is true, so a reference to another color is followed before the type test; a
		// direct color int falls in the TYPE_FIRST_COLOR_INT to TYPE_LAST_COLOR_INT range and
		// returns true.
		r.getValue(resId, value, true);
		return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
	}


	private static void addToCache(Context context, int resId, ColorStateList colorStateList) {
		synchronized (cacheLock) {
			SparseArray<CacheEntry> entries = cache.get(context);
			if (entries == null) {
				entries = new SparseArray<>();
				cache.put(context, entries);
			}
			// append accepts any key order and is only faster when ids arrive in increasing order;
			// a later add for the same id replaces the earlier entry.
			entries.append(resId, new CacheEntry(colorStateList, context.getResources().getConfiguration()));
		}
	}

	private static ColorStateList getFromCache(Context context, int resId) {
		synchronized (cacheLock) {
			final SparseArray<CacheEntry> entries = cache.get(context);
			if (entries == null || entries.size() <= 0) return null;
			CacheEntry entry = entries.get(resId);
			if (entry != null) {
				// An entry built under another configuration, for example before a rotation or a
				// night-mode change, is removed so the caller inflates it again.
				if (entry.configuration.equals(context.getResources().getConfiguration()))
					return entry.colors;
				entries.remove(resId);
			}
		}
		return null;
	}

	private static class CacheEntry {
		final ColorStateList colors;
		final Configuration configuration;

		CacheEntry(ColorStateList colors, Configuration configuration) {
			this.colors = colors;
			this.configuration = configuration;
		}
	}

}
