/*
 * Robolectric test of the first launch. The splash shows its image and, after three seconds of
 * main-looper time, opens the welcome screen, whose Next button stores "bienvenida" and leads to
 * the videos tab. A later splash then goes straight to the videos.
 */
package net.oblaria.android.norwayexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.time.Duration;

import net.oblaria.android.norwayexpert.videosretos.VIDEOS_RETOS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void splashLeadsToWelcomeOnceThenStraightToVideos() {
		HOME_SCREEN splash = Robolectric.buildActivity(HOME_SCREEN.class).setup().get();
		assertNotNull(((android.widget.ImageView) splash.findViewById(R.id.imageSplash)).getDrawable());
		// Three seconds of main-looper time are run so that any delayed step of the splash takes
		// place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		BIENVENIDA welcome = Ui.next(splash, BIENVENIDA.class);

		Ui.tap(welcome.findViewById(R.id.BtnNext));
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
				.getBoolean("bienvenida", false));
		VIDEOS_RETOS videos = Ui.next(welcome, VIDEOS_RETOS.class);
		assertEquals(10, ((LinearLayout) videos.findViewById(R.id.linearLayoutOfVideoButtons)).getChildCount());
		assertEquals(R.id.BtnTabVideos, ((RadioGroup) videos.findViewById(R.id.RGTabs)).getCheckedRadioButtonId());

		// The preferences written above persist within the test, so this second launch is expected
		// to skip the welcome screen.
		HOME_SCREEN again = Robolectric.buildActivity(HOME_SCREEN.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Ui.next(again, VIDEOS_RETOS.class);
	}
}
