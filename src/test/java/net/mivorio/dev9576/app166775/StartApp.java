/*
 * Resolves the app's launcher activity through the package manager, runs it through create, start
 * and resume, then draws its window into a bitmap. start() builds the launch intent and takes the
 * first resolved activity. screenshot() lays out the decor view at a fixed 480x800 size, so the
 * image does not depend on the emulated display.
 */
package net.mivorio.dev9576.app166775;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, from its MAIN/LAUNCHER intent, and saves what it shows as
 * target/start.png. Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match; if no activity is declared for MAIN/LAUNCHER the list is
		// empty and this throws IndexOutOfBoundsException, failing the test.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		// Naming the component explicitly gives the activity the same intent a launcher tap would
		// send.
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
				.setup().visible().get();
		File png = screenshot(activity, "start");
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	static File screenshot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// EXACTLY specs force the decor view to 480x800 whatever its own layout asks for.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Real pixels depend on the NATIVE graphics mode set on the class.
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory; if target/ does not exist,
		// FileOutputStream throws FileNotFoundException.
		File png = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}
}
