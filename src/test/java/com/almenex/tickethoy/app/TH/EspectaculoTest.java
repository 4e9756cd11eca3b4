/*
 * Drives the show-detail screen and the screens it opens against the test backend inherited from
 * AppTest. show() opens the detail for a show id and waits until its footer appears, meaning the
 * data has arrived. comprar() slides up the purchase panel, whose drop-downs are read back through
 * elegir() and checked against the dates that fecha() takes from the cached show JSON. The detail
 * is cached in preferences under ShowID plus the id, so a later open or a seeded cache needs no
 * request. Purchase tests count backend request lines from just before their action and inspect
 * the next started activity.
 */
package com.almenex.tickethoy.app.TH;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 to 16: show details, buying, web checkout, dates to the calendar, venue map, seat map. */
public class EspectaculoTest extends AppTest {

	private ShowDetailsActivity show(int id) throws Exception {
		// The city is set first because the purchase posts Id_Ciudad and checkout builds its page
		// from the city.
		ciudad("1", "Montevideo");
		Intent intent = new Intent();
		intent.putExtra("ShowID", id);
		final ShowDetailsActivity activity = abrir(ShowDetailsActivity.class, intent);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				// The footer becoming visible marks the end of loading, from either the network or
				// the cache.
				return activity.findViewById(R.id.footer).getVisibility() == View.VISIBLE;
			}
		});
		return activity;
	}

	private String texto(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** Taps Comprar and lets the purchase panel slide up (it moves only on computeScroll()). */
	private void comprar(ShowDetailsActivity activity) throws Exception {
		final SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
		final View layoutComprar = activity.findViewById(R.id.layoutComprar);
		// Collapsed, the panel's top sits at the layout's full height; checking this first
		// confirms each purchase starts from a closed panel.
		assertEquals(panel.getHeight(), layoutComprar.getTop());
		activity.findViewById(R.id.btnComprar).performClick();
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				// Robolectric draws no frames, so each poll calls computeScroll() by hand to move
				// the slide on; the panel counts as open once its top goes above zero.
				panel.computeScroll();
				return layoutComprar.getTop() < 0;
			}
		});
	}

	private Intent esperarSiguiente(final Activity activity) throws Exception {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				// The purchase answer arrives off the main thread, so the started activity is
				// waited for before siguiente reads it.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return siguiente(activity);
	}

	private AlertDialog elegir(ShowDetailsActivity activity, int vista, String... opciones) {
		activity.findViewById(vista).performClick();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialogo).getItems();
		String[] textos = new String[items.length];
		for (int i = 0; i < items.length; i++)
			textos[i] = items[i].toString();
		// The labels must match in count and order, so a duplicated or missing choice fails here.
		assertArrayEquals(opciones, textos);
		return dialogo;
	}

	/** Fecha_Text of show 1's function i, as the app stored it. */
	private String fecha(int i) throws Exception {
		// Reads from the cached JSON rather than hard-coding dates, since the seeded functions are
		// relative to the current day.
		return new JSONArray(prefs().getString("ShowID1", "")).getJSONObject(0).getJSONArray("Funciones").getJSONObject(i).getString("Fecha_Text");
	}

	@Test
	public void detailsAreFetchedShownWithTheDiscountAndReopenedFromTheCache() throws Exception {
		int antes = requests("GET /espectaculos/1.json");
		final ShowDetailsActivity activity = show(1);
		// Exactly one GET for the first open; the same count is checked again after the second
		// open.
		assertEquals(antes + 1, requests("GET /espectaculos/1.json"));
		// The answer is stored as a JSON array whose first object is the show, under "ShowID" plus
		// its id.
		assertEquals(1, new JSONArray(prefs().getString("ShowID1", "")).getJSONObject(0).getInt("Id"));
		assertEquals("Noche de Tangos", texto(activity, R.id.nombreShow));
		assertEquals("Música", texto(activity, R.id.generoShow));
		assertEquals("Una orquesta típica repasa los grandes tangos de siempre.\nDuración: 90 minutos.", texto(activity, R.id.descripcionShow));
		assertEquals(fecha(0), texto(activity, R.id.btnFecha));
		assertTrue(texto(activity, R.id.btnFecha).endsWith(" - 21:00 hs"));
		assertEquals("Teatro del Puerto - Sala Principal", texto(activity, R.id.btnVerMapa));
		TextView sinDescuento = (TextView) activity.findViewById(R.id.precioSinDescuento);
		// A 20% discount: $375 struck through, $300 to pay, and 375 − 300 = 75 saved.
		assertEquals("$375", sinDescuento.getText().toString());
		assertTrue((sinDescuento.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("$300", texto(activity, R.id.precioConDescuento));
		assertTrue(texto(activity, R.id.teAhorras).startsWith("Te ahorras $75 con "));
		assertEquals(View.VISIBLE, visible(activity, R.id.showDetalles));
		assertEquals(View.GONE, visible(activity, R.id.showCarga));
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.imagenShow).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(((ImageView) activity.findViewById(R.id.imagenShow)).getDrawable() != null);
		String imagen = new JSONArray(prefs().getString("ShowID1", "")).getJSONObject(0).getString("Imagen_Full");
		// Once downloaded, Imagen_Full in the cache is rewritten to a local file path, which must
		// exist.
		assertTrue(imagen, new File(imagen).exists());

		ShowDetailsActivity otra = show(1);
		// asentar() lets pending work finish, so any request the second open might make would be
		// counted before the check.
		asentar();
		assertEquals(antes + 1, requests("GET /espectaculos/1.json"));
		assertEquals("Noche de Tangos", texto(otra, R.id.nombreShow));
		assertEquals(View.VISIBLE, visible(otra, R.id.imagenShow));
	}

	@Test
	public void aFullDiscountShowsTheDetailsAndAFailedImageKeepsItsAddress() throws Exception {
		JSONArray guardado = new JSONArray(http(200, "GET", "/espectaculos/1.json"));
		String imagen = "http://127.0.0.1:1/show_1.png";
		// The edited copy goes into the cache before opening, so the screen uses it and never
		// fetches. With a 100% discount and a price of 0 there is nothing to save, and the image
		// address has no server behind it.
		guardado.getJSONObject(0).put("Descuento", 100).put("Importe_Desde", 0).put("Imagen_Full", imagen);
		prefs().edit().putString("ShowID1", guardado.toString()).commit();
		final ShowDetailsActivity activity = show(1);
		assertEquals(View.GONE, visible(activity, R.id.showCarga));
		assertEquals(View.GONE, visible(activity, R.id.teAhorras));
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.mProgressBar).getVisibility() == View.GONE;
			}
		});
		// When the download fails the cache keeps the original address, so a later open can try
		// again.
		assertEquals(imagen, new JSONArray(prefs().getString("ShowID1", "")).getJSONObject(0).getString("Imagen_Full"));
	}

	@Test
	public void freeShowSaysGratisWithItsAlertAndOffersNoVideoNorSeatMap() throws Exception {
		ShowDetailsActivity activity = show(2);
		assertEquals("GRATIS", texto(activity, R.id.precioConDescuento));
		// INVISIBLE rather than GONE keeps the space of the struck-through price.
		assertEquals(View.INVISIBLE, visible(activity, R.id.precioSinDescuento));
		assertEquals(View.GONE, visible(activity, R.id.teAhorras));
		assertEquals("Se suspende en caso de lluvia.", texto(activity, R.id.textoImportante));
		assertEquals(View.GONE, visible(activity, R.id.btnVerVideo));
		assertEquals(View.GONE, visible(activity, R.id.btnVerUbicaciones));

		// The handlers are called directly with a null view; with no seat map or video they show a
		// "No Disponible" alert and start nothing.
		activity.showDetailsLocations(null);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Disponible", shadowOf(dialogo).getTitle().toString());
		assertEquals("En este momento no se encuentra disponible el mapa de ubicaciones para el teatro seleccionado",
				shadowOf(dialogo).getMessage().toString());
		activity.showDetailsVideo(null);
		dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Disponible", shadowOf(dialogo).getTitle().toString());
		assertEquals("En este momento no se encuentra disponible el video del show seleccionado", shadowOf(dialogo).getMessage().toString());
		assertNull(siguiente(activity));
	}

	@Test
	public void shareAndVideoButtonsSendTheShowToOtherApps() throws Exception {
		ShowDetailsActivity activity = show(1);
		activity.findViewById(R.id.btnCompartir).performClick();
		Intent chooser = siguiente(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent under EXTRA_INTENT; the text ends with the
		// show's link.
		Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("text/plain", envio.getType());
		assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://shows.example/espectaculo/1"));

		activity.findViewById(R.id.btnVerVideo).performClick();
		Intent video = siguiente(activity);
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(Uri.parse("https://video.example/v/1"), video.getData());
	}

	@Test
	public void venueMapShowsTheVenueWithItsMarkerAndCamera() throws Exception {
		ShowDetailsActivity activity = show(1);
		activity.findViewById(R.id.btnVerMapa).performClick();
		Intent intent = siguiente(activity);
		assertEquals(MapShowDetailsActivity.class.getName(), intent.getComponent().getClassName());
		MapShowDetailsActivity mapa = abrir(MapShowDetailsActivity.class, intent);
		assertEquals("Teatro del Puerto - Sala Principal", texto(mapa, R.id.nombreTeatro));
		assertEquals("Calle Piedras 120, Ciudad Vieja", texto(mapa, R.id.direccionTeatro));
		List<String> log = new ArrayList<String>();
		// The map calls are checked through the lines logged under the GoogleMap tag: a marker
		// named after the venue, and a camera on the same point at zoom 18.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleMap"))
			log.add(item.msg);
		assertTrue(log.toString(), log.contains("addMarker Teatro del Puerto - Sala Principal lat/lng: (-34.907,-56.2)"));
		assertTrue(log.toString(), log.contains("camera target=lat/lng: (-34.907,-56.2) zoom=18.0 bounds=null"));
	}

	@Test
	public void seatMapShowsTheVenueAndItsPlanAndGoesBack() throws Exception {
		ShowDetailsActivity activity = show(1);
		activity.findViewById(R.id.btnVerUbicaciones).performClick();
		Intent intent = siguiente(activity);
		assertEquals(UbicacionesActivity.class.getName(), intent.getComponent().getClassName());
		// The plan's URL is built from the current server base, so it follows whatever api.base
		// points to.
		assertEquals(server().base() + "/ubicaciones/1.png", intent.getStringExtra("UbicacionesURL"));
		final UbicacionesActivity ubicaciones = abrir(UbicacionesActivity.class, intent);
		assertEquals("Teatro del Puerto - Sala Principal", texto(ubicaciones, R.id.nombreTeatro));
		assertEquals("Calle Piedras 120, Ciudad Vieja", texto(ubicaciones, R.id.direccionTeatro));
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				// Picasso delivers its results in batches 200 ms apart: let the clock run.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return ((ImageView) ubicaciones.findViewById(R.id.imgUbicaciones)).getDrawable() != null;
			}
		});
		assertTrue(requests("GET /ubicaciones/1.png") > 0);
		ubicaciones.volverClick(null);
		assertTrue(ubicaciones.isFinishing());
	}

	@Test
	public void buyingSignedOutAsksToSignIn() throws Exception {
		ShowDetailsActivity activity = show(1);
		activity.findViewById(R.id.btnComprar).performClick();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No se encuentra logeado", shadowOf(dialogo).getTitle().toString());
		// Confirming the alert sends the user to the login screen and closes the detail.
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(SocialNetworkLogin.class.getName(), siguiente(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buyingOpensThePanelWithTheFirstChoiceAndAPaidPurchaseGoesToCheckout() throws Exception {
		sesion();
		String compra = "POST /comprar Id_Evento=1&Id_Funcion=11&Id_Sector=111&Cantidad=2&Id_Cliente=1&Id_Ciudad=1";
		int antes = requests(compra);
		ShowDetailsActivity activity = show(1);
		comprar(activity);
		// The panel opens on the first date, the first sector and 2 tickets: 2 × $500 = $1000.
		assertEquals(fecha(0), texto(activity, R.id.txtFuncionDropDown));
		assertEquals("Platea", texto(activity, R.id.txtUbicacionDropDown));
		assertEquals("2", texto(activity, R.id.txtCantEntradasDropDown));
		assertEquals("$1000", texto(activity, R.id.txtPrecioCompra));

		activity.findViewById(R.id.confimarCompra).performClick();
		Intent intent = esperarSiguiente(activity);
		assertEquals(antes + 1, requests(compra));
		assertEquals(WebCheckoutActivity.class.getName(), intent.getComponent().getClassName());
		// The newest purchase is taken as the first ticket in the client's list, and its Id_Compra
		// must be the one handed to checkout.
		JSONObject ultima = new JSONArray(http(200, "GET", "/tickets?Id_Cliente=1")).getJSONObject(0);
		assertEquals(ultima.getInt("Id_Compra"), intent.getIntExtra("idTicket", -1));
		assertTrue(eventos().toString().contains("botonComprar"));
	}

	@Test
	public void aBuyingErrorOrNoServerClosesTheProgressDialog() throws Exception {
		sesion();
		ShowDetailsActivity activity = show(1);
		// The next answer is a 500, which must still close the progress dialog.
		responder(500, "");
		activity.findViewById(R.id.btnComprar).performClick();
		esperarCierre(ShadowDialog.getLatestDialog());
		// From here the API base points to an address with no server, so the request fails to
		// connect and the toast is shown.
		System.setProperty("api.base", "http://127.0.0.1:1");
		activity.findViewById(R.id.btnComprar).performClick();
		esperarCierre(ShadowDialog.getLatestDialog());
		assertEquals("Error al contactar al servidor", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void choosingQuantitySectorAndDateKeepsTheTotalRight() throws Exception {
		sesion();
		ShowDetailsActivity activity = show(1);
		comprar(activity);
		AlertDialog dialogo = elegir(activity, R.id.txtCantEntradasDropDown, "1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
		// Item 2 is "3": 3 × $500 = $1500.
		shadowOf(dialogo).clickOnItem(2);
		idle();
		assertEquals("3", texto(activity, R.id.txtCantEntradasDropDown));
		assertEquals("$1500", texto(activity, R.id.txtPrecioCompra));

		// Tertulia has a single seat left: the quantity drops to 1.
		dialogo = elegir(activity, R.id.txtUbicacionDropDown, "Platea", "Tertulia");
		shadowOf(dialogo).clickOnItem(1);
		idle();
		assertEquals("Tertulia", texto(activity, R.id.txtUbicacionDropDown));
		assertEquals("1", texto(activity, R.id.txtCantEntradasDropDown));
		assertEquals("$300", texto(activity, R.id.txtPrecioCompra));
		// With one seat left, the quantity list offers only "1".
		elegir(activity, R.id.txtCantEntradasDropDown, "1").dismiss();

		// Tomorrow's Tertulia is sold out: that date still offers Platea.
		String manana = fecha(1);
		dialogo = elegir(activity, R.id.txtFuncionDropDown, fecha(0), manana);
		shadowOf(dialogo).clickOnItem(1);
		idle();
		assertEquals(manana, texto(activity, R.id.txtFuncionDropDown));
		assertEquals("Platea", texto(activity, R.id.txtUbicacionDropDown));
		// The quantity stays at 1 after changing the date, so Platea's total is 1 × $500.
		assertEquals("$500", texto(activity, R.id.txtPrecioCompra));
		elegir(activity, R.id.txtUbicacionDropDown, "Platea").dismiss();
	}

	@Test
	public void closingThePanelWithTheArrowAndBuyingAgainListsEachDateOnce() throws Exception {
		sesion();
		ShowDetailsActivity activity = show(1);
		comprar(activity);
		// A bare ACTION_DOWN on the arrow is enough to start the panel collapsing; it is then
		// stepped closed with computeScroll() like the opening.
		activity.findViewById(R.id.imgFlecha).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		final SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
		final View layoutComprar = activity.findViewById(R.id.layoutComprar);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				panel.computeScroll();
				return layoutComprar.getTop() == panel.getHeight();
			}
		});
		// One more frame, as the screen would draw it: only then does the panel's drag helper post its
		// return to idle. Left pending, it could run after the next Comprar's answer and stop that slide.
		panel.computeScroll();
		idle();
		comprar(activity);
		// Reopening must list each date once; reopening must not add the dates again.
		elegir(activity, R.id.txtFuncionDropDown, fecha(0), fecha(1));
	}

	@Test
	public void freePurchaseIsConfirmedAndOpensTheTicket() throws Exception {
		sesion();
		String compra = "POST /comprar Id_Evento=2&Id_Funcion=21&Id_Sector=211&Cantidad=2&Id_Cliente=1&Id_Ciudad=1";
		int antes = requests(compra);
		ShowDetailsActivity activity = show(2);
		comprar(activity);
		assertEquals("Campo", texto(activity, R.id.txtUbicacionDropDown));
		// A free show's button reads "VOY" and the total is hidden.
		assertEquals("VOY", texto(activity, R.id.confimarCompra));
		assertEquals(View.INVISIBLE, visible(activity, R.id.txtPrecioCompra));
		activity.findViewById(R.id.confimarCompra).performClick();
		Intent intent = esperarSiguiente(activity);
		assertEquals(MisTicketDetailsActivity.class.getName(), intent.getComponent().getClassName());
		int id = intent.getIntExtra("CompraID", -1);
		assertTrue(intent.getBooleanExtra("CompraUltimoPaso", false));
		assertEquals(antes + 1, requests(compra));
		// The purchase id is new, so exactly one confirm request carries it.
		assertEquals(1, requests("POST /confirmarcompra Id_Compra=" + id + "&Id_Cliente=1"));
		// Confirming moves the ticket to state 2, while the unpaid checkout case below stays at 1.
		assertEquals(2, new JSONArray(http(200, "GET", "/ticket/" + id + ".json?Id_Cliente=1")).getJSONObject(0).getInt("Id_Estado"));
		assertTrue(eventos().toString().contains("compraExitosa {idCompra=" + id));
		// CompraUltimoPaso tells the ticket screen it is the last step of a purchase, and the
		// detail closes.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void checkoutLoadsTheCitysPageForThePurchaseWhichStaysUnpaid() throws Exception {
		// The purchase is created straight on the backend, so this test needs no login or purchase
		// panel.
		int id = new JSONObject(http(200, "POST", "/comprar", "Id_Evento", "3", "Id_Funcion", "31", "Id_Sector", "311", "Cantidad", "1", "Id_Cliente", "1", "Id_Ciudad", "1")).getInt("Id_Compra");
		ciudad("1", "Montevideo");
		Intent intent = new Intent();
		intent.putExtra("idTicket", id);
		WebCheckoutActivity activity = abrir(WebCheckoutActivity.class, intent);
		WebView web = (WebView) activity.findViewById(R.id.webCheckout);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(server().base() + "/checkout/" + id, url);
		assertTrue(http(200, "GET", url).contains("Pago no realizado"));
		// Loading the page alone pays nothing: the ticket stays in state 1.
		assertEquals(1, new JSONArray(http(200, "GET", "/ticket/" + id + ".json?Id_Cliente=1")).getJSONObject(0).getInt("Id_Estado"));
	}

	@Test
	public void datesScreenAddsTheTappedDateToTheCalendar() throws Exception {
		sesion();
		ShowDetailsActivity show = show(1);
		comprar(show);
		show.findViewById(R.id.txtAgregarCalendario).performClick();
		Intent intent = siguiente(show);
		assertEquals(ShowDetailsFuncionesActivity.class.getName(), intent.getComponent().getClassName());
		ShowDetailsFuncionesActivity activity = abrir(ShowDetailsFuncionesActivity.class, intent);
		LinearLayout lineas = (LinearLayout) activity.findViewById(R.id.funcionesLayout);
		// Four children with dates at 0 and 2, so each date is followed by one other view.
		assertEquals(4, lineas.getChildCount());
		assertEquals(fecha(0), ((TextView) lineas.getChildAt(0)).getText().toString());
		assertEquals(fecha(1), ((TextView) lineas.getChildAt(2)).getText().toString());

		lineas.getChildAt(0).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		assertTrue(dialogo instanceof CustomDialog);
		// "No" closes the dialog without starting anything.
		dialogo.findViewById(R.id.btnNoDialog).performClick();
		idle();
		assertFalse(dialogo.isShowing());
		assertNull(siguiente(activity));

		lineas.getChildAt(0).performClick();
		dialogo = ShadowDialog.getLatestDialog();
		dialogo.findViewById(R.id.btnSiDialog).performClick();
		idle();
		Intent evento = siguiente(activity);
		assertEquals(Intent.ACTION_EDIT, evento.getAction());
		assertEquals("vnd.android.cursor.item/event", evento.getType());
		// The first function is today at 21:00 local time; the event runs one hour, 3 600 000 ms.
		long inicio = LocalDate.now().atTime(21, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertEquals(inicio, evento.getLongExtra("beginTime", 0));
		assertEquals(inicio + 3600000, evento.getLongExtra("endTime", 0));
		assertEquals("Noche de Tangos", intent.getStringExtra("NombreShow"));
		// The title comes from the NombreShow extra that the detail passed to this screen.
		assertEquals("Noche de Tangos", evento.getStringExtra("title"));
		assertTrue(activity.isFinishing());
	}
}
