/*
 * Drives the account screens against the test backend inherited from AppTest. The profile-settings
 * screen writes each toggle to shared preferences as it changes, and the newsletter toggle also
 * posts to the client record. Logout clears the stored client, restores the default settings,
 * closes the Facebook session and posts an empty push token. Each test waits on request counts
 * taken just before its action, so requests left by other tests sharing the backend don't make it
 * pass too early. The profile-edit and password screens check empty fields first and only then
 * call the backend.
 */
package com.almenex.tickethoy.app.TH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.concurrent.Callable;

import com.facebook.Session;
import com.facebook.SessionState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 20 to 22: profile settings and logout, editing the profile, changing the password. */
public class CuentaTest extends AppTest {

	/**
	 * Uses >= rather than == so that a request from some other source with the same prefix can't
	 * keep the wait from ever ending; callers pass a count taken just before their own action plus
	 * the number they expect.
	 */
	private void esperarPedido(final String prefijo, final int cuantos) throws Exception {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return requests(prefijo) >= cuantos;
			}
		});
	}

	// ---- job 20: profile settings and logout ----

	private MiPerfilActivity perfil() {
		return abrir(MiPerfilActivity.class, null);
	}

	private void tocar(MiPerfilActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void firstOpenStoresDefaultsAndEachToggleStoresItsValue() throws Exception {
		// A first visit must find no settings stored, so the screen writes its defaults: booleans
		// as the strings "true"/"false", the newsletter as "2", and the range as an int of 10
		// shown as "10 Km.".
		sesion();
		MiPerfilActivity activity = perfil();
		assertEquals("true", prefs().getString("AddCalendar", ""));
		assertEquals("true", prefs().getString("PublishFacebook", ""));
		assertEquals("true", prefs().getString("PublishTwitter", ""));
		assertEquals("true", prefs().getString("Geolocalizacion", ""));
		assertEquals("2", prefs().getString("RecibirNewsletter", ""));
		assertEquals(10, prefs().getInt("Rango", -1));
		assertEquals("10 Km.", ((TextView) activity.findViewById(R.id.txtRangoKm)).getText().toString());
		assertTrue(((ToggleButton) activity.findViewById(R.id.agregarEventoCalendario)).isChecked());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.contrasenaRL).getVisibility());

		tocar(activity, R.id.agregarEventoCalendario);
		assertEquals("false", prefs().getString("AddCalendar", ""));
		tocar(activity, R.id.publicarFacebook);
		assertEquals("false", prefs().getString("PublishFacebook", ""));
		tocar(activity, R.id.publicarTwitter);
		assertEquals("false", prefs().getString("PublishTwitter", ""));
		tocar(activity, R.id.geolocalizacion);
		assertEquals("false", prefs().getString("Geolocalizacion", ""));
		// Turning geolocation off hides the search-range row, and turning it back on shows it
		// again, so the row follows the stored flag.
		assertEquals(View.GONE, activity.findViewById(R.id.filaRangoBusqueda).getVisibility());
		tocar(activity, R.id.geolocalizacion);
		assertEquals("true", prefs().getString("Geolocalizacion", ""));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.filaRangoBusqueda).getVisibility());

		// The newsletter goes to the backend too (and back on, as the seeded client had it).
		int antes = requests("POST /cliente/1.json");
		// The stored "2" shows as checked, so the first tap turns the newsletter off and stores
		// "1", and a second tap stores "2" again.
		tocar(activity, R.id.newsletter);
		assertEquals("1", prefs().getString("RecibirNewsletter", ""));
		esperarPedido("POST /cliente/1.json", antes + 1);
		assertTrue(ultimo("POST /cliente/1.json").endsWith(" Newsletter=1"));
		// The latest dialog is the one shown around the backend call; waiting for it to close
		// keeps the next tap from starting while the first post is still running.
		esperarCierre(ShadowDialog.getLatestDialog());
		tocar(activity, R.id.newsletter);
		assertEquals("2", prefs().getString("RecibirNewsletter", ""));
		esperarPedido("POST /cliente/1.json", antes + 2);
		assertTrue(ultimo("POST /cliente/1.json").endsWith(" Newsletter=2"));
		esperarCierre(ShadowDialog.getLatestDialog());

		// A later visit shows the stored values.
		MiPerfilActivity otra = perfil();
		// A new instance reads the stored values rather than the defaults, since the defaults are
		// written only when nothing is stored.
		assertFalse(((ToggleButton) otra.findViewById(R.id.agregarEventoCalendario)).isChecked());
		assertFalse(((ToggleButton) otra.findViewById(R.id.publicarTwitter)).isChecked());
		assertTrue(((ToggleButton) otra.findViewById(R.id.newsletter)).isChecked());
	}

	@Test
	public void theRangeDialogStoresTheChosenDistance() throws Exception {
		sesion();
		MiPerfilActivity activity = perfil();
		tocar(activity, R.id.filaRangoBusqueda);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialogo).getItems();
		// The list has 11 entries, but they are not simply index + 1: item 10 gives 15 and item 2
		// gives 3, so the stored int comes from the chosen entry, not from its position.
		assertEquals(11, items.length);
		assertEquals("15 Km.", items[10].toString());
		shadowOf(dialogo).clickOnItem(10);
		// The item's click handler runs through the main looper, so prefs and the label are
		// checked only after idle().
		idle();
		assertEquals(15, prefs().getInt("Rango", -1));
		assertEquals("15 Km.", ((TextView) activity.findViewById(R.id.txtRangoKm)).getText().toString());
		tocar(activity, R.id.filaRangoBusqueda);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		assertEquals(3, prefs().getInt("Rango", -1));
		assertEquals("3 Km.", ((TextView) activity.findViewById(R.id.txtRangoKm)).getText().toString());
	}

	@Test
	public void aSocialNetworkAccountHasNoPasswordRow() throws Exception {
		sesion();
		// The flag is set before the screen opens because the password row's visibility is decided
		// when the screen is created.
		prefs().edit().putBoolean("IsSocialNetwork", true).commit();
		MiPerfilActivity activity = perfil();
		assertEquals(View.GONE, activity.findViewById(R.id.contrasenaRL).getVisibility());
	}

	@Test
	public void logoutDropsThePushTokenClearsTheSessionAndRestoresDefaults() throws Exception {
		sesion();
		// The timestamp makes the device id unique to this run, so the pushtoken request found
		// later can only come from this logout.
		final String dispositivo = "APA91b-cuenta-" + System.nanoTime();
		// Every setting is seeded with a non-default value, so the asserts below show that logout
		// restores the defaults rather than leaving them unchanged.
		prefs().edit().putString("registration_id", dispositivo).putString("DNICliente", "31234567")
				.putString("RecibirNewsletter", "2").putString("AddCalendar", "false").putString("PublishFacebook", "false")
				.putString("PublishTwitter", "false").putString("Geolocalizacion", "false").putInt("Rango", 3).commit();
		Session facebook = new Session.Builder(RuntimeEnvironment.getApplication()).build();
		// A Facebook session is made active so logout has one to close and clear.
		Session.setActiveSession(facebook);
		MiPerfilActivity activity = perfil();
		tocar(activity, R.id.btnCerrarSesion);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("¿Seguro que deseas cerrar sesion?", shadowOf(dialogo).getMessage().toString());
		assertEquals("Si", dialogo.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Client identity, newsletter choice and login flags must be removed outright, not just
		// reset; the passed key names any key that is left behind.
		for (String clave : new String[] {"ClienteID", "EmailCliente", "NombreCliente", "ApellidoCliente", "DNICliente",
				"RecibirNewsletter", "IsSocialNetwork", "LoggedIn"})
			assertFalse(clave, prefs().contains(clave));
		assertEquals("true", prefs().getString("AddCalendar", ""));
		assertEquals("true", prefs().getString("PublishFacebook", ""));
		assertEquals("true", prefs().getString("PublishTwitter", ""));
		assertEquals("true", prefs().getString("Geolocalizacion", ""));
		assertEquals(10, prefs().getInt("Rango", -1));
		assertEquals(SessionState.CLOSED, facebook.getState());
		assertNull(Session.getActiveSession());
		Intent siguiente = siguiente(activity);
		assertEquals(ShowsActivity.class.getName(), siguiente.getComponent().getClassName());
		// CLEAR_TOP means the shows list replaces the screens stacked above it rather than adding
		// to them.
		assertTrue((siguiente.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(activity.isFinishing());
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				String linea = ultimo("POST /pushtoken");
				return linea != null && linea.contains("Id_Dispositivo=" + dispositivo);
			}
		});
		String linea = ultimo("POST /pushtoken");
		// The token is sent empty, and it passes whether that empty field comes before another
		// parameter or ends the body.
		assertTrue(linea, linea.contains("Token=&") || linea.endsWith("Token="));
		assertTrue(linea, linea.contains("Id_Cliente=1"));
	}

	// ---- job 21: editing the profile ----

	private String texto(View v) {
		return ((TextView) v).getText().toString();
	}

	private String error(EditText campo) {
		return campo.getError() == null ? null : campo.getError().toString();
	}

	@Test
	public void savingTheProfileChecksEachFieldThenStoresPutsAndCloses() throws Exception {
		// The seeded session starts with an empty DNI, so the first save must stop at the DNI
		// check.
		sesion();
		MiPerfilDatosUsuarioActivity activity = abrir(MiPerfilDatosUsuarioActivity.class, null);
		EditText email = (EditText) activity.findViewById(R.id.txtEmailProfile);
		EditText nombre = (EditText) activity.findViewById(R.id.txtNameProfile);
		EditText apellido = (EditText) activity.findViewById(R.id.txtLastNameProfile);
		EditText dni = (EditText) activity.findViewById(R.id.txtDNIProfile);
		View guardar = activity.findViewById(R.id.btnGuardarProfile);
		assertEquals(EMAIL, texto(email));
		assertEquals("Ana", texto(nombre));
		assertEquals("Pérez", texto(apellido));
		assertEquals("", texto(dni));

		nombre.setText("");
		// The fields are checked in the order name, last name, DNI. Each save stops at the first
		// empty field and puts its error there, so each empty field is refilled before the next
		// one is tested.
		guardar.performClick();
		assertEquals("El campo de Nombre no debe de estar vacio", error(nombre));
		nombre.setText("Ana");
		apellido.setText("");
		guardar.performClick();
		assertEquals("El campo de apellido no debe de estar vacio", error(apellido));
		apellido.setText("Pérez");
		guardar.performClick();
		assertEquals("El campo de DNI no debe de estar vacio", error(dni));
		// A failed check stores nothing, so the DNI key is still absent.
		assertFalse(prefs().contains("DNICliente"));

		// The seeded client's own data, so the backend's copy stays as other tests expect it.
		dni.setText("31234567");
		int antes = requests("PUT /cliente/1.json");
		guardar.performClick();
		// The preferences are asserted straight after the click, before any wait, so the screen
		// stores them before the PUT finishes, and the PUT is checked afterwards.
		assertEquals("31234567", prefs().getString("DNICliente", ""));
		assertEquals("Ana", prefs().getString("NombreCliente", ""));
		assertEquals("Pérez", prefs().getString("ApellidoCliente", ""));
		assertEquals(EMAIL, prefs().getString("EmailCliente", ""));
		esperarPedido("PUT /cliente/1.json", antes + 1);
		String linea = ultimo("PUT /cliente/1.json");
		assertTrue(linea, linea.contains("DNI=31234567"));
		assertTrue(linea, linea.contains("Nombre=Ana"));
		final MiPerfilDatosUsuarioActivity a = activity;
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	// ---- job 22: changing the password ----

	@Test
	public void changingThePasswordChecksFieldsRejectsAWrongCurrentOneAndChangesIt() throws Exception {
		// A fresh client with a known password is used so that changing it leaves the seeded
		// client's login untouched for other tests.
		String id = cliente("vieja123");
		String correo = prefs().getString("EmailCliente", "");

		final ChangePasswordActivity activity = abrir(ChangePasswordActivity.class, null);
		EditText actual = (EditText) activity.findViewById(R.id.txtPassActual);
		EditText nueva = (EditText) activity.findViewById(R.id.txtPassNueva);
		View cambiar = activity.findViewById(R.id.btnCambiarPass);
		int antes = requests("POST /cliente/" + id + "/password.json");
		cambiar.performClick();
		assertEquals("Este campo no puede estar vacio", error(actual));
		actual.setText("vieja123");
		cambiar.performClick();
		assertEquals("Este campo no puede estar vacio", error(nueva));
		// Empty fields are rejected on the device: the password endpoint's count is unchanged.
		assertEquals(antes, requests("POST /cliente/" + id + "/password.json"));

		actual.setText("equivocada");
		nueva.setText("nueva456");
		cambiar.performClick();
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return "La contraseña actual es incorrecta".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A wrong current password brings only a toast from the backend's answer; the screen stays
		// open for a retry.
		assertFalse(activity.isFinishing());

		actual.setText("vieja123");
		cambiar.performClick();
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return "La contraseña ha sido cambiada".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(activity.isFinishing());
		String linea = ultimo("POST /cliente/" + id + "/password.json");
		assertTrue(linea, linea.contains("Clave=nueva456") && linea.contains("Clave_Actual=vieja123"));
		// A login with the new password must answer 200, which shows the backend really changed it
		// and not just the screen.
		http(200, "POST", "/loginth.json", "Email", correo, "Clave", "nueva456");
	}
}
