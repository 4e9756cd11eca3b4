/*
 * Drives ShowsActivity under Robolectric against the backend named by the api.base system
 * property. It checks the three listing tabs, their JSON cached in preferences, how rows are
 * drawn, pull-to-refresh, retry after a failure, recreation, deep links and push-open intents.
 * Each test picks a city with ciudad, opens the activity, and then uses filas to wait until the
 * shown tab's container holds the expected rows before asserting on them. Request counters are
 * read before an action and compared afterwards, so a check proves exactly one fetch, or none when
 * a cached tab is reused. Tests that break the backend change api.base and put it back in finally,
 * so later tests are unaffected.
 */
package com.almenex.tickethoy.app.TH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8, 9 and 10: the listing tabs, deep links and opening a push notification. */
public class EspectaculosTest extends AppTest {

	/**
	 * Prefix of the listing request as the counters record it. A tab letter and the city id are
	 * appended: h, m and l, which the first test pairs with the Hoy, Mañana and Loqueviene cache
	 * keys.
	 */
	private static final String LISTA = "GET /espectaculos.json?Cuando=";

	/**
	 * The city is stored before the activity opens because its very first request already carries
	 * Id_Ciudad. A null intent means no deep link, so the listing starts on Hoy.
	 */
	private ShowsActivity listado(String ciudad, String nombre) {
		ciudad(ciudad, nombre);
		return abrir(ShowsActivity.class, null);
	}

	/** Waits until the shown tab's container holds the rows with these show ids, in order. */
	private LinearLayout filas(final ShowsActivity activity, final int... ids) throws Exception {
		// Rows arrive after background loading, so this polls for the child count. A missing
		// container counts as not ready yet.
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				LinearLayout shows = (LinearLayout) activity.findViewById(R.id.contenedorShows);
				return shows != null && shows.getChildCount() == ids.length;
			}
		});
		LinearLayout shows = (LinearLayout) activity.findViewById(R.id.contenedorShows);
		// Each row's view id is its show id, so one loop checks both order and identity; for
		// example, ids 2, 1 means show 2 is the first row.
		for (int i = 0; i < ids.length; i++)
			assertEquals(ids[i], shows.getChildAt(i).getId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_view).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.todosShowsCarga).getVisibility());
		return shows;
	}

	/**
	 * Returns the text as a String so that assertEquals can compare it with a literal.
	 */
	private String texto(View fila, int id) {
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	private int visible(View fila, int id) {
		return fila.findViewById(id).getVisibility();
	}

	@Test
	public void tabsListTheCitysShowsAndARowOpensItsDetails() throws Exception {
		// Each tab must add exactly one request to its own counter, so the three counters are read
		// before the activity opens.
		int h = requests(LISTA + "h&Id_Ciudad=1"), m = requests(LISTA + "m&Id_Ciudad=1"), l = requests(LISTA + "l&Id_Ciudad=1");
		ShowsActivity activity = listado("1", "Montevideo");
		LinearLayout shows = filas(activity, 2, 1);
		assertEquals(h + 1, requests(LISTA + "h&Id_Ciudad=1"));
		assertEquals("Noche de Tangos", texto(shows.getChildAt(1), R.id.nombreShow));
		// Loading a tab caches its JSON array under a preference key named after the tab, with one
		// entry per row.
		assertEquals(2, new JSONArray(prefs().getString("Hoy", "")).length());
		// The second row is show 1, so the click must start ShowDetailsActivity with ShowID 1.
		shows.getChildAt(1).performClick();
		Intent detalle = siguiente(activity);
		assertEquals(ShowDetailsActivity.class.getName(), detalle.getComponent().getClassName());
		assertEquals(1, detalle.getIntExtra("ShowID", -1));

		// textView2 is the Mañana tab and textView3 is Lo que viene, as the request letters they
		// trigger show.
		activity.findViewById(R.id.textView2).performClick();
		filas(activity, 3, 1);
		assertEquals(m + 1, requests(LISTA + "m&Id_Ciudad=1"));
		assertEquals(2, new JSONArray(prefs().getString("Mañana", "")).length());

		activity.findViewById(R.id.textView3).performClick();
		filas(activity, 6, 4, 5);
		assertEquals(l + 1, requests(LISTA + "l&Id_Ciudad=1"));
		assertEquals(3, new JSONArray(prefs().getString("Loqueviene", "")).length());
	}

	@Test
	public void rowsShowDiscountPriceKindAndSoldOut() throws Exception {
		ShowsActivity activity = listado("1", "Montevideo");
		LinearLayout hoy = filas(activity, 2, 1);
		// Row 0 is show 2, which is free, and row 1 is show 1, which is discounted and priced from
		// $300.
		View gratis = hoy.getChildAt(0), desde = hoy.getChildAt(1);
		assertEquals(View.VISIBLE, visible(desde, R.id.fondoDescuento));
		assertEquals(View.VISIBLE, visible(desde, R.id.textoDescuento));
		assertEquals("-20%", texto(desde, R.id.textoDescuento));
		assertEquals("DESDE", texto(desde, R.id.textoDesde));
		assertEquals("$300", texto(desde, R.id.precioShow));
		assertEquals(View.GONE, visible(gratis, R.id.fondoDescuento));
		assertEquals(View.GONE, visible(gratis, R.id.textoDescuento));
		// A free show leaves textoDesde empty, hides the discount badge and prints GRATIS where
		// the price would be.
		assertEquals("", texto(gratis, R.id.textoDesde));
		assertEquals("GRATIS", texto(gratis, R.id.precioShow));

		activity.findViewById(R.id.textView3).performClick();
		LinearLayout despues = filas(activity, 6, 4, 5);
		RelativeLayout infantil = (RelativeLayout) despues.getChildAt(0);
		RelativeLayout giselle = (RelativeLayout) despues.getChildAt(1);
		RelativeLayout agotado = (RelativeLayout) despues.getChildAt(2);
		assertEquals("GRATIS", texto(infantil, R.id.precioShow));
		assertEquals("DESDE", texto(giselle, R.id.textoDesde));
		assertEquals("$800", texto(giselle, R.id.precioShow));
		assertEquals("", texto(agotado, R.id.textoDesde));
		assertEquals("$400", texto(agotado, R.id.precioShow));
		// A normal row ends with the separacionObras divider. A sold-out row has one more child,
		// an id-less ImageView stamp, and no click listener, so clicking it starts nothing.
		assertEquals(R.id.separacionObras, giselle.getChildAt(giselle.getChildCount() - 1).getId());
		View sello = agotado.getChildAt(agotado.getChildCount() - 1);
		assertTrue(sello instanceof ImageView);
		assertEquals(View.NO_ID, sello.getId());
		assertEquals(giselle.getChildCount() + 1, agotado.getChildCount());
		assertTrue(giselle.hasOnClickListeners());
		assertFalse(agotado.hasOnClickListeners());
		agotado.performClick();
		assertNull(siguiente(activity));
	}

	@Test
	public void emptyTabsJumpOnAndThreeInARowShowTheNoShowsMessage() throws Exception {
		int h = requests(LISTA + "h&Id_Ciudad=2"), m = requests(LISTA + "m&Id_Ciudad=2"), l = requests(LISTA + "l&Id_Ciudad=2");
		// All of city 2's tabs come back empty. Each empty tab toasts and loads the next one,
		// wrapping from Lo que viene back to Hoy.
		final ShowsActivity activity = listado("2", "Maldonado");
		// The textoSolUno view appearing marks the end of that cycle.
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.textoSolUno) != null;
			}
		});
		assertTrue(ShadowToast.showedToast("No hay mas espectaculos para Hoy.. cargando los de Mañana..."));
		assertTrue(ShadowToast.showedToast("No hay mas espectaculos para Mañana.. cargando los de Lo que viene..."));
		assertTrue(ShadowToast.showedToast("No hay mas espectaculos para Lo que viene.. cargando los de Hoy..."));
		// Exactly three toasts and one request per tab prove the cycle stops after one lap.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("Ya no hay espectaculos para Hoy", ((TextView) activity.findViewById(R.id.textoSolUno)).getText().toString());
		assertEquals("Vuelve Mañana para mas diversión.", ((TextView) activity.findViewById(R.id.textoSolDos)).getText().toString());
		assertEquals(h + 1, requests(LISTA + "h&Id_Ciudad=2"));
		assertEquals(m + 1, requests(LISTA + "m&Id_Ciudad=2"));
		assertEquals(l + 1, requests(LISTA + "l&Id_Ciudad=2"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_view).getVisibility());
	}

	@Test
	public void tabCacheStoresImagesAndPullToRefreshRefetches() throws Exception {
		ShowsActivity activity = listado("1", "Montevideo");
		filas(activity, 2, 1);
		// Downloaded photos are stored and their paths replace the URLs in the cached listing.
		esperar(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONArray hoy = new JSONArray(prefs().getString("Hoy", "[]"));
				return hoy.length() == 2 && !hoy.getJSONObject(0).getString("Imagen").startsWith("http")
						&& !hoy.getJSONObject(1).getString("Imagen").startsWith("http");
			}
		});
		JSONArray hoy = new JSONArray(prefs().getString("Hoy", ""));
		assertTrue(new File(hoy.getJSONObject(0).getString("Imagen")).exists());
		// The two paths differ, so each photo is stored in its own file.
		assertFalse(hoy.getJSONObject(0).getString("Imagen").equals(hoy.getJSONObject(1).getString("Imagen")));
		// Going back to Hoy must reuse the cache, so this count must still hold after the tab
		// switches.
		int antes = requests(LISTA + "h&Id_Ciudad=1");

		activity.findViewById(R.id.textView2).performClick();
		filas(activity, 3, 1);
		// textView is the Hoy tab.
		activity.findViewById(R.id.textView).performClick();
		idle();
		filas(activity, 2, 1);
		asentar();
		assertEquals(antes, requests(LISTA + "h&Id_Ciudad=1"));

		// Seeds two per-show keys so the test can see that the pull clears them along with the Hoy
		// cache, while the Mañana cache stays.
		prefs().edit().putString("ShowID1", "[]").putString("ShowID3", "[]").commit();
		tirar((PullToRefreshScrollView) activity.findViewById(R.id.scrollViewShows));
		assertFalse(prefs().contains("Hoy"));
		assertFalse(prefs().contains("ShowID1"));
		assertFalse(prefs().contains("ShowID3"));
		assertTrue(prefs().contains("Mañana"));
		// After clearing, Hoy is fetched once more and cached again.
		filas(activity, 2, 1);
		assertEquals(antes + 1, requests(LISTA + "h&Id_Ciudad=1"));
		assertTrue(prefs().contains("Hoy"));
	}

	/** A finger pulling the list down from its top: down, moves down, up. */
	private void tirar(PullToRefreshScrollView lista) {
		// A pull only starts from the top, so the inner scroll must be at 0.
		ScrollView scroll = lista.getRefreshableView();
		assertEquals(0, scroll.getScrollY());
		long t = SystemClock.uptimeMillis();
		// The touch starts 20 px down, in the horizontal middle of the view.
		float x = lista.getWidth() / 2f, y = 20;
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twenty moves of 40 px, 10 ms apart, drag the finger 800 px; the up event follows 220 ms
		// after the down.
		for (int i = 1; i <= 20; i++)
			lista.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + 800, 0));
	}

	@Test
	public void failedRequestOffersRetryThatLoadsTheTab() throws Exception {
		final ShowsActivity activity;
		// Kept so finally can restore it; otherwise every later test would keep failing.
		String base = System.getProperty("api.base");
		// The tab request must fail here, so api.base points at a local port the test expects to
		// refuse the connection.
		System.setProperty("api.base", "http://127.0.0.1:1");
		try {
			activity = listado("1", "Montevideo");
			esperar(new Callable<Boolean>() {
				public Boolean call() {
					return activity.findViewById(R.id.actualizarTab).getVisibility() == View.VISIBLE;
				}
			});
		} finally {
			System.setProperty("api.base", base);
		}
		// On failure the spinner hides, the loading panel stays and nothing is cached for Hoy.
		assertEquals(View.GONE, activity.findViewById(R.id.progressBarTabShows).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.todosShowsCarga).getVisibility());
		assertFalse(prefs().contains("Hoy"));
		// With api.base restored, the retry loads Hoy and logs its screen view.
		activity.findViewById(R.id.actualizarTab).performClick();
		filas(activity, 2, 1);
		assertTrue(eventos().toString().contains("screenName=Listado - Hoy"));

		// Mañana fails the same way: retry loads Mañana, not the Hoy that loaded last.
		System.setProperty("api.base", "http://127.0.0.1:1");
		try {
			activity.findViewById(R.id.textView2).performClick();
			esperar(new Callable<Boolean>() {
				public Boolean call() {
					return activity.findViewById(R.id.actualizarTab).getVisibility() == View.VISIBLE;
				}
			});
		} finally {
			System.setProperty("api.base", base);
		}
		// The retry reloads the tab that failed, which is Mañana, whose rows are 3 and 1.
		activity.findViewById(R.id.actualizarTab).performClick();
		filas(activity, 3, 1);
	}

	@Test
	public void theListingComesBackWhenTheScreenIsRecreated() throws Exception {
		ciudad("1", "Montevideo");
		// The controller is kept so the same activity can be recreated, and the rows must come
		// back after recreate.
		ActivityController<ShowsActivity> pantalla = Robolectric.buildActivity(ShowsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowsActivity.class)).setup();
		filas(pantalla.get(), 2, 1);
		pantalla.recreate();
		filas(pantalla.get(), 2, 1);
	}

	@Test
	public void showLinkOpensTheShowOnce() throws Exception {
		// A showID query parameter makes the listing open that show's details at once.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tickethoy://?showID=3"));
		ciudad("1", "Montevideo");
		ShowsActivity activity = abrir(ShowsActivity.class, intent);
		Intent detalle = siguiente(activity);
		assertEquals(ShowDetailsActivity.class.getName(), detalle.getComponent().getClassName());
		assertEquals(3, detalle.getIntExtra("ShowID", -1));
		// The data URI is cleared once handled, so the link opens the show only once.
		assertNull(activity.getIntent().getData());
		// Back from the show, the listing is there.
		filas(activity, 2, 1);
	}

	@Test
	public void venueLinkListsTheVenuesShowsUnderItsName() throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tickethoy://?venueID=1"));
		ciudad("1", "Montevideo");
		// A venue link fetches /venue/ with the venue id and city instead of the tab listing.
		int antes = requests("GET /venue/1?Id_Ciudad=1");
		ShowsActivity activity = abrir(ShowsActivity.class, intent);
		// The venue lists shows 1 and 4 in that order.
		LinearLayout shows = filas(activity, 1, 4);
		assertEquals(antes + 1, requests("GET /venue/1?Id_Ciudad=1"));
		TextView titulo = (TextView) activity.findViewById(R.id.venueTitleTextView);
		assertEquals(View.VISIBLE, titulo.getVisibility());
		assertEquals("Teatro del Puerto", titulo.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.headerVenueTitle).getVisibility());
		assertTrue(eventos().toString().contains("screenName=Listado - Teatro del Puerto"));
		assertEquals("Giselle", texto(shows.getChildAt(1), R.id.nombreShow));
		assertNull(activity.getIntent().getData());
		// Picasso shows the photo once it arrives; its dispatcher batches with a delay, so the
		// simulated clock has to move on.
		View foto = shows.getChildAt(0).findViewById(R.id.fotoShow);
		// The wait is capped at 15 s of real time. Each turn advances the main looper's simulated
		// clock by 100 ms and sleeps briefly so the download can finish.
		long fin = System.currentTimeMillis() + 15000;
		while (foto.getVisibility() != View.VISIBLE && System.currentTimeMillis() < fin) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertEquals(View.VISIBLE, foto.getVisibility());
	}

	@Test
	public void aVenueWithoutShowsSaysSoAndLeavesTheLoadingPanel() throws Exception {
		// Venue 99 has no shows, yet the loading panel must still hide and a toast must say so.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tickethoy://?venueID=99"));
		ciudad("1", "Montevideo");
		final ShowsActivity activity = abrir(ShowsActivity.class, intent);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.todosShowsCarga).getVisibility() == View.GONE;
			}
		});
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_view).getVisibility());
		assertEquals("No hay espectaculos en este lugar", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Feeds Receiver a push-open broadcast with the given text under com.parse.Data and returns
	 * the activity it started. That must be ShowsActivity with FLAG_ACTIVITY_NEW_TASK, which
	 * Android requires when starting an activity from the application context passed here.
	 */
	private Intent abrirPush(String datos) {
		Intent push = new Intent("com.parse.push.intent.OPEN");
		push.putExtra("com.parse.Data", datos);
		new Receiver().onReceive(RuntimeEnvironment.getApplication(), push);
		Intent abierto = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShowsActivity.class.getName(), abierto.getComponent().getClassName());
		assertTrue((abierto.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return abierto;
	}

	@Test
	public void openingAPushOpensTheListingWithItsLink() throws Exception {
		// A showID or venueID key becomes the matching deep link. An empty object, or text that is
		// not JSON, opens the listing with no data.
		assertEquals(Uri.parse("tickethoy://?showID=3"), abrirPush("{\"showID\":\"3\"}").getData());
		assertEquals(Uri.parse("tickethoy://?venueID=2"), abrirPush("{\"venueID\":\"2\"}").getData());
		assertNull(abrirPush("{}").getData());
		assertNull(abrirPush("no json").getData());
	}
}
