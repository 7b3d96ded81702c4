/*
 * Launches the app the way a user would, for a look at its first screen. It brings up the backend
 * on port 8088 and the video server on 9700, and points the app at the backend through the
 * vmx.server property. It then resolves the launcher activity through the package manager and
 * builds it through its full lifecycle. Finally it renders the decor view at an exact 720×1280
 * into a lossless PNG.
 */
package com.cn.pelleria;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stub.BackendServer;
import stub.VideoPlatformServer;

/**
 * The start command (see README): starts the stand-in servers of stubs/, launches the app from the
 * manifest's launcher under Robolectric, prints which screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		BackendServer backend = BackendServer.start(8088);
		VideoPlatformServer video = VideoPlatformServer.start(9700);
		// Set after both servers are up and before the activity is built, so any reading of it
		// during launch already sees port 8088.
		System.setProperty("vmx.server", "127.0.0.1:8088");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launch intent names the launcher component; its class is loaded and checked to be an
		// Activity so buildActivity accepts it, with a ClassCastException otherwise.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		System.out.println("Screen: " + activity.getClass().getSimpleName());

		View v = activity.getWindow().getDecorView();
		// Both specs are EXACTLY, so the decor view takes the bitmap's size whatever its content;
		// without measure and layout it would have no size to draw.
		v.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1280, MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 1280);
		Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// FileOutputStream does not create directories, so target must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
		backend.stop();
		video.stop();
	}
}
