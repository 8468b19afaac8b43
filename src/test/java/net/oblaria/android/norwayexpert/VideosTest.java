package net.oblaria.android.norwayexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;


import net.oblaria.android.norwayexpert.utils.Utils;
import net.oblaria.android.norwayexpert.utils.task.dto.Usuario;
import net.oblaria.android.norwayexpert.videosretos.V_ModoJuego;
import net.oblaria.android.norwayexpert.videosretos.V_ModoPrueba;
import net.oblaria.android.norwayexpert.videosretos.V_RetosAcceso;
import net.oblaria.android.norwayexpert.videosretos.V_RetosRegistro;
import net.oblaria.android.norwayexpert.videosretos.V_RetosUsuarioRegistrado;
import net.oblaria.android.norwayexpert.videosretos.V_VideoPresentacion;
import net.oblaria.android.norwayexpert.videosretos.VIDEOS_RETOS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class VideosTest {
	private static final String MEDIA = "http://media-host.example/videos/";

	@Test
	public void watchedVideosAreDimmedUnlockTheirChallengesAndSyncWithTheServer() throws Exception {
		StubServer.start();
		StubServer.reset();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));

		// A new user watches Oslo in Spanish, turning the device to full screen and back.
		VIDEOS_RETOS list = Robolectric.buildActivity(VIDEOS_RETOS.class).setup().get();
		ActivityController<V_VideoPresentacion> oslo = open(list, R.id.BtnVideoOslo);
		assertEquals("Oslo", ((TextView) oslo.get().findViewById(R.id.nombreVideo)).getText().toString());
		assertPlaying(oslo.get(), MEDIA + "OSLO_es.mp4");
		RuntimeEnvironment.setQualifiers("+land");
		oslo.configurationChange();
		assertNull(oslo.get().findViewById(R.id.nombreVideo));
		assertPlaying(oslo.get(), MEDIA + "OSLO_es.mp4");
		RuntimeEnvironment.setQualifiers("+port");
		oslo.configurationChange();
		assertEquals("Oslo", ((TextView) oslo.get().findViewById(R.id.nombreVideo)).getText().toString());
		VideoView playing = (VideoView) oslo.get().findViewById(R.id.videoView_video);
		playing.seekTo(20000);
		oslo.pause().resume();
		assertEquals(20000, playing.getCurrentPosition());
		complete(list, oslo.get());
		assertTrue(dimmed(list, R.id.BtnVideoOslo));
		assertFalse(dimmed(list, R.id.BtnVideoInfPractica));

		// Back on a video that has not loaded yet leaves it unwatched.
		V_VideoPresentacion bergen = open(list, R.id.BtnVideoFNBergen).get();
		shadowOf((VideoView) bergen.findViewById(R.id.videoView_video)).setDuration(-1);
		bergen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(bergen.isFinishing());
		shadowOf(list).receiveResult(bergen.getIntent(), shadowOf(bergen).getResultCode(), null);
		assertFalse(dimmed(list, R.id.BtnVideoFNBergen));

		// Logged in, with the German locale, the winter video plays and both videos reach the server.
		Ui.post("crearusuario", "nombre=Ana&apellidos=Berg&movil=600100200&email=ana@example.com&usuario=ana&pass=pw1&idp=es");
		SharedPreferences settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
		settings.edit().putString("user", "ana").putString("password", "pw1").commit();
		Utils.changeLocale(app, "de");
		list = Robolectric.buildActivity(VIDEOS_RETOS.class).setup().get();
		V_VideoPresentacion winter = open(list, R.id.BtnVideoActInvierno).get();
		assertPlaying(winter, MEDIA + "HURTIGRUTEN_de.mp4");
		complete(list, winter);
		assertTrue(dimmed(list, R.id.BtnVideoActInvierno));
		assertEquals("2 0", new Gson().fromJson(Ui.post("loginusuario", "usuario=ana&pass=pw1"),
				Usuario.class).getVideosVistos());

		// On a fresh install the user logs in through the game mode; the server's videos come back.
		settings.edit().clear().commit();
		list = Robolectric.buildActivity(VIDEOS_RETOS.class).setup().get();
		assertFalse(dimmed(list, R.id.BtnVideoOslo));
		Ui.tap(list.findViewById(R.id.BtnTopBarRetos));
		V_RetosAcceso retos = Ui.next(list, V_RetosAcceso.class);
		Ui.tap(retos.findViewById(R.id.BtnModoJuego));
		V_RetosRegistro registro = Ui.next(retos, V_RetosRegistro.class);
		Ui.tap(registro.findViewById(R.id.BtnMJUsuarioRegistrado));
		V_RetosUsuarioRegistrado login = Ui.next(registro, V_RetosUsuarioRegistrado.class);
		((EditText) login.findViewById(R.id.TxtUser)).setText("ana");
		((EditText) login.findViewById(R.id.TxtPass)).setText("pw1");
		Ui.tap(login.findViewById(R.id.BtnUsuarioREntrar));
		assertUnlocked(Ui.next(login, V_ModoJuego.class), R.id.linearLayoutModoJuego);
		Ui.tap(retos.findViewById(R.id.BtnModoPrueba));
		assertUnlocked(Ui.next(retos, V_ModoPrueba.class), R.id.linearLayoutModoPrueba);
		Ui.tap(retos.findViewById(R.id.BtnTopBarVideos));
		list = Ui.next(retos, VIDEOS_RETOS.class);
		assertTrue(dimmed(list, R.id.BtnVideoOslo) && dimmed(list, R.id.BtnVideoActInvierno));
		assertFalse(dimmed(list, R.id.BtnVideoFNBergen));
	}

	private static ActivityController<V_VideoPresentacion> open(Activity list, int button) {
		Ui.tap(list.findViewById(button));
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(V_VideoPresentacion.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(V_VideoPresentacion.class, started).setup();
	}

	private static void assertPlaying(Activity video, String uri) {
		VideoView view = (VideoView) video.findViewById(R.id.videoView_video);
		assertEquals(uri, shadowOf(view).getVideoURIString());
		assertTrue(view.isPlaying());
	}

	/** The video plays to its end; the screen closes and hands its result back to the list. */
	private static void complete(Activity list, Activity video) {
		VideoView view = (VideoView) video.findViewById(R.id.videoView_video);
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		Ui.waitUntil(video::isFinishing);
		shadowOf(list).receiveResult(video.getIntent(), shadowOf(video).getResultCode(), null);
	}

	private static boolean dimmed(Activity list, int button) {
		Animation alpha = list.findViewById(button).getAnimation();
		if (alpha == null) return false;
		Transformation t = new Transformation();
		alpha.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
		return t.getAlpha() < 1;
	}

	/** Challenges 2 (Oslo) and 10 (winter) are open; challenge 1 stays locked. */
	private static void assertUnlocked(Activity mode, int grid) {
		LinearLayout buttons = (LinearLayout) mode.findViewById(grid);
		assertTrue(buttons.findViewWithTag("1").isEnabled() && buttons.findViewWithTag("9").isEnabled());
		assertFalse(buttons.findViewWithTag("0").isEnabled());
	}
}
