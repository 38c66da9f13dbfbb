/*
 * Bitmap utilities: clipping to rounded or elliptical shapes, decoding from resources or files,
 * shrinking to JPEG bytes, and showing an image in a full-screen dialog, either from a resource or
 * after RemoteFileHelper has downloaded it. The Drawable overloads only unwrap a BitmapDrawable
 * and forward to the Bitmap versions, which all meet in the private float overload.
 */
package com.dordevik.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dordevik.myLawyers.MainActivity;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/** 图片辅助类 */
public class ImageHelper {
    /** 已下载图片的缓存，键为图片地址 */
    public static Map<String, CacheBitmap> cacheImages = new HashMap<String, CacheBitmap>();

    /**
     * Pairs a downloaded bitmap with the file name it was saved under, as held in cacheImages.
     */
    public static class CacheBitmap {
        public Bitmap Bmp;
        public String FileName;
    }

    /** 裁剪为圆形（椭圆） */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // Radii of half the width and half the height turn the rounded rectangle into an ellipse,
        // which is a circle when the bitmap is square.
        return getRoundedCornerBitmap(bitmap, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
    }

    /** 裁剪为圆角 */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        return getRoundedCornerBitmap(bitmap, (float) radius, (float) radius);
    }

    public static Bitmap getRoundedCornerBitmap(Drawable drawable) {
        // Throws ClassCastException for any Drawable that is not a BitmapDrawable.
        return getRoundedCornerBitmap(((BitmapDrawable) drawable).getBitmap());
    }

    public static Bitmap getRoundedCornerBitmap(Drawable drawable, int radius) {
        return getRoundedCornerBitmap(((BitmapDrawable) drawable).getBitmap(), radius);
    }

    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float rx, float ry) {
        // ARGB_8888 gives the output an alpha channel, so the area outside the shape stays
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rx, ry, paint);
        // SRC_IN draws the bitmap only where the shape just painted is opaque, so the shape must
        // be drawn before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    public static Bitmap getResource(int resId) {
        return BitmapFactory.decodeResource(MainActivity.getInstance().getResources(), resId);
    }

    public static Bitmap getLocalImage(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** 按比例缩小到 width x height 以内，返回 JPEG 数据 */
    public static byte[] compressBitmapToArray(String file, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        // The smaller ratio keeps the aspect within both bounds: 4000x3000 into 800x800 gives
        // min(0.2, 0.267) = 0.2, so 800x600.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Only shrinks; an image already within the bounds is compressed at its own size.
        if (scale < 1)
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
        return output.toByteArray();
    }

    /** 下载并全屏查看图片 */
    public static void viewUrl(final Context context, String url) {
        RemoteFileHelper.loadImage(url, new RemoteFileHelper.IImageDownloadListener() {
            @Override
            public Bitmap PrepareImage(Bitmap bmp) {
                // Passes the bitmap on unchanged before Done receives it.
                return bmp;
            }

            @Override
            public void Done(Bitmap bmp, String fileName) {
                view(context, bmp);
            }
        });
    }

    /** 全屏查看图片资源 */
    public static void viewById(Activity activity, int resId) {
        view(activity, BitmapFactory.decodeResource(activity.getResources(), resId));
    }

    /** 全屏显示图片，点击关闭 */
    static void view(Context context, Bitmap bmp) {
        // The dialog is final so the click listener can dismiss it; a tap anywhere on the image
        // closes the viewer.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bmp);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        dialog.show();
    }
}
