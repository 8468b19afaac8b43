package net.oblaria.android.norwayexpert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import net.oblaria.android.norwayexpert.videosretos.VIDEOS_RETOS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.StubServer;

/**
 * Starts the app as its host would (README): the server stand-in, then HOME_SCREEN, following
 * the screens it starts and saving a screenshot of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		HOME_SCREEN splash = Robolectric.buildActivity(HOME_SCREEN.class).setup().get();
		screenshot(splash, "1_home_screen");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		BIENVENIDA welcome = Ui.next(splash, BIENVENIDA.class);
		screenshot(welcome, "2_bienvenida");
		Ui.tap(welcome.findViewById(R.id.BtnNext));
		screenshot(Ui.next(welcome, VIDEOS_RETOS.class), "3_videos_retos");
	}

	static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
