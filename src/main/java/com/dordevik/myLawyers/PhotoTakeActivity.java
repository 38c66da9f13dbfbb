/*
 * A two-button screen that gets a picture from the camera or the gallery, shrinks it with scale
 * and writes it as JPEG to a new file under the photo directory. Callers start it through start
 * and receive the file name through the static onReturn listener, not through an activity result.
 * The activity finishes after any result, including a cancel or an error.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import com.dordevik.helper.AppHelper;
import com.dordevik.helper.EnvironmentHelper;
import com.dordevik.helper.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo with the camera or picks one from the gallery, scales it to the size asked for (a
 * centred square when crop is set), saves it as JPEG under the photo path and hands the file name
 * to onReturn.
 */
public class PhotoTakeActivity extends Activity implements View.OnClickListener {
	public interface onTakeListener {
		void onTake(String fileName);
	}

	/**
	 * Static and shared by all instances: the caller sets it before start, it stays set until
	 * replaced, and it hears only about successful saves.
	 */
	public static onTakeListener onReturn;

	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	/**
	 * Set from the "crop", "width" and "height" extras; missing extras default to false and 0.
	 */
	private boolean crop;
	private int width, height;
	private String photoPath;

	public static void start(Activity activity, boolean crop, int width, int height) {
		Intent intent = new Intent(activity, PhotoTakeActivity.class);
		intent.putExtra("crop", crop);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_photo_take);

		crop = getIntent().getBooleanExtra("crop", false);
		width = getIntent().getIntExtra("width", 0);
		height = getIntent().getIntExtra("height", 0);
		photoPath = EnvironmentHelper.getPath() + EnvironmentHelper.getPhotoPath();
		// Created up front because the camera writes camera.jpg into this directory and the saved
		// photo goes there too.
		FileHelper.createDirectory(photoPath);

		findViewById(R.id.btnTake).setOnClickListener(this);
		findViewById(R.id.btnSelect).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTake: {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to this fixed file, so onActivityResult reopens it instead of
			// reading the result intent, and each capture overwrites the last one.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath + "/camera.jpg")));
			startActivityForResult(intent, TAKE_PHOTO);
			break;
		}
		case R.id.btnSelect: {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_PHOTO);
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			try {
				// A gallery pick returns its content URI in data.
				Uri uri = requestCode == TAKE_PHOTO ? Uri.fromFile(new File(photoPath + "/camera.jpg")) : data.getData();
				// Milliseconds since the epoch name the file, so successive saves get distinct
				// names.
				String fileName = String.format("%s/%d.jpg", photoPath, System.currentTimeMillis());
				FileOutputStream out = new FileOutputStream(fileName);
				scale(uri).compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				// Reached only after the JPEG has been written and the stream closed.
				if (onReturn != null) onReturn.onTake(fileName);
			} catch (Exception ex) {
				AppHelper.handleError(ex);
			}
		}
		finish();
	}

	Bitmap scale(Uri uri) throws IOException {
		// Decodes at the smallest power-of-two sample that still covers the target size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and leaves no bitmap in memory.
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = 1;
		// Doubles the sample while an image halved once more would still cover both targets:
		// 4000x3000 for 800x800 stops at 2 and decodes about 2000x1500, since 3000/4 = 750 falls
		// below 800.
		while (options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();

		int x = 0, y = 0, w = bitmap.getWidth(), h = bitmap.getHeight();
		// Crop keeps the centred square of the shorter side: in 2000x1500 it starts at x = 250, y
		// = 0 with a size of 1500.
		if (crop) {
			int size = Math.min(w, h);
			x = (w - size) / 2;
			y = (h - size) / 2;
			w = h = size;
		}
		// The smaller ratio fits both targets: the 1500 square into 800x800 gives 0.533, so
		// 800x800, and an uncropped 2000x1500 gives min(0.4, 0.533) = 0.4, so 800x600. A ratio
		// above 1 enlarges small images.
		float ratio = Math.min((float) width / w, (float) height / h);
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		return Bitmap.createBitmap(bitmap, x, y, w, h, matrix, true);
	}
}
