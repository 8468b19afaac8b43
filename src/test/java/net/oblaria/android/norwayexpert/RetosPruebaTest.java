/*
 * Plays the test-mode and game-mode challenges through their five question screens. play taps a
 * challenge in a grid, passes its intro, answers each question with answer, confirms each feedback
 * dialog, and returns the final dialog's title and message. Expected answers and map frames come
 * from the properties that Utils loads, keyed by question and challenge number. Before each test,
 * videos 1 and 2 are stored as watched and test mode is opened.
 */
package net.oblaria.android.norwayexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import net.oblaria.android.norwayexpert.utils.Utils;
import net.oblaria.android.norwayexpert.videosretos.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test mode: the challenges unlocked by watched videos, their five question screens and result. */
@RunWith(RobolectricTestRunner.class)
public class RetosPruebaTest {
	/**
	 * Index 0 is null so that ORDER.get(r) takes the 1-based challenge number; entries 3 and 4 are
	 * null and are never played here.
	 */
	static final List<List<Class<? extends Activity>>> ORDER = Arrays.asList(null,
			Arrays.asList(RetoMapa.class, RetoTresOpciones.class, RetoUnirBotones.class, RetoTresOpciones.class, RetoUnirBotonesCuatroOpciones.class),
			Arrays.asList(RetoMapa.class, RetoImagenes.class, RetoTresOpciones.class, RetoImagenDistorsionada.class, RetoUnirBotones.class),
			null, null,
			Arrays.asList(RetoMapa.class, RetoImagenDistorsionada.class, RetoImagenes.class, RetoUnirBotones.class, RetoTresOpciones.class));
	V_ModoPrueba prueba;
	Properties data;

	@Before
	public void watchedVideosOneAndTwo() {
		// Every media source reports a 500 ms duration with no preparation delay, so the players
		// prepare without real files.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		Context app = RuntimeEnvironment.getApplication();
		// Watched videos 1 and 2 unlock challenges 1 and 2. In the grid, challenge r has the tag r
		// - 1.
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("arrayOfVideos", "[{\"numeroDeVideo\":1},{\"numeroDeVideo\":2}]").commit();
		data = new Utils().getProperties(app);
		V_RetosAcceso acceso = Robolectric.buildActivity(V_RetosAcceso.class).setup().get();
		Ui.tap(acceso.findViewById(R.id.BtnModoPrueba));
		prueba = Ui.next(acceso, V_ModoPrueba.class);
	}

	@Test
	public void challengeTwoAnsweredRightEndsWithItsScoreAndChallengeThreeIsLocked() {
		View reto3 = prueba.findViewById(R.id.linearLayoutModoPrueba).findViewWithTag("2");
		// Challenge 3, tag "2", is disabled, and tapping it starts no activity.
		assertFalse(reto3.isEnabled());
		Ui.tap(reto3);
		assertNull(shadowOf(prueba).getNextStartedActivity());

		// Each right answer is worth 250, so five right answers give 1250.
		assertEquals("Challenge passed|Your score is 1250 points.", play(prueba, 2, "+++++"));
	}

	@Test
	public void threeWrongFailTimeoutCountsWrongAndEachTypeJudgesRightAndWrong() {
		// "--t++" is two wrong answers plus a timeout, three misses, which fails the challenge.
		// The other lines give 3 × 250 = 750 and 4 × 250 = 1000 with the wrong answer at different
		// positions, so each question type must score right and wrong answers correctly.
		assertEquals("CHALLENGE FINISHED|" + prueba.getString(R.string.no_has_superado_el_reto), play(prueba, 2, "--t++"));
		assertEquals("Challenge passed|Your score is 750 points.", play(prueba, 2, "+++--"));
		assertEquals("Challenge passed|Your score is 1000 points.", play(prueba, 1, "+-+++"));
		assertEquals("Challenge passed|Your score is 1000 points.", play(prueba, 1, "++++-"));
	}

	@Test
	public void gameModeWithNoUserStoredGoesBackToItsGridAfterEachResult() {
		// Video 5 is added so that challenge 5 is open in the game grid.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("arrayOfVideos",
				"[{\"numeroDeVideo\":1},{\"numeroDeVideo\":2},{\"numeroDeVideo\":5}]").commit();
		V_ModoJuego juego = Robolectric.buildActivity(V_ModoJuego.class).setup().get();
		// The first character is the challenge number and the rest its five answers; each game
		// must return to V_ModoJuego, and afterwards no dialog may still be showing.
		for (String game : new String[] {"1-----", "1+++++", "2-----", "5-----", "5+++++"})
			play(juego, game.charAt(0) - '0', game.substring(1));
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
	}

	@Test
	public void aQuestionLeftDuringItsCountdownShowsNothingWhenTheTimeWouldHaveRunOut() {
		for (int r = 1; r <= 2; r++)
			for (int p = 0; p < 5; p++) {
				// Each question is started directly with the extras the challenge flow passes: the
				// mode, the 0-based challenge index and the question index.
				Intent i = new Intent(prueba, ORDER.get(r).get(p)).putExtra("modo", "prueba")
						.putExtra("indexOfReto", r - 1).putExtra("indexOfPreg", p);
				ActivityController<? extends Activity> q = Robolectric.buildActivity(ORDER.get(r).get(p), i).setup();
				begin(q.get());
				// The activity is left mid-countdown, and then the clock moves past the time
				// limit; no timeout dialog may appear.
				q.pause().stop().destroy();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
				assertNull(ShadowAlertDialog.getLatestAlertDialog());
			}
	}

	/** Starts challenge r from the grid, answers its questions ('+' right, '-' wrong, 't' time out), returns the result dialog and follows its OK back to the grid. */
	String play(Activity grid, int r, String answers) {
		// Game mode and test mode hold their challenge buttons in different containers.
		Ui.tap(grid.findViewById(grid instanceof V_ModoJuego ? R.id.linearLayoutModoJuego : R.id.linearLayoutModoPrueba)
				.findViewWithTag("" + (r - 1)));
		ComenzarReto intro = Ui.next(grid, ComenzarReto.class);
		Ui.tap(intro.findViewById(R.id.btnComenzarReto));
		Activity q = intro;
		for (int p = 1; p <= 5; p++) {
			// Each question is the activity started by the previous one, and ORDER gives its class
			// for that position.
			q = Ui.next(q, ORDER.get(r).get(p - 1));
			answer(q, answers.charAt(p - 1), data.getProperty("respuestaCorrectaPregunta" + p + "Reto" + r),
					data.getProperty("coordenadasPregunta" + p + "Reto" + r));
			// Each answer brings up a feedback alert; its OK, once the looper is idled, opens the
			// next question or, after the fifth, the result.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Ui.idle();
		}
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		String shown = shadowOf(result).getTitle() + "|" + shadowOf(result).getMessage();
		result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// OK on the result must bring back the same grid class the game started from.
		Ui.next(q, grid.getClass());
		return shown;
	}

	static void answer(Activity q, char how, String right, String frame) {
		begin(q);
		if (how == 't') {
			// Idling 31 s with no tap lets the question's countdown run out.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
			return;
		}
		View root = q.getWindow().getDecorView();
		if (q instanceof RetoMapa) {
			String[] f = frame.split(",");
			// frame holds two corners in a 320×480 reference space, and a right answer taps its
			// centre scaled to the screen. For example, "100,200,140,240" gives (120,220), which
			// becomes (240,440) on a 640×960 screen. A wrong answer taps reference point (1,1)
			// instead.
			float x = (Float.parseFloat(f[0]) + Float.parseFloat(f[2])) / 2, y = (Float.parseFloat(f[1]) + Float.parseFloat(f[3])) / 2;
			if (how == '-') x = y = 1;
			touch(q.findViewById(R.id.ImgMapaDesnudo), x * RetoMapa.getScreenWidth(q) / 320, y * RetoMapa.getScreenHeight(q) / 480);
			return;
		}
		// right lists the tags to tap, separated by spaces, in order.
		String[] tags = right.split(" ");
		// With a single tag, the wrong answer is the next of three options: "2" becomes "0".
		if (how == '-' && tags.length == 1) tags[0] = "" + (Integer.parseInt(tags[0]) + 1) % 3;
		// For RetoImagenes the wrong tag is the first digit from 0 to 4 not in right: for "1 3",
		// the digits left are "024", so "0" is tapped.
		if (how == '-' && q instanceof RetoImagenes) tags[0] = "01234".replaceAll("[" + right + "]", "").substring(0, 1);
		// With more than three tags, swapping the second and fourth taps the same buttons but
		// pairs them wrongly.
		if (how == '-' && tags.length > 3) { String t = tags[1]; tags[1] = tags[3]; tags[3] = t; }
		for (String t : tags) Ui.tap(root.findViewWithTag(t));
	}

	/** Taps the question's start button and waits for its slides, if it has any: its countdown runs. */
	static void begin(Activity q) {
		// Whichever start button the question has gets tapped; a question may have none.
		for (int id : new int[] {R.id.btnComenzarReto, R.id.btnComenzarImagenDistorsionada, R.id.btnComenzar}) {
			if (q.findViewById(id) != null) Ui.tap(q.findViewById(id));
		}
		// RetoImagenes gets 10 s of looper time for its slides; the other questions only run tasks
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(q instanceof RetoImagenes ? 10 : 0));
	}

	static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make a tap, and Ui.idle then runs
		// whatever the touch posted.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Ui.idle();
	}
}
