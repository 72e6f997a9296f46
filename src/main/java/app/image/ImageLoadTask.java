/*
 * Loads one bitmap for a cache key by trying each candidate URL in order, first from the on-disk
 * image cache and then over HTTP, and stops at the first one that decodes. For some hosts a
 * network request may be repeated with several header sets. On success, a non-GIF bitmap goes into
 * the shared in-memory BitmapCache, and any raw bytes are written to disk. Each waiting view that
 * still exists is then updated through its own post. If every URL fails, those views are sent the
 * failed state instead. File and network reads here block, so the task belongs off the UI thread.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.account.ui.ViewUpdater;
import app.ui.CachedBitmap;
import danmaku.DanmakuLoadResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ImageLoadTask implements Runnable {
	/**
	 * Candidate URLs, tried in list order; an empty list goes straight to the failure path.
	 */
	public final ArrayList urls;
	public final Context context;
	public final ImageKind type;
	/**
	 * Requested size for decodeForScale and buildResizedUrl; the non-LANDSCAPE disk path decodes
	 * at the kind's own width and height instead.
	 */
	public final int width;
	public final int height;
	/**
	 * Key for the memory cache and for the list of waiting views; it need not equal any URL.
	 */
	public final String key;

	public ImageLoadTask(ArrayList urls, Context context, ImageKind type, int width, int height, String key, ImageView spare, Runnable post) {
		this.urls = urls;
		this.context = context;
		this.type = type;
		this.width = width;
		this.height = height;
		this.key = key;
	}

	@Override
	public final void run() {
		ArrayList localUrls = urls;
		Context appContext = context;
		ImageKind kind = type;
		int requestedWidth = width;
		int requestedHeight = height;
		String targetKey = key;
		// Reset to empty after each failed URL, so after the loop it names the URL that succeeded,
		// or is empty.
		String lastUrlAttempted = "";
		CachedBitmap loaded = null;
		for (Object candidate : localUrls) {
			lastUrlAttempted = (String) candidate;
			byte[] bytes;
			Bitmap bitmap = null;
			File file = TvUtils.getImageCacheFile(appContext, ImageLoader.rawCacheKey(lastUrlAttempted, kind));
			byte[] cachedBytes = null;
			// The bound is Integer.MAX_VALUE, so the int cast below cannot overflow; empty files
			// are skipped.
			if (file != null && file.isFile() && file.length() > 0 && file.length() <= 2_147_483_647L) {
				try (FileInputStream inputStream = new FileInputStream(file)) {
					int length = (int) file.length();
					bytes = new byte[length];
					int read = 0;
					// read may return fewer bytes than asked, so the loop runs until the buffer is
					// full or the stream ends.
					while (read < length) {
						int c = inputStream.read(bytes, read, length - read);
						if (c == -1) break;
						read += c;
					}
					// A short read drops the bytes, and touchFile is called only after a complete
					// read.
					if (read == length) TvUtils.touchFile(file);
					else bytes = null;
				} catch (IOException error) {
					bytes = null;
					android.util.Log.w("TvImageDiskCache", "Failed to read image cache bytes: " + error.getMessage());
				}
				cachedBytes = bytes;
			}
			// LANDSCAPE decodes at the requested size. Other kinds use their fixed size, in
			// ARGB_8888 for BACKGROUND and otherwise RGB_565, which takes half the memory per
			// pixel.
			if (kind != ImageKind.LANDSCAPE) {
				// Cached bytes are decoded here only when they are a GIF, so they can be kept with
				// the bitmap. Otherwise the file is read again below and only the bitmap is kept.
				if (ImageLoader.isGif(cachedBytes)) bitmap = ImageLoader.decodeSampled(cachedBytes, kind.width, kind.height, kind == ImageKind.BACKGROUND ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
				if (bitmap != null) loaded = new CachedBitmap(cachedBytes, bitmap, 17);
				else {
					String path = ImageLoader.rawCacheKey(lastUrlAttempted, kind);
					Bitmap.Config config = kind == ImageKind.BACKGROUND ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
					File diskFile = TvUtils.getImageCacheFile(appContext, path);
					Bitmap diskBitmap = null;
					if (diskFile != null && diskFile.isFile() && diskFile.length() > 0) {
						try (FileInputStream inputStream = new FileInputStream(diskFile)) {
							int length = (int) Math.min(diskFile.length(), 2_147_483_647L);
							byte[] diskBytes = new byte[length];
							int read = 0;
							while (read < length) {
								int c = inputStream.read(diskBytes, read, length - read);
								if (c == -1) break;
								read += c;
							}
							if (read == length) {
								diskBitmap = ImageLoader.decodeSampled(diskBytes, kind.width, kind.height, config);
								if (diskBitmap != null) TvUtils.touchFile(diskFile);
							}
						} catch (IOException error) {
							diskBitmap = null;
							android.util.Log.w("TvImageDiskCache", "Failed to read image cache: " + error.getMessage());
						}
					}
					// A non-GIF disk hit carries null bytes, so it is not written back to disk
					// later.
					loaded = diskBitmap == null ? null : new CachedBitmap(null, diskBitmap, 17);
				}
			} else {
				bitmap = ImageLoader.decodeForScale(cachedBytes, kind, requestedWidth, requestedHeight);
				// Only GIF bytes are carried along; other formats keep just the bitmap.
				if (bitmap != null) loaded = new CachedBitmap(ImageLoader.isGif(cachedBytes) ? cachedBytes : null, bitmap, 17);
			}
			// A disk-cache hit skips the network entirely.
			if (loaded != null) break;
			Map<String, String> imageHeaders = ImageLoader.headerProvider.getHeaders(lastUrlAttempted);
			Map.Entry<String, String> entry;
			LinkedHashMap<String, String> baseHeaders = new LinkedHashMap<>();
			// Base headers start with a fixed browser User-Agent. Two image host families also get
			// browser-style Accept, Referer and Sec-Fetch headers, and an empty host keeps only
			// the User-Agent.
			baseHeaders.put("User-Agent", "Mozilla/5.0 (Linux; Android 12; DE2118) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/112.0.0.0 Mobile Safari/537.36");
			String host = TvUtils.extractHost(lastUrlAttempted);
			if (host.isEmpty()) {
			} else if (host.endsWith("fanqiesdkpic.com") || host.endsWith("fanqiesdk.com")) {
				baseHeaders.put("Accept", "image/avif,image/webp,image/apng,image/svg+xml,image/*,*/*;q=0.8");
				baseHeaders.put("Referer", "https://www.fanqiesdkpic.com/");
				baseHeaders.put("Origin", "https://www.fanqiesdkpic.com");
				baseHeaders.put("Sec-Fetch-Dest", "image");
				baseHeaders.put("Sec-Fetch-Mode", "no-cors");
				baseHeaders.put("Sec-Fetch-Site", "cross-site");
			} else if (host.endsWith("doubanio.com")) {
				baseHeaders.put("Accept", "image/avif,image/webp,image/apng,image/svg+xml,image/*,*/*;q=0.8");
				baseHeaders.put("Referer", "https://movie.douban.com/");
				baseHeaders.put("Sec-Fetch-Dest", "image");
				baseHeaders.put("Sec-Fetch-Mode", "no-cors");
				baseHeaders.put("Sec-Fetch-Site", "cross-site");
			}
			// Provider headers override the base ones: names are trimmed, blank names are ignored,
			// and a null value becomes an empty string.
			if (imageHeaders != null && !imageHeaders.isEmpty()) {
				for (Iterator<Map.Entry<String, String>> it = imageHeaders.entrySet().iterator(); it.hasNext(); ) {
					entry = it.next();
					String name = entry.getKey() == null ? "" : entry.getKey().trim();
					if (name.isEmpty()) continue;
					// Replace an existing header regardless of its case
					String existing = null;
					// Map keys are case-sensitive, so the match is searched by hand; for example a
					// provided "referer" removes the base "Referer" before it is added.
					for (String k : baseHeaders.keySet()) {
						if (k.equalsIgnoreCase(name)) {
							existing = k;
							break;
						}
					}
					if (existing != null) baseHeaders.remove(existing);
					String value = entry.getValue() == null ? "" : entry.getValue();
					baseHeaders.put(name, value);
				}
			}
			List<Map<String, String>> headers;
			// With provider headers only the merged set is tried. Otherwise the two host families
			// get extra candidates that differ only in Referer, tried in list order.
			if (imageHeaders != null && !imageHeaders.isEmpty()) headers = Collections.singletonList(baseHeaders);
			else if (host.endsWith("fanqiesdkpic.com") || host.endsWith("fanqiesdk.com")) {
				headers = new ArrayList<>();
				headers.add(baseHeaders);
				headers.add(TvUtils.withReferer("https://fanqienovel.com/", baseHeaders));
				headers.add(TvUtils.withReferer("https://fanqiesdkpic.com/", baseHeaders));
			} else if (host.endsWith("doubanio.com")) {
				headers = new ArrayList<>();
				headers.add(baseHeaders);
				headers.add(TvUtils.withReferer("https://www.douban.com/", baseHeaders));
			} else headers = Collections.singletonList(baseHeaders);
			Exception error = null;
			int lastHttpCode = -1;
			// Each header set is a full request. The loop stops at the first one that yields a
			// decoded bitmap; otherwise it keeps the error and HTTP code of the last attempt.
			for (Map<String, String> headerCandidate : headers) {
				DanmakuLoadResult result;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(lastUrlAttempted).openConnection();
					// Connecting may wait up to 6 s and each read up to 10 s.
					connection.setConnectTimeout(6000);
					connection.setReadTimeout(10000);
					connection.setInstanceFollowRedirects(true);
					for (Map.Entry<String, String> h : headerCandidate.entrySet()) connection.setRequestProperty(h.getKey(), h.getValue());
					int code = connection.getResponseCode();
					// A non-2xx status records its code with no bitmap, so the next header set is
					// tried; for example, a 403 with the first Referer moves on to the second.
					if (code < 200 || code >= 300) {
						result = new DanmakuLoadResult(null, code, null, 4);
					} else {
						try (java.io.InputStream inputStream = connection.getInputStream()) {
							ByteArrayOutputStream bOut = new ByteArrayOutputStream();
							byte[] buffer = new byte[16_384];
							int read;
							while ((read = inputStream.read(buffer)) != -1) bOut.write(buffer, 0, read);
							byte[] data = bOut.toByteArray();
							Bitmap decoded = ImageLoader.decodeForScale(data, kind, requestedWidth, requestedHeight);
							if (decoded == null) {
								android.util.Log.e("TvImageLoader", "Image decode failed: url=" + ImageLoader.stripQuery(lastUrlAttempted));
								// A decode failure records code -1 and no error, so the per-URL
								// log below stays silent; the failure is already logged here.
								result = new DanmakuLoadResult(null, -1, null, 4);
							} else {
								CachedBitmap cached = new CachedBitmap(data, decoded, 17);
								result = new DanmakuLoadResult(cached, -1, null, 4);
							}
						}
					}
				} catch (Exception e) {
					// Any exception, including a malformed URL, becomes a failed result instead of
					// ending the task.
					result = new DanmakuLoadResult(null, -1, e, 4);
				} finally {
					if (connection != null) connection.disconnect();
				}
				loaded = (CachedBitmap) result.value;
				if (loaded != null) break;
				error = (Exception) result.error;
				lastHttpCode = result.code;
			}
			if (loaded != null) break;
			// The HTTP code wins in the log; -1 means the last attempt recorded no bad status.
			if (lastHttpCode >= 0) android.util.Log.e("TvImageLoader", "Image request failed: http=" + lastHttpCode + " url=" + ImageLoader.stripQuery(lastUrlAttempted));
			else if (error != null) android.util.Log.e("TvImageLoader", "Image request failed: " + error.getClass().getSimpleName() + " url=" + ImageLoader.stripQuery(lastUrlAttempted) + " message=" + error.getMessage());
			lastUrlAttempted = "";
		}
		// Waiting requests are taken before either branch, so the success and failure paths answer
		// the same list.
		List pending = ImageLoader.takePendingRequests(targetKey);
		if (loaded != null) {
			// GIF results stay out of the memory cache. Other bitmaps are stored under the target
			// key and, when it is non-empty and different, under the resized-URL key too.
			if (!ImageLoader.isGif((byte[]) loaded.bytes)) {
				ImageLoader.bitmapCache.put(targetKey, (Bitmap) loaded.bitmap);
				String resizedKey = ImageLoader.buildResizedUrl(lastUrlAttempted, kind, requestedWidth, requestedHeight);
				if (!resizedKey.isEmpty() && !resizedKey.equals(targetKey)) ImageLoader.bitmapCache.put(resizedKey, (Bitmap) loaded.bitmap);
			}
			Bitmap result = (Bitmap) loaded.bitmap;
			byte[] gifBytes = (byte[]) loaded.bytes;
			// Raw bytes exist for network downloads and GIF disk hits, so a GIF read from disk is
			// written back as well.
			if (gifBytes != null && gifBytes.length > 0) {
				String diskPath = ImageLoader.rawCacheKey(lastUrlAttempted, kind);
				byte[] src = (byte[]) loaded.bytes;
				// Locking on TvUtils.class stops writers in this process from mixing on the same
				// temp file.
				synchronized (TvUtils.class) {
					if (appContext != null && src != null && src.length != 0) {
						File cacheFile = TvUtils.getImageCacheFile(appContext, diskPath);
						if (cacheFile != null) {
							File dir = cacheFile.getParentFile();
							if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
								// Writing to a .tmp file and then renaming lets readers see the
								// old file or the whole new one, not a partial write; replaceFile
								// is the fallback when the rename fails.
								File tmp = new File(dir, cacheFile.getName() + ".tmp");
								try (FileOutputStream os = new FileOutputStream(tmp)) {
									os.write(src);
									os.flush();
									if (!tmp.renameTo(cacheFile)) TvUtils.replaceFile(tmp, cacheFile);
									TvUtils.touchFile(cacheFile);
									TvUtils.trimCacheDir(dir);
								} catch (IOException e) {
									android.util.Log.e("TvImageDiskCache", "Failed to write image cache: " + e.getMessage());
								} finally {
									// Any leftover temp file is removed whether the write
									// succeeded or not.
									if (tmp.isFile() && !tmp.delete()) android.util.Log.w("TvImageDiskCache", "Failed to delete temp image cache file: " + tmp.getName());
								}
							}
						}
					}
				}
			}
			// Each view is updated through post; views that are gone (null) are skipped.
			for (Object pendingEntry : pending) {
				CallbackTarget target = (CallbackTarget) pendingEntry;
				ImageView v = (ImageView) target.viewRef.get();
				if (v == null) continue;
				v.post(new ViewUpdater(v, targetKey, gifBytes, result));
			}
		} else {
			for (Object pendingEntry : pending) {
				CallbackTarget target = (CallbackTarget) pendingEntry;
				ImageView v = (ImageView) target.viewRef.get();
				// When every URL fails, each remaining view gets an ImageViewTask that shows the
				// failed state.
				if (v != null) v.post(new ImageViewTask(v, targetKey, target, 1));
			}
		}
	}
}
