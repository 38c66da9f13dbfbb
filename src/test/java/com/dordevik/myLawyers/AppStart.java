/*
 * Runs a single Robolectric test that launches the app through AppHost, prints the backend address
 * and the visible texts, draws the whole window into a bitmap saved as a PNG, and then stops the
 * app and backend.
 */
package com.dordevik.myLawyers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start (README): runs the app under Robolectric against the backend stand-in, prints the home screen's texts and writes target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		MainActivity main = AppHost.launch();
		System.out.println("backend stand-in: " + AppHost.backend.baseUrl());
		View root = main.getWindow().getDecorView();
		for (String text : AppHost.visibleTexts(root)) System.out.println(text);
		// Native graphics mode makes draw produce real pixels; the decor view already has its
		// laid-out size once launch returns.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/home.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: target/home.png");
		// Runs only if nothing above threw, so on failure the backend is left running.
		AppHost.stop();
	}
}
