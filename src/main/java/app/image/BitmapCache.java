/*
 * Memory LRU cache of bitmaps whose capacity is counted in bytes, each entry weighing its byte
 * count.
 */
package app.image;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache {
	public BitmapCache(int maxSize) {
		super(maxSize);
	}

	@Override
	public final int sizeOf(Object obj, Object obj2) {
		String key = (String) obj;
		return ((Bitmap) obj2).getByteCount();
	}
}
