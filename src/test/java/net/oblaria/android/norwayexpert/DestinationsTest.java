/*
 * Robolectric tests of the Destinations tab. The first walks from the hub into every destination
 * page and its sub-pages. It checks that each page opens under the Destinations tab and that its
 * web button fires an ACTION_VIEW with the page's link, then presses back and hands the result to
 * the parent by hand. The other tests cover the hub's back key with and without reminders, the
 * page flipper's swipes, and the language-dependent header and German layouts. The helpers open,
 * leaf, back and pressBack are chained so that each step asserts its own outcome.
 */
package net.oblaria.android.norwayexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Locale;

import net.oblaria.android.norwayexpert.info.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DestinationsTest {

	@Test
	public void everyDestinationOpensFromTheHubWithItsLinkAndBackReturns() {
		INFORMACIONNORUEGA hub = Robolectric.buildActivity(INFORMACIONNORUEGA.class).setup().get();
		assertEquals(R.id.BtnTabDestinos, ((RadioGroup) hub.findViewById(R.id.RGTabs)).getCheckedRadioButtonId());
		leaf(hub, R.id.BtnInfPractica, I_InformacionPractica.class, s(R.string.link_1));
		Activity oslo = open(hub, R.id.BtnOslo, I_Oslo.class, s(R.string.link_2));
		leaf(oslo, R.id.BtnOsloPAtractivos, I_OsloPAtractivos.class, s(R.string.link_2_2));
		leaf(oslo, R.id.BtnOsloCard, I_OsloCard.class, s(R.string.link_2_3));
		leaf(oslo, R.id.BtnOsloAlojamiento, I_OsloAlojamiento.class, s(R.string.link_2_4));
		back(hub, oslo);
		leaf(hub, R.id.BtnFNStavanger, I_FNStavanger.class, s(R.string.link_3));
		// Bergen's web button is compared with a literal address rather than a string resource.
		Activity bergen = open(hub, R.id.BtnFNBergen, I_FNBergen.class,
				"http://www.visitnorway.com/es/Donde-ir/La-Noruega-de-los-Fiordos/Bergen/");
		// A 120-pixel leftward drag moves the flipper from the first page to the second, with Dot2
		// checked, before the sub-page buttons are tapped.
		swipe(bergen, R.id.details_bergen, -120, 1, R.id.Dot2);
		leaf(bergen, R.id.BtnQueVerBergen, I_FNBergenQueVer.class, s(R.string.link_4_1));
		leaf(bergen, R.id.BtnTarjetaBergen, I_FNBergenTarjeta.class, s(R.string.link_4_2));
		leaf(bergen, R.id.BtnAlojamientoBergen, I_FNBergenAlojamiento.class, s(R.string.link_4_3));
		leaf(bergen, R.id.BtnAlrededoresBergen, I_FNBergenAlrededores.class, s(R.string.link_4_4));
		back(hub, bergen);
		Activity alesund = open(hub, R.id.BtnFNAlesund, I_FNAlesund.class, s(R.string.link_5));
		swipe(alesund, R.id.details_alesund, -120, 1, R.id.Dot2);
		leaf(alesund, R.id.BtnQueHacerAlesund, I_FNAlesundQueHacer.class, s(R.string.link_5_1));
		leaf(alesund, R.id.BtnAlrededoresAlesund, I_FNAlesundAlrededores.class, s(R.string.link_5_2));
		leaf(alesund, R.id.BtnGeiranger, I_FNAlesundGeiranger.class, s(R.string.link_5_3));
		leaf(alesund, R.id.BtnCarreteraAtlantico, I_FNAlesundCarretera.class, s(R.string.link_5_4));
		leaf(alesund, R.id.BtnAlojamientoAlesund, I_FNAlesundAlojamiento.class, s(R.string.link_5_5));
		back(hub, alesund);
		leaf(hub, R.id.BtnIslas, I_Islas.class, s(R.string.link_6));
		Activity tromso = open(hub, R.id.BtnTromso, I_Tromso.class, s(R.string.link_7));
		swipe(tromso, R.id.details_tromso, -120, 1, R.id.Dot2);
		leaf(tromso, R.id.BtnHacerTromso, I_TromsoHacer.class, s(R.string.link_7_1));
		leaf(tromso, R.id.BtnAlrededoresTromso, I_TromsoAlrededores.class, s(R.string.link_7_2));
		leaf(tromso, R.id.BtnAlojamientoTromso, I_TromsoAlojamiento.class, s(R.string.link_7_3));
		back(hub, tromso);
		leaf(hub, R.id.BtnLaponiaNoruega, I_Laponia.class, s(R.string.link_8));
		Activity summer = open(hub, R.id.BtnActVerano, I_ActividadesVerano.class, s(R.string.link_9));
		leaf(summer, R.id.BtnAVFiordos, I_AVFiordos.class, s(R.string.link_9_1));
		leaf(summer, R.id.BtnAVNorte, I_AVNorte.class, s(R.string.link_9_2));
		back(hub, summer);
		Activity winter = open(hub, R.id.BtnActInvierno, I_ActividadesInvierno.class, s(R.string.link_10));
		leaf(winter, R.id.BtnAIFiordos, I_AIFiordos.class, s(R.string.link_10_2));
		leaf(winter, R.id.BtnAINorte, I_AINorte.class, s(R.string.link_10_2));
		back(hub, winter);

		// Back on the hub leaves every tab with RESULT_OK and sets the 5-day reminder.
		pressBack(hub);
		assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
		assertFalse(hub.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("appAbierta", true));
		long at = shadowOf((AlarmManager) hub.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime;
		// The gap between now and the trigger time should be 5 × 24 × 3600 × 1000 = 432,000,000
		// ms, with a 60,000 ms tolerance for the time the test itself takes.
		assertEquals(5 * 24 * 3600 * 1000L, at - System.currentTimeMillis(), 60000);
	}

	@Test
	public void hubBackWithRemindersOffSetsNoAlarm() {
		// Reminders are switched off in the shared preferences before the hub is built, so the
		// back key is expected to set no alarm at all.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putBoolean("alertas", false).commit();
		INFORMACIONNORUEGA hub = Robolectric.buildActivity(INFORMACIONNORUEGA.class).setup().get();
		pressBack(hub);
		assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
		assertNull(shadowOf((AlarmManager) hub.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	/** Right swipes walk the pages backwards (wrapping to the third); a short drag flips nothing. */
	@Test
	public void swipesBackwardsWrapAndShortDragsStay() {
		// Each row pairs a page class with the id of its flipper, and both are cast back when
		// used.
		Object[][] pages = { { I_FNAlesund.class, R.id.details_alesund }, { I_FNBergen.class, R.id.details_bergen },
				{ I_Tromso.class, R.id.details_tromso } };
		for (Object[] p : pages) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) p[0]).setup().get();
			int flipper = (Integer) p[1];
			// Starting on the first page, a right drag wraps to the third (Dot3) and a second one
			// goes back to the second (Dot2). An 80-pixel left drag then leaves the flipper where
			// it is.
			swipe(a, flipper, 120, 2, R.id.Dot3);
			swipe(a, flipper, 120, 1, R.id.Dot2);
			swipe(a, flipper, -80, 1, R.id.Dot2);
		}
	}

	@Test
	public void headerAndGermanLayoutsFollowTheLanguage() {
		// Locale.setDefault is global to the test JVM, so the saved value is restored in finally
		// whatever fails.
		Locale saved = Locale.getDefault();
		try {
			// Each row is a language and the drawable entry name the header must be created from;
			// German uses header_masinfo_ing.
			String[][] headers = { { "es", "header_masinfo" }, { "ru", "header_masinfo_rus" },
					{ "fr", "header_masinfo_fra" }, { "de", "header_masinfo_ing" } };
			for (String[] h : headers) {
				Locale.setDefault(new Locale(h[0]));
				INFORMACIONNORUEGA hub = Robolectric.buildActivity(INFORMACIONNORUEGA.class).setup().get();
				ImageView header = hub.findViewById(R.id.header);
				assertEquals(h[1], hub.getResources().getResourceEntryName(shadowOf(header.getDrawable()).getCreatedFromResId()));
			}
			// The loop ends on "de", so this hub and the screens opened from it are German, hence
			// "Reiseziele".
			INFORMACIONNORUEGA hub = Robolectric.buildActivity(INFORMACIONNORUEGA.class).setup().get();
			assertTrue(hasText(hub, "Reiseziele"));
			Activity summer = open(hub, R.id.BtnActVerano, I_ActividadesVerano.class, s(R.string.link_9));
			Activity fjords = open(summer, R.id.BtnAVFiordos, I_AVFiordos.class, s(R.string.link_9_1));
			// The German layouts of the two summer sub-pages carry a second web button,
			// BtnInfWebCostumbres2, and each is checked with its own link.
			web(fjords, R.id.BtnInfWebCostumbres2, s(R.string.link_9_3));
			Activity north = open(summer, R.id.BtnAVNorte, I_AVNorte.class, s(R.string.link_9_2));
			web(north, R.id.BtnInfWebCostumbres2, s(R.string.link_9_4));
			Activity winter = open(hub, R.id.BtnActInvierno, I_ActividadesInvierno.class, s(R.string.link_10));
			assertTrue(hasText(winter, "Winteraktivitäten"));
			assertTrue(hasText(open(winter, R.id.BtnAIFiordos, I_AIFiordos.class, s(R.string.link_10_2)), "Winter in Fjordnorwegen"));
			assertTrue(hasText(open(winter, R.id.BtnAINorte, I_AINorte.class, s(R.string.link_10_2)), "Winter in Nordnorwegen"));
		} finally {
			Locale.setDefault(saved);
		}
	}

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Taps the button, checks the page opened under the Destinations tab and its web button's link. */
	static Activity open(Activity from, int button, Class<? extends Activity> cls, String url) {
		Ui.tap(from.findViewById(button));
		Activity page = Ui.next(from, cls);
		assertEquals(R.id.BtnTabDestinos, ((RadioGroup) page.findViewById(R.id.RGTabs)).getCheckedRadioButtonId());
		// Every opened page also has its main web button checked, so open serves hub entries,
		// sub-pages and leaves alike.
		web(page, R.id.BtnInfWebCostumbres, url);
		return page;
	}

	/**
	 * Taps a web button and takes the next activity the page started, expecting an ACTION_VIEW
	 * intent whose data string equals url.
	 */
	static void web(Activity page, int button, String url) {
		Ui.tap(page.findViewById(button));
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
	}

	/**
	 * Opens a page whose own buttons are not tested further, then backs out of it at once.
	 */
	static void leaf(Activity parent, int button, Class<? extends Activity> cls, String url) {
		back(parent, open(parent, button, cls, url));
	}

	/** Back on a page closes it; its result goes back to the parent, which stays open. */
	static void back(Activity parent, Activity page) {
		pressBack(page);
		// Robolectric does not deliver results by itself, so the page's result code and intent are
		// handed to the parent's onActivityResult explicitly, matched by the page's start intent.
		shadowOf(parent).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		Ui.idle();
		// Backing out of a page must not close the screen that opened it.
		assertFalse(parent.isFinishing());
	}

	static void pressBack(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Ui.idle();
		assertTrue(a.isFinishing());
	}

	/** A finger drawn across the middle of the flipper by dx pixels, through the activity's window. */
	static void swipe(Activity a, int flipperId, float dx, int page, int dot) {
		ViewFlipper flipper = a.findViewById(flipperId);
		int[] at = new int[2];
		flipper.getLocationInWindow(at);
		assertTrue(flipper.getWidth() > 0);
		// The centre of the flipper is taken in window coordinates, because the events go through
		// the activity's dispatchTouchEvent.
		float x = at[0] + flipper.getWidth() / 2f, y = at[1] + flipper.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The finger goes down at x − dx/2 and lifts at x + dx/2. For dx = −120 it moves from x +
		// 60 to x − 60, which is a leftward swipe.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - dx / 2, y, 0));
		for (int i = 1; i <= 4; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - dx / 2 + dx * i / 4, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx / 2, y, 0));
		Ui.idle();
		assertEquals(page, flipper.getDisplayedChild());
		assertEquals(dot, ((RadioGroup) a.findViewById(R.id.RGDots)).getCheckedRadioButtonId());
	}

	static boolean hasText(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		// With FIND_VIEWS_WITH_TEXT, views whose text contains the string are matched, ignoring
		// case, across the whole window.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}
}
