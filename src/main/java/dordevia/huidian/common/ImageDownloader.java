/*
 * Downloads an image on a pool thread, then optionally crops it to a thumbnail and rounds its
 * corners. The result is set on an ImageView and an animation is started. The setters change
 * settings held in the instance, and download copies them into locals at call time, so later
 * changes do not affect downloads already started.
 */
package dordevia.huidian.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * @Description: 异步下载图片并显示到ImageView，可设置缩略图大小、圆角和显示动画
 */
public class ImageDownloader {

	/**
	 * 缩略图宽高，0为原图
	 */
	private int width;
	private int height;
	/**
	 * 圆角半径（像素），0为直角
	 */
	private int pixels;
	/**
	 * 图片显示时的动画
	 */
	private Animation anim;

	public ImageDownloader(Context context) {
	}

	public void setThumbnail(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setPixels(int pixels) {
		this.pixels = pixels;
	}

	public void setAnim(Animation anim) {
		this.anim = anim;
	}

	/**
	 * 按调用时的设置下载，完成后显示到imageView，失败时不改变imageView
	 */
	public void download(final String url, final ImageView imageView) {
		final int w = width;
		final int h = height;
		final int r = pixels;
		final Animation a = anim;
		// 使用线程池，不排在其它AsyncTask之后
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = ImageUtils.getBitmap(url);
				// Cropping happens only when both sizes are positive. extractThumbnail scales and
				// centre-crops the image to exactly w by h.
				if (bitmap != null && w > 0 && h > 0) {
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h);
				}
				if (bitmap != null && r > 0) {
					bitmap = toRoundCorner(bitmap, r);
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					if (a != null) {
						imageView.startAnimation(a);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// Draws the rounded rectangle as a mask on a transparent ARGB_8888 bitmap of the same
		// size. SRC_IN then keeps source pixels only where the mask is opaque, so the corners
		// become transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// pixels is used as both the x and y radius, so each corner is a circular arc.
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
