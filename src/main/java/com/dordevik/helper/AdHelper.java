/*
 * Shows image ads for one ad type from the database. Ads are loaded through ImageAdDbHelper.get
 * for the configured area. An ad with no local file is downloaded, and its file name is saved back
 * to the database. An ad that already has a file is loaded from it. Each result goes to a
 * callback, which the view overloads turn into an image or background plus a click URL kept in the
 * view's tag. For the splash type, the chosen file name is also stored in shared preferences, or
 * cleared when no ad applies.
 */
package com.dordevik.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordevik.activity.MyImageCycleView;
import com.dordevik.db.ConfigDbHelper;
import com.dordevik.db.ImageAdDbHelper;
import com.dordevik.model.ImageAd;

import java.util.List;

public class AdHelper {
	/**
	 * The callback fires once per ad, so with several ads the last call decides what a single view
	 * shows. With no ads it gets a null bitmap and an empty URL.
	 */
	public static void updateImageAd(final ImageAd.EAdType type,
			final ImageCallback callback) {
		final List<ImageAd> ImageAds = ImageAdDbHelper.get(type,
				ConfigDbHelper.getAreaID());
		if (ImageAds.size() == 0) {
			callback.callback(null, "");
			if (type == ImageAd.EAdType.App启动页面)
				SharedPreferenceHelper.setSplashImage("");
		} else
			for (final ImageAd item : ImageAds) {
				// An empty FileName means the image was never downloaded. Once Done records the
				// file and saves the row, later calls take the local branch.
				if (CommonHelper.StringIsEmpty(item.FileName)) {
					RemoteFileHelper.loadImage(item.Image, null,
							new RemoteFileHelper.IImageDownloadListener() {
								@Override
								public Bitmap PrepareImage(Bitmap bmp) {
									return bmp;
								}

								@Override
								public void Done(Bitmap bmp, String fileName) {
									item.FileName = fileName;
									ImageAdDbHelper.update(item);
									callback.callback(bmp, item.Url);
									if (type == ImageAd.EAdType.App启动页面)
										SharedPreferenceHelper
												.setSplashImage(item.FileName);
								}
							});
				} else {
					// Each splash ad overwrites the stored splash file name, so the last one
					// handled is kept.
					if (type == ImageAd.EAdType.App启动页面)
						SharedPreferenceHelper.setSplashImage(item.FileName);
					callback.callback(
							ImageHelper.getLocalImage(item.FileName), item.Url);
				}
			}
	}

	public static void updateImageAd(final ImageAd.EAdType type,
			final ImageView imageView, final int resID) {
		// A null bitmap shows the fallback resource and clears the tag, so onClick opens nothing.
		updateImageAd(type, new ImageCallback() {
			@Override
			public void callback(Bitmap bmp, String url) {
				if (bmp == null) {
					imageView.setImageResource(resID);
					imageView.setTag("");
				} else {
					imageView.setImageBitmap(bmp);
					imageView.setTag(url);
				}
			}
		});
	}

	public static void updateImageAd(final ImageAd.EAdType type,
			final MyImageCycleView imageView) {
		final List<ImageAd> ImageAds = ImageAdDbHelper.get(type,
				ConfigDbHelper.getAreaID());
		if (ImageAds.size() == 0) {
			if (type == ImageAd.EAdType.App启动页面)
				SharedPreferenceHelper.setSplashImage("");
		} else
			for (final ImageAd item : ImageAds) {

			}
	}

	public static void updateImageAd(final ImageAd.EAdType type,
			final LinearLayout imageView, final int resID) {
		// Same as the ImageView overload, but it sets the layout's background instead of an image.
		updateImageAd(type, new ImageCallback() {
			@SuppressWarnings("deprecation")
			@Override
			public void callback(Bitmap bmp, String url) {
				if (bmp == null) {
					imageView.setBackgroundResource(resID);
					imageView.setTag("");
				} else {
					imageView.setBackgroundDrawable(new BitmapDrawable(bmp));
					imageView.setTag(url);
				}
			}
		});
	}

	/**
	 * The tag holds the ad URL set by updateImageAd. A null or empty tag means the view is showing
	 * the fallback, so the click is ignored.
	 */
	public static void onClick(ImageView ivAd) {
		if (ivAd.getTag() != null) {
			String url = ivAd.getTag().toString();
			if (!CommonHelper.StringIsEmpty(url))
				CommonHelper.openUrl(url);
		}
	}

	public static void onClick(LinearLayout llAd) {
		if (llAd.getTag() != null) {
			String url = llAd.getTag().toString();
			if (!CommonHelper.StringIsEmpty(url))
				CommonHelper.openUrl(url);
		}
	}

	public static interface ImageCallback {
		void callback(Bitmap bmp, String url);
	}
}
