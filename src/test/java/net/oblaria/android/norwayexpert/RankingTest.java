/*
 * Checks the Rankings tab against StubServer: the list is empty before any user exists, then shows
 * users in descending order of points with their rank numbers. The row of the user stored in
 * "settings" is drawn in the highlight color. The list is measured and laid out by hand so that
 * its rows exist as child views.
 */
package net.oblaria.android.norwayexpert;

import static net.oblaria.android.norwayexpert.Ui.post;
import static net.oblaria.android.norwayexpert.ProfileTest.seed;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

	@Test
	public void rankingsTabListsUsersByPointsAndHighlightsMine() throws Exception {
		StubServer.start();
		StubServer.reset();
		// Against a reset server the list still loads, but it has no rows.
		assertEquals(0, rankings().getAdapter().getCount());

		seed("ana1", "ana@example.com", "0700000001");
		seed("bob1", "bob@example.com", "0700000002");
		seed("eva1", "eva@example.com", "0700000003");
		// The scores 10, 30 and 20 make the expected order bob1, eva1, ana1.
		post("actualizarpuntuacion", "usuario=ana1&reto=1&puntos=10");
		post("actualizarpuntuacion", "usuario=bob1&reto=1&puntos=30");
		post("actualizarpuntuacion", "usuario=eva1&reto=1&puntos=20");
		ListView list = rankings();
		String[][] expected = {{"1", "bob1", "30"}, {"2", "eva1", "20"}, {"3", "ana1", "10"}};
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i][0], cell(list, i, R.id.TxtRankingNumero).getText().toString());
			assertEquals(expected[i][1], cell(list, i, R.id.TxtRankingNombre).getText().toString());
			assertEquals(expected[i][2], cell(list, i, R.id.TxtRankingPuntos).getText().toString());
		}

		// eva1 is second, so only row index 1 should carry the highlight color.
		ProfileTest.logInAs("eva1");
		list = rankings();
		for (int i = 0; i < 3; i++)
			assertEquals(i == 1, cell(list, i, R.id.TxtRankingNombre).getCurrentTextColor() == Color.parseColor("#ed3426"));
	}

	/** The Rankings tab once its list has come from the server. */
	private static ListView rankings() {
		// A new activity on every call, so the list is fetched again from the server after the
		// data changes.
		ListView list = Robolectric.buildActivity(R_Ranking.class).setup().get().findViewById(R.id.rankingListView);
		Ui.waitUntil(() -> list.getAdapter() != null);
		// A ListView creates its row views only during layout, so this 480 by 800 pass is what
		// makes getChildAt return rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	private static TextView cell(ListView list, int row, int id) {
		// row counts visible children, which match adapter positions only because the list has not
		// been scrolled.
		return list.getChildAt(row).findViewById(id);
	}
}
