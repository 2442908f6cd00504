/*
 * Launches SplashActivity with a launcher intent and advances the main looper's clock past the
 * splash delay. It then draws the window's decor view into a bitmap, writes it to target/start.png
 * and prints the screen's visible text.
 */
package com.dalreno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dalreno.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (README): launches SplashActivity as the launcher does, lets its 1.5 s pass,
 * saves target/start.png and prints the screen's visible text. Not a test; run it by name.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity shown = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// 1600 ms of simulated time is 100 ms more than the splash delay, so the splash's delayed
		// step has already run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		View root = shown.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the decor view must have been laid out
		// by setup.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path: a missing target folder in the working directory makes the stream throw
		// FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + shown.getClass().getSimpleName() + " (screenshot target/start.png)");
		System.out.println(visibleText(root));
	}
}
