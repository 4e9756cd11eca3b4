/*
 * Robolectric tests of three screens: the map of venues near the user, the list of the client's
 * purchases, and one purchase's detail. Each test first creates its data through the backend's own
 * HTTP endpoints and then opens the screen. Because results arrive asynchronously, it polls with
 * esperar until the loaded data shows up in the views. Assertions read views, the latest toast or
 * dialog, the next intent the activity started, and the lines the map logs under the tag
 * GoogleMap. Where an action must cause a new request, requests() is read first, so the wait can
 * tell the new request from earlier ones.
 */
package com.almenex.tickethoy.app.TH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17 to 19: shows near me, my tickets, a ticket's detail. */
public class TicketsTest extends AppTest {

	// ---- setup data: the backend's own endpoints, as test data ----

	private int comprar(String cliente, int evento, int funcion, int sector, int cantidad) throws Exception {
		// Creates a purchase through the backend's /comprar endpoint, always in city 1, and
		// returns the Id_Compra read from the JSON reply. The numeric ids are sent as decimal
		// strings.
		return new JSONObject(http(200, "POST", "/comprar", "Id_Evento", "" + evento, "Id_Funcion", "" + funcion, "Id_Sector", "" + sector,
				"Cantidad", "" + cantidad, "Id_Cliente", cliente, "Id_Ciudad", "1")).getInt("Id_Compra");
	}

	/** A free purchase of show 2, confirmed as the app confirms it. */
	private int compraGratis(String cliente) throws Exception {
		// Event 2, function 21, sector 211, one ticket: the tests below treat this as the free
		// show, whose detail hides every charge.
		int id = comprar(cliente, 2, 21, 211, 1);
		// The list and detail tests rely on this confirmation for a purchase that already shows
		// its C- code.
		http(200, "POST", "/confirmarcompra", "Id_Compra", "" + id, "Id_Cliente", cliente);
		return id;
	}

	// ---- job 17: shows near me ----

	private void ubicar(final QueHayCercaActivity activity, final int marcadores) throws Exception {
		// Feeds one GPS fix at -34.9060, -56.1880 to the registered listeners through the shadow
		// LocationManager, then waits until the activity holds exactly marcadores markers.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(-34.9060);
		l.setLongitude(-56.1880);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		// The count must be exact, not a minimum, so a marker added twice would never satisfy this
		// condition.
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return activity.mListMarkers.size() == marcadores;
			}
		});
	}

	/** Whether the map stand-in logged a marker with that title. */
	private boolean marcador(String titulo) {
		// Matches "addMarker <title> " with its trailing space, so asking for "Sala" does not
		// match a marker titled "Sala Rambla".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleMap"))
			if (item.msg.startsWith("addMarker " + titulo + " "))
				return true;
		return false;
	}

	/** Markers with that title the map stand-in added and did not remove. */
	private int enElMapa(String titulo) {
		// Adds one for each addMarker line and subtracts one for each "remove <title>" line, in
		// log order. A venue added, removed and added again gives 1 - 1 + 1 = 1.
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleMap"))
			if (item.msg.startsWith("addMarker " + titulo + " "))
				n++;
			else if (item.msg.equals("remove " + titulo))
				n--;
		return n;
	}

	/** Runs the panel's scroll until the panel of shows rests, and returns its top. */
	private int reposo(final SlidingUpPanelLayout panel) throws Exception {
		// Child 1 of the sliding panel is the list of shows, whose top moves as the panel slides.
		final View lista = panel.getChildAt(1);
		// antes[0] is the top seen at the last poll, and antes[1] is how many polls in a row found
		// it unchanged. MIN_VALUE ensures the first poll never counts as unchanged.
		final int[] antes = {Integer.MIN_VALUE, 0};
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll advances any running slide by one scroller step.
				panel.computeScroll();
				// Tops of 500, 400, 400, 400 give counts 0, 0, 1, 2. The panel counts as resting
				// after 21 equal readings in a row.
				antes[1] = lista.getTop() == antes[0] ? antes[1] + 1 : 0;
				antes[0] = lista.getTop();
				return antes[1] > 20;
			}
		});
		// The last top read, which is the top at rest.
		return antes[0];
	}

	@Test
	public void nearbyVenuesWithinTheDefaultRangeBecomeMarkersAndListTheirShows() throws Exception {
		ciudad("1", "Montevideo");
		QueHayCercaActivity activity = abrir(QueHayCercaActivity.class, null);
		// Opening the map stores the defaults: geolocation on, kept as the string "true", and a
		// range of 10.
		assertEquals("true", prefs().getString("Geolocalizacion", ""));
		assertEquals(10, prefs().getInt("Rango", -1));
		// Until a fix arrives, the screen only shows this toast.
		assertEquals("Esperando Ubicacion...", ShadowToast.getTextOfLatestToast());
		// Three markers: the two venues asserted below plus the user's own marker,
		// activity.usuario.
		ubicar(activity, 3);
		String pedido = ultimo("GET /mapa.json");
		// The fix is sent rounded to three decimals, with %2C as the URL-encoded comma, alongside
		// the stored range 10 and city 1.
		assertTrue(pedido, pedido.contains("Position=-34.906%2C-56.188") && pedido.contains("Radio=10") && pedido.contains("Id_Ciudad=1"));
		assertTrue(marcador("Teatro del Puerto"));
		assertTrue(marcador("Sala Rambla"));
		assertFalse(marcador("Anfiteatro del Parque"));

		// Teatro del Puerto's marker is found by its position, -34.9070, -56.2000, because the
		// list holds Marker objects, not titles.
		Marker teatro = null;
		for (Marker m : activity.mListMarkers)
			if (m.getPosition().equals(new LatLng(-34.9070, -56.2000)))
				teatro = m;
		assertNotNull(teatro);
		SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout_que_hay_cerca);
		// The resting top of the list before any marker is clicked, that is, with the panel
		// closed.
		int cerrado = reposo(panel);
		activity.onMarkerClick(teatro);
		LinearLayout shows = (LinearLayout) activity.findViewById(R.id.showsQueHayCerca);
		// One row per show at the venue, and each row's view id is the show id (1 and 4).
		assertEquals(2, shows.getChildCount());
		assertNotNull(shows.findViewById(1));
		assertNotNull(shows.findViewById(4));
		// A smaller top means the list slid up, so clicking a venue opened the panel.
		assertTrue(reposo(panel) < cerrado);

		// Clicking a show's row starts the show detail screen, with that show id as ShowID.
		shows.findViewById(4).performClick();
		Intent detalle = siguiente(activity);
		assertEquals(ShowDetailsActivity.class.getName(), detalle.getComponent().getClassName());
		assertEquals(4, detalle.getIntExtra("ShowID", -1));

		// Clicking the user's own marker slides the panel back to exactly its closed top.
		activity.onMarkerClick(activity.usuario);
		assertEquals(cerrado, reposo(panel));

		// A later fix asks again; each venue keeps one marker on the map.
		final int pedidos = requests("GET /mapa.json");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location otra = new Location(LocationManager.GPS_PROVIDER);
		otra.setLatitude(-34.9070);
		otra.setLongitude(-56.1900);
		// Both the wall-clock time and the elapsed-realtime clock are ten seconds past the first
		// fix, so this fix is the newer one by either measure.
		otra.setTime(System.currentTimeMillis() + 10000);
		otra.setElapsedRealtimeNanos(10000000000L);
		shadowOf(lm).simulateLocation(otra);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return requests("GET /mapa.json") > pedidos;
			}
		});
		asentar();
		// Since the count is adds minus removes, a result of one means the earlier marker was
		// removed before the venue was added again, or was not added again at all.
		assertEquals(1, enElMapa("Teatro del Puerto"));
		assertEquals(1, enElMapa("Sala Rambla"));
		// Still the two venues plus the user's marker.
		assertEquals(3, activity.mListMarkers.size());
	}

	@Test
	public void leavingTheMapStopsTheLocationUpdates() throws Exception {
		ciudad("1", "Montevideo");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The test checks the change from this count rather than an absolute number of listeners.
		int antes = shadowOf(lm).getLocationUpdateListeners().size();
		ActivityController<QueHayCercaActivity> mapa = Robolectric.buildActivity(QueHayCercaActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), QueHayCercaActivity.class)).setup();
		// Setting up the map registers exactly one location listener.
		assertEquals(antes + 1, shadowOf(lm).getLocationUpdateListeners().size());
		// Running the activity through pause, stop and destroy must remove that listener again.
		mapa.pause().stop().destroy();
		assertEquals(antes, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void theProviderDialogShowsWhenEitherProviderIsOff() throws Exception {
		ciudad("1", "Montevideo");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both providers on, opening the map shows no dialog.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		abrir(QueHayCercaActivity.class, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Turning off only the network provider is enough for the dialog to appear on the next
		// opening.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		QueHayCercaActivity activity = abrir(QueHayCercaActivity.class, null);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialogo);
		assertEquals("Te recomendamos tener el GPS o WiFi habilitado para una mejor precisión, deseas habilitarlo?",
				shadowOf(dialogo).getMessage().toString());
		// The positive button leads to the system location settings screen.
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, siguiente(activity).getAction());

		// With location off there is no provider at all: the screen still opens, with the dialog.
		shadowOf(lm).setLocationEnabled(false);
		abrir(QueHayCercaActivity.class, null);
		// A different dialog from the earlier one shows that this opening created its own.
		assertNotSame(dialogo, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(lm).setLocationEnabled(true);
	}

	// ---- job 18: my tickets ----

	private MisTicketsActivity tickets(final int filas) throws Exception {
		// Rows appear only after the purchases load in the background, hence the wait.
		final MisTicketsActivity activity = abrir(MisTicketsActivity.class, null);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: with filas 0, the row count alone already holds
				// before anything has loaded, while ticketsCarga turning GONE marks the end of
				// loading.
				return ((LinearLayout) activity.findViewById(R.id.ticketsShows)).getChildCount() == filas
						&& activity.findViewById(R.id.ticketsCarga).getVisibility() == View.GONE;
			}
		});
		return activity;
	}

	/**
	 * Reads the state text of one purchase row: "Pendiente de pago" or the purchase's code.
	 */
	private String estado(View fila) {
		return ((TextView) fila.findViewById(R.id.txtMiTicketEstado)).getText().toString();
	}

	@Test
	public void myTicketsListEachPurchaseByStateAndOpenItsDetail() throws Exception {
		// The returned client id is used for both purchases below.
		String cliente = cliente("secreta1");
		// Left unconfirmed, so it is listed as pending payment.
		int pendiente = comprar(cliente, 3, 31, 311, 1);
		int gratis = compraGratis(cliente);
		MisTicketsActivity activity = tickets(2);
		LinearLayout filas = (LinearLayout) activity.findViewById(R.id.ticketsShows);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollViewMisTickets).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.noHayTickets).getVisibility());
		// Each row's view id is its purchase id, which is how the rows are found.
		assertEquals("Pendiente de pago", estado(filas.findViewById(pendiente)));
		// A confirmed purchase shows its id zero-padded to six digits: purchase 42 reads
		// "C-000042".
		assertEquals(String.format("C-%06d", gratis), estado(filas.findViewById(gratis)));
		assertEquals("Tres son Multitud", ((TextView) filas.findViewById(pendiente).findViewById(R.id.txtMiTicketShow)).getText().toString());

		filas.findViewById(gratis).performClick();
		Intent detalle = siguiente(activity);
		assertEquals(MisTicketDetailsActivity.class.getName(), detalle.getComponent().getClassName());
		assertEquals(gratis, detalle.getIntExtra("CompraID", -1));

		// The refresh button asks again and shows what changed since.
		server().markPaid(pendiente);
		// The refresh is recognised by exactly one more GET /tickets after the click, together
		// with loading ending.
		final int antes = requests("GET /tickets");
		activity.findViewById(R.id.btnActualizarTickets).performClick();
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return requests("GET /tickets") == antes + 1 && activity.findViewById(R.id.ticketsCarga).getVisibility() == View.GONE;
			}
		});
		// Refreshing replaces the rows rather than appending to them: still two rows, not four.
		assertEquals(2, filas.getChildCount());
		// The purchase marked paid on the backend now shows its code instead of the pending text.
		assertEquals(String.format("C-%06d", pendiente), estado(filas.findViewById(pendiente)));
	}

	@Test
	public void aClientWithoutPurchasesSeesTheEmptyPanel() throws Exception {
		String cliente = cliente("secreta1");
		MisTicketsActivity activity = tickets(0);
		// With no purchases, the empty panel replaces the scrolling list.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noHayTickets).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.scrollViewMisTickets).getVisibility());
		// The list request still carries the client's id.
		assertTrue(ultimo("GET /tickets").contains("Id_Cliente=" + cliente));
	}

	// ---- job 19: a ticket's detail ----

	private MisTicketDetailsActivity detalle(int compra, boolean ultimoPaso) throws Exception {
		// The detail screen takes the purchase id as CompraID. CompraUltimoPaso is put only when
		// true, so the false case tests an intent without that extra.
		Intent intent = new Intent();
		intent.putExtra("CompraID", compra);
		if (ultimoPaso)
			intent.putExtra("CompraUltimoPaso", true);
		final MisTicketDetailsActivity activity = abrir(MisTicketDetailsActivity.class, intent);
		// The scroll view turning VISIBLE marks that the purchase has loaded.
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.scvTickets).getVisibility() == View.VISIBLE;
			}
		});
		return activity;
	}

	/**
	 * visible and texto read a view of the given activity by id: one returns its visibility, the
	 * other its displayed text.
	 */
	private int visible(android.app.Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private String texto(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aPendingTicketOffersPaymentAndOncePaidShowsItsCodeAndQr() throws Exception {
		String cliente = cliente("secreta1");
		// Two tickets of event 1, function 11, sector 111, left unpaid.
		int compra = comprar(cliente, 1, 11, 111, 2);
		MisTicketDetailsActivity activity = detalle(compra, false);
		assertEquals(View.VISIBLE, visible(activity, R.id.statusPagar));
		assertEquals(View.GONE, visible(activity, R.id.statusCodigo));
		assertEquals("Noche de Tangos", texto(activity, R.id.txtTicketNombreShow));
		// Subtotal 1000.00 plus service charge 100.00 gives the total 1100.00, with txtIntereses
		// and textView8 hidden.
		assertEquals("$1000.00", texto(activity, R.id.txtSubtotal));
		assertEquals("$100.00", texto(activity, R.id.txtServiceCharge));
		assertEquals(View.VISIBLE, visible(activity, R.id.txtServiceCharge));
		assertEquals(View.VISIBLE, visible(activity, R.id.textView7));
		assertEquals(View.GONE, visible(activity, R.id.txtIntereses));
		assertEquals(View.GONE, visible(activity, R.id.textView8));
		assertEquals("$1100.00", texto(activity, R.id.txtTotal));
		// Without CompraUltimoPaso, the finish button stays hidden.
		assertEquals(View.GONE, visible(activity, R.id.btnFinalizarCompra));
		// Paying hands the purchase id to WebCheckoutActivity as idTicket.
		activity.findViewById(R.id.btnPagarPendiente).performClick();
		Intent pago = siguiente(activity);
		assertEquals(WebCheckoutActivity.class.getName(), pago.getComponent().getClassName());
		assertEquals(compra, pago.getIntExtra("idTicket", -1));

		// The first screen keeps its old state, so a fresh detail screen is opened to read the
		// paid purchase.
		server().markPaid(compra);
		MisTicketDetailsActivity pagada = detalle(compra, false);
		assertEquals(View.GONE, visible(pagada, R.id.statusPagar));
		assertEquals(View.VISIBLE, visible(pagada, R.id.statusCodigo));
		assertEquals(String.format("C-%06d", compra), texto(pagada, R.id.txtCodigoCliente));
		// The QR code is drawn as a 500 by 500 bitmap.
		Bitmap qr = ((BitmapDrawable) ((ImageView) pagada.findViewById(R.id.imgCodigoQR)).getDrawable()).getBitmap();
		assertEquals(500, qr.getWidth());
		assertEquals(500, qr.getHeight());
	}

	@Test
	public void afterAFreePurchaseTheFinishButtonOffersTheCalendar() throws Exception {
		String cliente = cliente("secreta1");
		// Stored as the string "true" and committed, so it is written before the screen opens.
		prefs().edit().putString("AddCalendar", "true").commit();
		int compra = compraGratis(cliente);
		MisTicketDetailsActivity activity = detalle(compra, true);
		assertEquals(View.VISIBLE, visible(activity, R.id.statusCodigo));
		// A free purchase hides the service charge and interest views, together with textView7 and
		// textView8.
		assertEquals(View.GONE, visible(activity, R.id.txtServiceCharge));
		assertEquals(View.GONE, visible(activity, R.id.textView7));
		assertEquals(View.GONE, visible(activity, R.id.txtIntereses));
		assertEquals(View.GONE, visible(activity, R.id.textView8));
		assertEquals("Se suspende en caso de lluvia.", texto(activity, R.id.textoImportante));
		assertEquals(View.VISIBLE, visible(activity, R.id.btnFinalizarCompra));

		// The finish button asks, through a CustomDialog, whether to add the show to the calendar.
		activity.findViewById(R.id.btnFinCompra).performClick();
		Dialog oferta = ShadowDialog.getLatestDialog();
		assertTrue(oferta instanceof CustomDialog);
		assertTrue(oferta.isShowing());
		// Yes starts the calendar's edit-event screen for the show and closes the detail screen.
		oferta.findViewById(R.id.btnSiDialog).performClick();
		Intent calendario = siguiente(activity);
		assertEquals(Intent.ACTION_EDIT, calendario.getAction());
		assertEquals("vnd.android.cursor.item/event", calendario.getType());
		assertEquals("Concierto al Aire Libre", calendario.getStringExtra("title"));
		long inicio = calendario.getLongExtra("beginTime", 0);
		// The event ends one hour (3600000 ms) after it begins.
		assertEquals(inicio + 3600000L, calendario.getLongExtra("endTime", 0));
		assertTrue(activity.isFinishing());

		// Declining goes to the listings; with the calendar setting off the button just closes.
		MisTicketDetailsActivity otra = detalle(compra, true);
		// A second detail screen for the same purchase, used to try the No button.
		otra.findViewById(R.id.btnFinCompra).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNoDialog).performClick();
		assertEquals(ShowsActivity.class.getName(), siguiente(otra).getComponent().getClassName());
		assertTrue(otra.isFinishing());
		// With the setting off, finish closes the screen without a dialog and without starting any
		// activity.
		prefs().edit().putString("AddCalendar", "false").commit();
		MisTicketDetailsActivity sinCalendario = detalle(compra, true);
		sinCalendario.findViewById(R.id.btnFinCompra).performClick();
		assertTrue(sinCalendario.isFinishing());
		assertNull(siguiente(sinCalendario));
	}
}
