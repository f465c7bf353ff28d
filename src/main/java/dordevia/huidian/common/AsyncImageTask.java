/*
 * Loads bitmaps by URL and keeps them in an in-memory cache of soft references. loadImage returns
 * a cached bitmap at once. Otherwise it starts a background download through ImageUtils.getBitmap,
 * stores any non-null result in the cache, and hands the result with the caller's position to the
 * callback on the UI thread.
 */
package dordevia.huidian.common;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * @Description: 异步加载图片，已加载的图片保存在内存中
 */
public class AsyncImageTask {

	/**
	 * Soft references let the system reclaim bitmaps under memory pressure. A cleared reference
	 * counts as a miss and triggers a new download.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/**
	 * 已加载过时直接返回图片；否则在后台下载，完成后在UI线程调用callback，并返回null
	 */
	public Bitmap loadImage(final int position, final String url, final ImageCallback callback) {
		SoftReference<Bitmap> reference = imageCache.get(url);
		if (reference != null && reference.get() != null) {
			return reference.get();
		}
		// 使用线程池，不排在其它AsyncTask之后
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = ImageUtils.getBitmap(url);
				if (bitmap != null) {
					imageCache.put(url, new SoftReference<Bitmap>(bitmap));
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Also called when the download fails, with a null bitmap.
				callback.imageLoaded(bitmap, position);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// null tells the caller to wait for the callback.
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap image, int position);
	}
}
