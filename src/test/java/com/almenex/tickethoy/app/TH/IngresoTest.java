/*
 * Exercises the sign-in screens under Robolectric: the choice screen, Facebook login through
 * FBLoginManager, e-mail login, registration and password recovery. Each test opens an activity,
 * fills in EditTexts and clicks the action button. It then checks field errors, toasts, answer
 * dialogs, stored preferences, the requests sent and the next activity started. Validation is
 * tested one error at a time, in the order the activity checks the fields, and request counters
 * confirm nothing is posted until every field passes. Answers that arrive after network work are
 * awaited with esperar before the assertions run.
 */
package com.almenex.tickethoy.app.TH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.easy.facebook.android.data.User;
import com.easy.facebook.android.facebook.FBLoginManager;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 7: choosing how to sign in, Facebook, e-mail login, registration, password recovery. */
public class IngresoTest extends AppTest {

	/**
	 * Clears any Facebook user a test signed in, so the next test starts with no one signed in.
	 */
	@After
	public void salirDeFacebook() {
		FBLoginManager.signIn(null);
	}

	private void escribir(Activity activity, int id, String texto) {
		((EditText) activity.findViewById(id)).setText(texto);
	}

	/**
	 * Returns null when the field has no error, so a missing error can be told apart from an empty
	 * message.
	 */
	private String error(Activity activity, int id) {
		CharSequence e = ((EditText) activity.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	private void click(Activity activity, int id) {
		// performClick returns true only when a click listener ran, so this also checks that the
		// button is wired up.
		assertTrue(activity.findViewById(id).performClick());
	}

	/** Waits for the answer dialog that follows the progress dialog and returns its message. */
	private AlertDialog respuesta() throws Exception {
		// ProgressDialog is a subclass of AlertDialog, so the latest alert dialog is first the
		// progress one. It is skipped until a different dialog replaces it and is showing.
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && !(d instanceof ProgressDialog) && d.isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String mensaje(AlertDialog dialogo) {
		return shadowOf(dialogo).getMessage().toString();
	}

	private String clase(Intent intent) {
		return intent.getComponent().getClassName();
	}

	// ---- Job 3 ----

	@Test
	public void signInChoicesOpenFacebookEmailLoginAndListings() {
		// Facebook starts FacebookLogin for a result with FACEBOOK_LOGIN_REQUEST. The e-mail and
		// continue buttons start plain activities, and the choice screen stays open.
		SocialNetworkLogin activity = abrir(SocialNetworkLogin.class, null);
		ShadowActivity sombra = shadowOf(activity);
		click(activity, R.id.btnFacebook);
		ShadowActivity.IntentForResult fb = sombra.getNextStartedActivityForResult();
		assertEquals(FacebookLogin.class.getName(), clase(fb.intent));
		assertEquals(SocialNetworkLogin.FACEBOOK_LOGIN_REQUEST, fb.requestCode);
		click(activity, R.id.btnEmail);
		assertEquals(LoginActivity.class.getName(), clase(siguiente(activity)));
		click(activity, R.id.btnContinuar);
		assertEquals(ShowsActivity.class.getName(), clase(siguiente(activity)));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void storedSessionGoesStraightToListings() {
		// With a stored session, no buttons are found on the choice screen; it forwards to the
		// listing and finishes.
		sesion();
		SocialNetworkLogin activity = abrir(SocialNetworkLogin.class, null);
		assertNull(activity.findViewById(R.id.btnFacebook));
		assertEquals(ShowsActivity.class.getName(), clase(siguiente(activity)));
		assertTrue(activity.isFinishing());
	}

	// ---- Job 4 ----

	/** Clicks Facebook, runs FacebookLogin with the intent it started and hands its result back. */
	private FacebookLogin facebook(SocialNetworkLogin activity) throws Exception {
		click(activity, R.id.btnFacebook);
		Intent pedido = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The same intent is recorded both as a for-result start and as the next started activity.
		assertEquals(pedido, siguiente(activity));
		// FacebookLogin runs on the captured intent and finishes by itself once the sign-in
		// manager answers.
		final FacebookLogin fb = Robolectric.buildActivity(FacebookLogin.class, pedido).setup().get();
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return fb.isFinishing();
			}
		});
		// Hands FacebookLogin's result code and intent back to the choice screen as if it had
		// returned, so its onActivityResult runs.
		shadowOf(activity).receiveResult(pedido, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
		return fb;
	}

	@Test
	public void facebookWithoutAccountIsCancelledAndLeavesTheChoiceScreen() throws Exception {
		SocialNetworkLogin activity = abrir(SocialNetworkLogin.class, null);
		FacebookLogin fb = facebook(activity);
		// With no signed-in user, FacebookLogin cancels with no user extra, nothing is stored and
		// the choice screen stays open.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(fb).getResultCode());
		assertNull(shadowOf(fb).getResultIntent().getSerializableExtra("fbUserInfo"));
		assertFalse(prefs().contains("LoggedIn"));
		assertNull(siguiente(activity));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void facebookSignInStoresTheSessionAndOpensListings() throws Exception {
		// Signing this user in first makes FacebookLogin return OK with the user serialized under
		// fbUserInfo.
		FBLoginManager.signIn(new User("fb77", "luis.gomez@correo.example", "Luis", "Gómez"));
		SocialNetworkLogin activity = abrir(SocialNetworkLogin.class, null);
		FacebookLogin fb = facebook(activity);
		assertEquals(Activity.RESULT_OK, shadowOf(fb).getResultCode());
		User user = (User) shadowOf(fb).getResultIntent().getSerializableExtra("fbUserInfo");
		assertEquals("luis.gomez@correo.example", user.getEmail());
		assertEquals("luis.gomez@correo.example", prefs().getString("EmailCliente", ""));
		assertEquals("Luis", prefs().getString("NombreCliente", ""));
		assertEquals("Gómez", prefs().getString("ApellidoCliente", ""));
		assertEquals("Facebook", prefs().getString("LoggedIn", ""));
		assertTrue(prefs().getBoolean("IsSocialNetwork", false));
		assertEquals(ShowsActivity.class.getName(), clase(siguiente(activity)));
		assertTrue(activity.isFinishing());
		// A login result that comes back with data goes to the sign-in manager.
		fb.onActivityResult(0, Activity.RESULT_OK, new Intent());
	}

	// ---- Job 5 ----

	@Test
	public void loginChecksFieldsInOrderThenRejectsAWrongPassword() throws Exception {
		ciudad("1", "Montevideo");
		// Request prefix as recorded: the form-encoded body follows the path, with @ written as
		// %40, and Clave comes after Email.
		String login = "POST /loginth.json Email=" + EMAIL.replace("@", "%40") + "&";
		int antes = requests(login);
		LoginActivity activity = abrir(LoginActivity.class, null);
		click(activity, R.id.btnEntrarLogin);
		assertEquals("Este campo no puede estar vacio", error(activity, R.id.txtUsuario));
		escribir(activity, R.id.txtUsuario, "ana.perez@correo");
		click(activity, R.id.btnEntrarLogin);
		assertEquals("Debes ingresar un email valido", error(activity, R.id.txtUsuario));
		escribir(activity, R.id.txtUsuario, EMAIL);
		click(activity, R.id.btnEntrarLogin);
		assertEquals("Este campo no puede estar vacio", error(activity, R.id.txtPassword));
		asentar();
		// No request yet, because each failing check stops the login before it posts.
		assertEquals(antes, requests(login));

		// The nanoTime suffix makes the password unique, so a count of exactly one proves a single
		// post.
		String mala = "mala" + System.nanoTime();
		escribir(activity, R.id.txtPassword, mala);
		click(activity, R.id.btnEntrarLogin);
		// The progress dialog is captured right after the click; it must be closed by the time the
		// error toast shows.
		final Dialog progreso = ShadowDialog.getLatestDialog();
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return "Usuario y/o Contraseña Incorrectos".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(1, requests(login + "Clave=" + mala));
		assertFalse(progreso.isShowing());
		assertFalse(prefs().contains("LoggedIn"));
		assertNull(siguiente(activity));
	}

	@Test
	public void loginStoresTheClientPostsThePushTokenAndOpensListings() throws Exception {
		ciudad("1", "Montevideo");
		// A unique token is stored under registration_id. The login must post it to /pushtoken
		// both as Token and as Id_Dispositivo.
		final String token = "APA91b-ingreso-" + System.nanoTime();
		prefs().edit().putString("registration_id", token).commit();
		final LoginActivity activity = abrir(LoginActivity.class, null);
		escribir(activity, R.id.txtUsuario, EMAIL);
		escribir(activity, R.id.txtPassword, CLAVE);
		click(activity, R.id.btnEntrarLogin);
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null && requests("POST /pushtoken") > 0
						&& ultimo("POST /pushtoken").contains("Token=" + token);
			}
		});
		assertEquals("1", prefs().getString("ClienteID", ""));
		assertEquals(EMAIL, prefs().getString("EmailCliente", ""));
		assertEquals("Ana", prefs().getString("NombreCliente", ""));
		assertEquals("Pérez", prefs().getString("ApellidoCliente", ""));
		assertEquals("31234567", prefs().getString("DNICliente", ""));
		assertEquals("2", prefs().getString("RecibirNewsletter", ""));
		assertFalse(prefs().getString("LoggedIn", "").isEmpty());
		// An e-mail login stores IsSocialNetwork as false, unlike a Facebook login.
		assertTrue(prefs().contains("IsSocialNetwork"));
		assertFalse(prefs().getBoolean("IsSocialNetwork", true));
		String push = ultimo("POST /pushtoken");
		assertTrue(push, push.contains("Id_Cliente=1&") && push.contains("Plataforma=android")
				&& push.contains("Id_Dispositivo=" + token));
		assertEquals(ShowsActivity.class.getName(), clase(siguiente(activity)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aLoginServerErrorOrNoServerClosesTheDialogAndSaysSo() throws Exception {
		LoginActivity activity = abrir(LoginActivity.class, null);
		escribir(activity, R.id.txtUsuario, EMAIL);
		escribir(activity, R.id.txtPassword, CLAVE);
		// With a 500 reply, the dialog closes and the server-error toast appears.
		responder(500, "");
		click(activity, R.id.btnEntrarLogin);
		esperarCierre(ShadowDialog.getLatestDialog());
		assertEquals("Error al contactar al servidor", ShadowToast.getTextOfLatestToast());
		// Next there is no server at all, which must give a second toast, two in total, and open
		// no screen.
		System.setProperty("api.base", "http://127.0.0.1:1");
		click(activity, R.id.btnEntrarLogin);
		esperarCierre(ShadowDialog.getLatestDialog());
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(siguiente(activity));
	}

	// ---- Job 6 ----

	@Test
	public void registrationChecksFieldsInOrderThenCreatesTheAccountAndOpensLogin() throws Exception {
		ciudad("1", "Montevideo");
		RegistrationFormActivity activity = abrir(RegistrationFormActivity.class, null);
		// A unique address, so the account does not exist yet.
		String email = "nuevo" + System.nanoTime() + "@correo.example";
		click(activity, R.id.btnRegistrar);
		assertEquals("El campo de email no debe de estar vacio", error(activity, R.id.txtEmail));
		escribir(activity, R.id.txtEmail, "nuevo@");
		click(activity, R.id.btnRegistrar);
		assertEquals("Ingrese un email valido", error(activity, R.id.txtEmail));
		escribir(activity, R.id.txtEmail, email);
		click(activity, R.id.btnRegistrar);
		assertEquals("El campo de contraseña no debe de estar vacio", error(activity, R.id.txtPasswordNewAccount));
		escribir(activity, R.id.txtPasswordNewAccount, "abcd");
		click(activity, R.id.btnRegistrar);
		assertEquals("Ingrese una contraseña de por lo menos 5 caracteres", error(activity, R.id.txtPasswordNewAccount));
		escribir(activity, R.id.txtPasswordNewAccount, "abcde");
		click(activity, R.id.btnRegistrar);
		assertEquals("El campo de nombre no debe de estar vacio", error(activity, R.id.txtNombre));
		escribir(activity, R.id.txtNombre, "Marta");
		click(activity, R.id.btnRegistrar);
		assertEquals("El campo de apellido no debe de estar vacio", error(activity, R.id.txtApellido));
		// Registration posts Email, Clave, Nombre, Apellido and Id_Ciudad in that order, as the
		// later exact match spells out.
		String alta = "POST /cliente.json Email=" + email.replace("@", "%40");
		asentar();
		// Zero requests, because validation stopped every earlier attempt.
		assertEquals(0, requests(alta));

		escribir(activity, R.id.txtApellido, "Silva");
		click(activity, R.id.btnRegistrar);
		AlertDialog dialogo = respuesta();
		assertEquals("Usuario creado satisfactoriamente! En momentos le llegara un mail de activacion a su casilla de correo",
				mensaje(dialogo));
		assertEquals(alta + "&Clave=abcde&Nombre=Marta&Apellido=Silva&Id_Ciudad=1", ultimo(alta));
		// The login screen opens only after the dialog's positive button is pressed.
		assertNull(siguiente(activity));
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LoginActivity.class.getName(), clase(siguiente(activity)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void registrationWithATakenEmailShowsAlreadyExists() throws Exception {
		ciudad("1", "Montevideo");
		RegistrationFormActivity activity = abrir(RegistrationFormActivity.class, null);
		// The e-mail belongs to an existing account, so the reply is the already-exists message,
		// and accepting it leaves the form open.
		escribir(activity, R.id.txtEmail, EMAIL);
		escribir(activity, R.id.txtPasswordNewAccount, "otraclave");
		escribir(activity, R.id.txtNombre, "Ana");
		escribir(activity, R.id.txtApellido, "Pérez");
		click(activity, R.id.btnRegistrar);
		AlertDialog dialogo = respuesta();
		assertEquals("Ya existe una cuenta en Boletos Ya con el mail ingresado!", mensaje(dialogo));
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(siguiente(activity));
		assertFalse(activity.isFinishing());
	}

	// ---- Job 7 ----

	@Test
	public void recoverChecksTheEmailThenAnswersRegisteredAndUnknown() throws Exception {
		ciudad("1", "Montevideo");
		RecoverPasswordActivity activity = abrir(RecoverPasswordActivity.class, null);
		click(activity, R.id.btnRecuperar);
		assertEquals("El campo de email no puede estar vacio", error(activity, R.id.emailRecover));
		escribir(activity, R.id.emailRecover, "ana.perez");
		click(activity, R.id.btnRecuperar);
		assertEquals("Ingrese un email valido", error(activity, R.id.emailRecover));
		// Validation errors appear on the field and never as a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		escribir(activity, R.id.emailRecover, EMAIL);
		click(activity, R.id.btnRecuperar);
		AlertDialog dialogo = respuesta();
		assertEquals("Exito! Se le ha enviado una nueva contraseña a su direccion de correo", mensaje(dialogo));
		assertNotNull(ultimo("POST /recoverypassword Email=" + EMAIL.replace("@", "%40")));
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// A unique address that is not registered gives the not-registered answer.
		escribir(activity, R.id.emailRecover, "nadie" + System.nanoTime() + "@correo.example");
		click(activity, R.id.btnRecuperar);
		assertEquals("El Email ingresado no se encuentra registrado en EventBox!", mensaje(respuesta()));
	}
}
