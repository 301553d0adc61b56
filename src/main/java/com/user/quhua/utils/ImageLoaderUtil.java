/*
 * Wraps Universal Image Loader with five fixed option sets built once when the class loads; each
 * public method displays a url in an ImageView using its own set. ImageLoader must be initialised
 * with a configuration before any of these run.
 */
package com.user.quhua.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.user.quhua.R;

/**
 * 图片加载（UIL），各方法只是默认图不同
 */
public class ImageLoaderUtil {

	/**
	 * Every set caches in memory and on disk and decodes to RGB_565, which uses 2 bytes per pixel
	 * instead of 4 and drops alpha.
	 */
	private static DisplayImageOptions options(int defaultRes) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
		// 0 means no placeholder: the view keeps whatever it showed while loading, for an empty
		// url and on failure.
		if (defaultRes != 0) {
			builder.showImageOnLoading(defaultRes)
					.showImageForEmptyUri(defaultRes)
					.showImageOnFail(defaultRes);
		}
		return builder.build();
	}

	private static final DisplayImageOptions imageOptions = options(R.drawable.default_fangxing);
	private static final DisplayImageOptions image1Options = options(R.drawable.default_fangxing2);
	private static final DisplayImageOptions manhuaOptions = options(R.drawable.manhua_bg_default);
	private static final DisplayImageOptions adOptions = options(0);
	private static final DisplayImageOptions loginOptions = options(R.drawable.bg_touxiang);

	/** 轮播图、列表图 */
	public static void loadImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
	}

	/** 更新列表封面 */
	public static void loadImage1(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, image1Options);
	}

	/** 漫画大图 */
	public static void loadImageManhua(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, manhuaOptions);
	}

	/** 启动页广告，无默认图 */
	public static void loadImageAd(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, adOptions);
	}

	/** 用户头像 */
	public static void loadLoginImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, loginOptions);
	}
}
