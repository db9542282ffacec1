package com.solnonia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ViewSwitcher;

import com.solnonia.nservice.MainActivity;
import com.solnonia.nservice.R;
import com.solnonia.nservice.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as a phone's launcher would, against the running backend stand-in
 * at Contract.SERVER, and saves a picture of the main screen as target/start-screen.png. Not a
 * test: the README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AppTestBase.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		AppTestBase.waitFor(() -> ((ViewSwitcher) main.findViewById(R.id.viewSwicher)).getDisplayedChild() == 1
				&& ((GridView) main.findViewById(R.id.classificationGridView)).getChildCount() > 0);
		// the pictures of the slider and the grid arrive from the stand-in
		Thread.sleep(1500);
		AppTestBase.waitFor(() -> true);
		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("main screen saved as " + file.getAbsolutePath());
	}
}
