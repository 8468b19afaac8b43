/*
 * Robolectric tests of the challenge game mode against StubServer, which is started and reset
 * before each test. The long test registers a new user and plays two challenges. It then checks
 * the results three ways: the grid refusing a repeat, the user record fetched from the server, and
 * the profile screen. The other tests cover login after a wrong password, leaving registration
 * unfinished or skipping it with a stored user, and the grid's loading dialog. Dialogs are closed
 * through ok, and time limits are passed by running the main looper forward.
 */
package net.oblaria.android.norwayexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.List;

import net.oblaria.android.norwayexpert.perfil.P_MiPerfil;
import net.oblaria.android.norwayexpert.utils.task.dto.Usuario;
import net.oblaria.android.norwayexpert.videosretos.*;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GameModeTest {
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StubServer.start();
		StubServer.reset();
		// Every data source given to the media player reports a 500 ms length and no preparation
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@Test
	public void newUserRegistersPlaysAndResultsReachServerAndProfile() throws Exception {
		// videos 1 and 2 were watched before registering: they unlock challenges 1 and 2
		ctx.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("arrayOfVideos", "[{\"numeroDeVideo\":1},{\"numeroDeVideo\":2}]").commit();
		V_RetosRegistro registro = Ui.next(gameMode(), V_RetosRegistro.class);
		Ui.tap(registro.findViewById(R.id.BtnMJNuevoUsuario));
		V_CondicionesLegales condiciones = Ui.next(registro, V_CondicionesLegales.class);
		Ui.tap(condiciones.findViewById(R.id.BtnAcepto));
		V_RetosNuevoUsuario form = Ui.next(condiciones, V_RetosNuevoUsuario.class);
		Ui.type(form, R.id.TxtNuevoNombre, "Kari");
		Ui.type(form, R.id.TxtNuevoApellidos, "Nordmann");
		Ui.type(form, R.id.TxtNuevoMovil, "612345678");
		Ui.type(form, R.id.TxtNuevoEmail, "kari@example.com");
		Ui.type(form, R.id.TxtNuevoUsuario, "kari");
		Ui.type(form, R.id.TxtNuevoContraseña, "secret1");
		Ui.tap(form.findViewById(R.id.BtnUsuarioNuevoSiguiente));
		V_RetosNuevoUsuario2 form2 = Ui.next(form, V_RetosNuevoUsuario2.class);
		Ui.type(form2, R.id.TxtNuevoCodigoPostalAgencia, "M11AE"); // five characters, not a Spanish code
		Ui.tap(form2.findViewById(R.id.BtnUsuarioNuevoRegistro));
		// The five-character code is rejected with a dialog. Once the field is emptied,
		// registration goes through to the game grid.
		assertEquals(form2.getString(R.string.codigo_postal_no_valido), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ok();
		Ui.type(form2, R.id.TxtNuevoCodigoPostalAgencia, "");
		Ui.tap(form2.findViewById(R.id.BtnUsuarioNuevoRegistro));
		V_ModoJuego juego = Ui.next(form2, V_ModoJuego.class);

		// challenge 1: map hit, two right answers, two questions run out of time (2 errors: passed)
		Activity q = start(juego, "0");
		View map = q.findViewById(R.id.ImgMapaDesnudo);
		// The hit point is set on a 320 × 480 reference and scaled to the screen: on 320 × 480 it
		// is (250, 30), and on 640 × 960 it is (500, 60).
		float x = 250f * RetoMapa.getScreenWidth(q) / 320, y = 30f * RetoMapa.getScreenHeight(q) / 480;
		map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
		q = answer(q, RetoTresOpciones.class);
		// Tag "1" is the option the test counts as right in each three-option question.
		Ui.tap(q.findViewById(R.id.linearLayoutOfRetoTresOpciones).findViewWithTag("1"));
		q = answer(q, RetoUnirBotones.class);
		q = timeOut(q, RetoTresOpciones.class);
		Ui.tap(q.findViewById(R.id.linearLayoutOfRetoTresOpciones).findViewWithTag("1"));
		q = answer(q, RetoUnirBotonesCuatroOpciones.class);
		// The last question passes null, so timeOut returns without starting another. The two ok
		// calls that follow close its dialog and then the score dialog.
		timeOut(q, null);
		ok();
		// The score is taken as the digits of the result dialog's message, so a message such as
		// "You got 35 points" gives "35".
		String score = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().replaceAll("\\D", "");
		ok();
		juego = Ui.next(q, V_ModoJuego.class);

		// challenge 2: every question runs out of time (failed)
		q = start(juego, "1");
		// Each iteration lets the current question time out and opens the listed next one. With
		// the final timeOut below, all five questions of challenge 2 time out.
		for (Class<? extends Activity> c : List.of(RetoImagenes.class, RetoTresOpciones.class,
				RetoImagenDistorsionada.class, RetoUnirBotones.class))
			q = timeOut(q, c);
		timeOut(q, null);
		ok();
		ok();
		juego = Ui.next(q, V_ModoJuego.class);
		// Waits until the latest dialog, the grid's loading dialog, is hidden before the grid is
		// tapped.
		waitForLoading();

		// Challenge 1 was already played, so its tile only shows no_puede_volver_a_hacer_reto and
		// starts no activity.
		Ui.tap(juego.findViewById(R.id.linearLayoutModoJuego).findViewWithTag("0"));
		assertEquals(juego.getString(R.string.no_puede_volver_a_hacer_reto),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(juego).getNextStartedActivity());

		// Logs in on the server directly and maps the answer into Usuario. Tag "0" is challenge 1
		// and tag "1" is challenge 2, hence "1" done and "2" wrong.
		Usuario server = new Gson().fromJson(Ui.post("loginusuario", "usuario=kari&pass=secret1"), Usuario.class);
		assertEquals("1", server.getRetosRealizados().trim());
		assertEquals("2", server.getRetosErroneos().trim());
		assertEquals(score, server.getPuntuacion() + "");

		P_MiPerfil perfil = Robolectric.buildActivity(P_MiPerfil.class).setup().get();
		TextView puntos = perfil.findViewById(R.id.TxtTusPuntos);
		// The points field is filled later, so the test waits until it holds text.
		Ui.waitUntil(() -> puntos.getText().length() > 0);
		assertEquals(score, puntos.getText().toString());
		assertEquals("1" + perfil.getString(R.string.de_10_retos),
				((TextView) perfil.findViewById(R.id.TxtRetosHechos)).getText().toString());
	}

	@Test
	public void registeredUserLogsInFromGameModeAfterAWrongPassword() throws Exception {
		// The user is created on the server only, so the app's preferences know nothing of it
		// until login succeeds.
		Ui.post("crearusuario", "nombre=Ola&apellidos=Hansen&movil=698765432&email=ola@example.com&usuario=ola&pass=secret1");

		V_RetosRegistro registro = Ui.next(gameMode(), V_RetosRegistro.class);
		Ui.tap(registro.findViewById(R.id.BtnMJUsuarioRegistrado));
		V_RetosUsuarioRegistrado login = Ui.next(registro, V_RetosUsuarioRegistrado.class);
		Ui.type(login, R.id.TxtUser, "ola");
		Ui.type(login, R.id.TxtPass, "wrong1");
		Ui.tap(login.findViewById(R.id.BtnUsuarioREntrar));
		// ProgressDialog is itself an AlertDialog, so the wait skips the loading dialog and stops
		// at the error alert.
		Ui.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(login.getString(R.string.error) + login.getString(R.string.pass_no_valida_dos_puntos),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A failed login stores no "user".
		assertNull(ctx.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("user", null));

		Ui.type(login, R.id.TxtPass, "secret1");
		Ui.tap(login.findViewById(R.id.BtnUsuarioREntrar));
		Ui.next(login, V_ModoJuego.class);
		assertEquals("ola", ctx.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("user", null));
	}

	@Test
	public void leavingTheRegistrationUnfinishedIsNoAcceptanceAndAStoredUserPassesStraightThrough() {
		V_RetosRegistro registro = Ui.next(gameMode(), V_RetosRegistro.class);
		Ui.tap(registro.findViewById(R.id.BtnMJNuevoUsuario));
		V_CondicionesLegales condiciones = Ui.next(registro, V_CondicionesLegales.class);
		Ui.tap(condiciones.findViewById(R.id.BtnAcepto));
		V_RetosNuevoUsuario form = Ui.next(condiciones, V_RetosNuevoUsuario.class);
		// A volume key is not consumed by the form's onKeyDown.
		assertFalse(form.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// After the cancelled result the conditions screen is still open and its decline button
		// still works, so leaving the form unfinished counts as no acceptance.
		shadowOf(condiciones).receiveResult(form.getIntent(), Activity.RESULT_CANCELED, null); // closed unfinished

		Ui.tap(condiciones.findViewById(R.id.BtnNoAcepto));
		ok();
		assertTrue(condiciones.isFinishing());
		// Declining finishes the conditions screen, and its result goes back to the registration
		// screen, which stays open.
		shadowOf(registro).receiveResult(condiciones.getIntent(), shadowOf(condiciones).getResultCode(), null);
		assertFalse(registro.isFinishing());

		ctx.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("user", "ola").commit();
		registro = Robolectric.buildActivity(V_RetosRegistro.class).setup().get();
		// With "user" stored, the new registration screen has already started another screen, and
		// even a cancelled result from that screen finishes the registration screen.
		shadowOf(registro).receiveResult(shadowOf(registro).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(registro.isFinishing());
	}

	@Test
	public void withNoUserStoredTheGridIsNotLeftBehindItsLoadingDialog() {
		ctx.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("arrayOfVideos", "[{\"numeroDeVideo\":1}]").commit();
		V_ModoJuego juego = Robolectric.buildActivity(V_ModoJuego.class).setup().get();
		// With no user stored, the grid's loading dialog is not left showing after creation, nor
		// after a tile's screen returns cancelled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Ui.tap(juego.findViewById(R.id.linearLayoutModoJuego).findViewWithTag("0"));
		shadowOf(juego).receiveResult(shadowOf(juego).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Retos tab, game mode button. */
	private V_RetosAcceso gameMode() {
		V_RetosAcceso acceso = Robolectric.buildActivity(V_RetosAcceso.class).setup().get();
		Ui.tap(acceso.findViewById(R.id.BtnModoJuego));
		return acceso;
	}

	/** Taps a challenge of the grid, then the intro's start button; returns its first question. */
	private static Activity start(V_ModoJuego juego, String tag) {
		Ui.tap(juego.findViewById(R.id.linearLayoutModoJuego).findViewWithTag(tag));
		ComenzarReto intro = Ui.next(juego, ComenzarReto.class);
		Ui.tap(intro.findViewById(R.id.btnComenzarReto));
		Activity q = Ui.next(intro, RetoMapa.class);
		Ui.tap(q.findViewById(R.id.btnComenzar));
		return q;
	}

	/** Closes the answered question's dialog and starts the next question. */
	private static Activity answer(Activity q, Class<? extends Activity> next) {
		ok();
		Activity n = Ui.next(q, next);
		// The next screen may be a challenge intro, a question with its own start button or a
		// distorted-image question, and whichever of these buttons exists is tapped.
		int[] starts = { R.id.btnComenzarReto, R.id.btnComenzar, R.id.btnComenzarImagenDistorsionada };
		for (int id : starts)
			if (n.findViewById(id) != null) Ui.tap(n.findViewById(id));
		return n;
	}

	/** Lets the question's time run out (after the slides, where there are some). */
	private static Activity timeOut(Activity q, Class<? extends Activity> next) {
		// 45 s of main-looper time is run, which the test takes as longer than any question's
		// limit, slides included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
		return next == null ? null : answer(q, next);
	}

	private static void ok() {
		// Taps the positive button of the most recent alert dialog and lets posted work run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.idle();
	}

	private static void waitForLoading() {
		Ui.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
