package start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import obmevo.app.LoginActivity;
import stubserver.BackendServer;
import stubserver.GraphServer;

/**
 * Starts the app as a user would (README: "Start the app"): the stand-in Graph and backend servers on
 * 127.0.0.1 with the sample data of stubs/data, then the manifest's Application and launcher activity in
 * Robolectric, as far as the first screen. Prints the screen's texts and saves a screenshot. Not a test:
 * it asserts nothing, and Surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		File out = new File("target/start");
		out.mkdirs();
		GraphServer.start(GraphServer.DEFAULT_PORT, new File("stubs/data/graph.json"), new File("stubs/data/images"), out);
		BackendServer.start(BackendServer.DEFAULT_PORT, new File("stubs/data/config.json"), out);
		try {
			LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
			View root = activity.getWindow().getDecorView();
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			System.out.println("== " + activity.getClass().getSimpleName() + " ==");
			printTexts(root);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File(out, "screen.png");
			try (FileOutputStream stream = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			BackendServer.stop();
			GraphServer.stop();
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
