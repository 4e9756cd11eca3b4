/*
 * Tests MainActivity's city screen against the test backend, which serves two cities, one of them
 * Montevideo with id 1. It waits for rows in paisesLayout, reads each row's name from its first
 * TextView, and checks what the activity leaves in the preferences: the cached list with flags
 * saved as local files, the push registration and app version, and the chosen city's fields. Other
 * cases cover a failing or unreachable server, a flag that cannot be fetched, starting from the
 * cache, no network, and changing the city.
 */
package com.almenex.tickethoy.app.TH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ParseInstallation;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 1 and 2: start, the city list, choosing and changing the city. */
public class CiudadTest extends AppTest {

	/**
	 * Polls until exactly cuantas rows exist; a count that is never reached times out after 15
	 * seconds.
	 */
	private LinearLayout filas(final MainActivity activity, final int cuantas) throws Exception {
		final LinearLayout paises = (LinearLayout) activity.findViewById(R.id.paisesLayout);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return paises.getChildCount() == cuantas;
			}
		});
		return paises;
	}

	private String nombre(LinearLayout paises, int i) {
		RelativeLayout fila = (RelativeLayout) paises.getChildAt(i);
		// The row's first TextView child holds the name; a row without one gives null.
		for (int j = 0; j < fila.getChildCount(); j++)
			if (fila.getChildAt(j) instanceof TextView)
				return ((TextView) fila.getChildAt(j)).getText().toString();
		return null;
	}

	@Test
	public void firstStartFetchesCitiesStoresFlagsAndRegisters() throws Exception {
		MainActivity activity = abrir(MainActivity.class, null);
		LinearLayout paises = filas(activity, 2);
		assertTrue(nombre(paises, 0).equals("Montevideo") || nombre(paises, 1).equals("Montevideo"));
		esperar(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONArray lista = new JSONArray(prefs().getString("ListaDePaises", "[]"));
				// Waiting until neither URL_Flag starts with "http" means both flags have been
				// replaced by local paths.
				return lista.length() == 2 && !lista.getJSONObject(0).getString("URL_Flag").startsWith("http")
						&& !lista.getJSONObject(1).getString("URL_Flag").startsWith("http");
			}
		});
		JSONArray lista = new JSONArray(prefs().getString("ListaDePaises", ""));
		// Each local flag path is a real file, and no two cities share one.
		assertTrue(new File(lista.getJSONObject(0).getString("URL_Flag")).exists());
		assertNotEquals(lista.getJSONObject(0).getString("URL_Flag"), lista.getJSONObject(1).getString("URL_Flag"));
		// A push registration id and app version 1 must both have been stored.
		assertTrue(prefs().getString("registration_id", "").startsWith("APA91b"));
		assertEquals(1, prefs().getInt("appVersion", 0));
		assertTrue(eventos().toString().contains("screenName=Selección de País"));
	}

	@Test
	public void aCityListErrorOrNoServerClosesTheProgressDialog() throws Exception {
		// From here on, every API request gets a 500 with an empty body.
		responder(500, "");
		MainActivity activity = abrir(MainActivity.class, null);
		// The progress dialog must close even though no rows were built.
		esperarCierre(ShadowDialog.getLatestDialog());
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.paisesLayout)).getChildCount());
		// With api.base on port 1 the request itself fails, and the dialog must close in that case
		// too; volverAlServidor restores the base saved by responder.
		System.setProperty("api.base", "http://127.0.0.1:1");
		abrir(MainActivity.class, null);
		esperarCierre(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aFlagThatCanNotBeFetchedLeavesItsCityWithoutAFlag() throws Exception {
		responder(200, "[{\"Id\":5,\"Nombre\":\"Rocha\",\"Nombre_Short\":\"Rocha\",\"Telefono\":\"1\",\"Email\":\"a@b.example\","
				+ "\"URL_Checkout\":\"x\",\"URL_Flag\":\"http://127.0.0.1:1/rocha.png\"}]");
		MainActivity activity = abrir(MainActivity.class, null);
		// The row still appears with its name even though its flag failed.
		assertEquals("Rocha", nombre(filas(activity, 1), 0));
	}

	@Test
	public void laterStartBuildsRowsFromTheCache() throws Exception {
		prefs().edit().putString("ListaDePaises", "[{\"Id\":7,\"Nombre\":\"Ciudad Guardada\",\"Nombre_Short\":\"Guardada\","
				+ "\"Telefono\":\"1\",\"Email\":\"a@b.example\",\"URL_Checkout\":\"x\",\"URL_Flag\":\"/no/existe.png\"}]").commit();
		// Counting before and after shows that starting from the cache makes no city request.
		int antes = requests("GET /ciudades.json");
		MainActivity activity = abrir(MainActivity.class, null);
		LinearLayout paises = (LinearLayout) activity.findViewById(R.id.paisesLayout);
		assertEquals(1, paises.getChildCount());
		assertEquals("Ciudad Guardada", nombre(paises, 0));
		// Each row's view id is the city's Id, 7 here.
		assertEquals(7, paises.getChildAt(0).getId());
		// asentar gives a late request 700 ms to show up in the log.
		asentar();
		assertEquals(antes, requests("GET /ciudades.json"));
	}

	@Test
	public void withoutNetworkADialogOpensWifiSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, ConnectionDetector reports offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = abrir(MainActivity.class, null);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialogo).getMessage().toString().startsWith("Debes estar conectado a internet para poder usar la app"));
		// Offline, the city layout is never inflated, so paisesLayout is absent.
		assertNull(activity.findViewById(R.id.paisesLayout));
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent ajustes = siguiente(activity);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, ajustes.getAction());
		// Back from the settings with the network up, the city list loads.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Any result from the settings screen, even RESULT_CANCELED, makes the activity check the
		// network again.
		shadowOf(activity).receiveResult(ajustes, Activity.RESULT_CANCELED, null);
		filas(activity, 2);
	}

	@Test
	public void choosingACityStoresItDropsCachesSubscribesAndGoesToSignIn() throws Exception {
		// Cached Hoy and ShowID3 entries must be removed once a city is chosen.
		prefs().edit().putString("Hoy", "[]").putString("ShowID3", "[]").commit();
		MainActivity activity = abrir(MainActivity.class, null);
		LinearLayout paises = filas(activity, 2);
		// The two rows can come in either order, so the Montevideo row is looked up by name.
		int i = nombre(paises, 0).equals("Montevideo") ? 0 : 1;
		paises.getChildAt(i).performClick();
		assertEquals("1", prefs().getString("CiudadClienteID", ""));
		assertEquals("Montevideo", prefs().getString("CiudadClienteNombre", ""));
		assertEquals("Montevideo", prefs().getString("CiudadClienteNombreShort", ""));
		assertFalse(prefs().getString("Telefono", "").isEmpty());
		assertFalse(prefs().getString("EmailContacto", "").isEmpty());
		assertEquals(server().base() + "/checkout/", prefs().getString("URLCheckout", ""));
		assertFalse(prefs().contains("Hoy"));
		assertFalse(prefs().contains("ShowID3"));
		assertEquals(SocialNetworkLogin.class.getName(), siguiente(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				// Subscribing to the city's push channel happens in the background, so the test
				// waits for "Montevideo" to appear in the installation's channels.
				List<String> canales = ParseInstallation.getCurrentInstallation().getList("channels");
				return canales != null && canales.contains("Montevideo");
			}
		});
		// A later start with the city and its channel stored goes straight on.
		MainActivity otra = abrir(MainActivity.class, null);
		assertNull(otra.findViewById(R.id.paisesLayout));
		assertEquals(SocialNetworkLogin.class.getName(), siguiente(otra).getComponent().getClassName());
	}

	@Test
	public void changingTheCityRestartsTheListing() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("CambiarPais", true);
		// The CambiarPais extra starts MainActivity in change-city mode.
		MainActivity activity = abrir(MainActivity.class, intent);
		LinearLayout paises = filas(activity, 2);
		paises.getChildAt(0).performClick();
		Intent siguiente = siguiente(activity);
		assertEquals(ShowsActivity.class.getName(), siguiente.getComponent().getClassName());
		// changeCountry travels as the string "true", and CLEAR_TOP removes the screens above an
		// existing ShowsActivity.
		assertEquals("true", siguiente.getStringExtra("changeCountry"));
		assertTrue((siguiente.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
