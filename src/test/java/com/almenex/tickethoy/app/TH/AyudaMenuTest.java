/*
 * Drives the help screen, the how-to-buy pager and the side menu, checking which activity each
 * button starts and what it carries. Text screens are reached by clicking a help button and
 * waiting for the started intent; that intent then opens the target screen directly. Menu checks
 * read the SlideHolder's first child visibility and each button's left drawable resource. The last
 * test opens eleven screens with a city and session set and looks for each one's openScreen event
 * among the logged data-layer calls.
 */
package com.almenex.tickethoy.app.TH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Jobs 23 (help), 24 (side menu) and 25 (screen events). */
public class AyudaMenuTest extends AppTest {

	/**
	 * siguiente consumes intents, so the one found is kept in an array the anonymous Callable can
	 * write to.
	 */
	private Intent textoAbierto(final AyudaActivity ayuda, int boton) throws Exception {
		ayuda.findViewById(boton).performClick();
		final Intent[] abierto = new Intent[1];
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				abierto[0] = siguiente(ayuda);
				return abierto[0] != null;
			}
		});
		return abierto[0];
	}

	@Test
	public void helpOpensHowToBuyTextsCallAndMail() throws Exception {
		ciudad("1", "Montevideo");
		// These are the values CiudadTest sees stored on choosing a city; the call and mail checks
		// below depend on them.
		prefs().edit().putString("Telefono", "29001234").putString("EmailContacto", "ayuda@correo.example").commit();
		AyudaActivity ayuda = abrir(AyudaActivity.class, null);

		ayuda.findViewById(R.id.btnComoComprar).performClick();
		// How to buy opens at once, without waiting for a request.
		assertEquals(ComoComprarActivity.class.getName(), siguiente(ayuda).getComponent().getClassName());

		Intent faq = textoAbierto(ayuda, R.id.btnPreguntasFrecuentes);
		assertEquals(PreguntasFrecuentesActivity.class.getName(), faq.getComponent().getClassName());
		PreguntasFrecuentesActivity preguntas = abrir(PreguntasFrecuentesActivity.class, faq);
		String texto = ((TextView) preguntas.findViewById(R.id.txtFAQ)).getText().toString();
		// A text longer than 20 characters, with newlines and no "<br", shows that line breaks
		// arrive as line feeds rather than markup.
		assertTrue(texto.length() > 20 && texto.contains("\n") && !texto.contains("<br"));

		Intent terminos = textoAbierto(ayuda, R.id.btnTerminos);
		assertEquals(TerminosCondicionesActivity.class.getName(), terminos.getComponent().getClassName());
		TerminosCondicionesActivity tc = abrir(TerminosCondicionesActivity.class, terminos);
		assertTrue(((TextView) tc.findViewById(R.id.txtTC)).getText().length() > 20);

		Intent privacidad = textoAbierto(ayuda, R.id.btnPrivacidad);
		assertEquals(PrivacidadActivity.class.getName(), privacidad.getComponent().getClassName());
		// Privacy and terms use the same TextoTC extra key but must carry different texts.
		assertTrue(!privacidad.getStringExtra("TextoTC").equals(terminos.getStringExtra("TextoTC")));
		assertTrue(requests("GET /texto/FAQ.json?Id_Idioma=1") > 0);

		ayuda.findViewById(R.id.btnLlamanos).performClick();
		Intent llamada = siguiente(ayuda);
		// The stored Telefono 29001234 becomes the URI tel:29001234 of an ACTION_CALL intent.
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals(Uri.parse("tel:29001234"), llamada.getData());

		ayuda.findViewById(R.id.btnEscribinos).performClick();
		// The mail button starts a chooser, so the ACTION_SEND intent is taken from its
		// EXTRA_INTENT.
		Intent mail = siguiente(ayuda).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("ayuda@correo.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void howToBuyPagerHasFourSlidesAndBackStepsBack() {
		ComoComprarActivity activity = abrir(ComoComprarActivity.class, null);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		// From page 3, Back steps to page 2 and keeps the activity open; from page 0, Back
		// finishes it.
		pager.setCurrentItem(3);
		idle();
		activity.onBackPressed();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(!activity.isFinishing());
		pager.setCurrentItem(0);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	private void assertMenu(Activity activity, boolean abierto) {
		SlideHolder holder = (SlideHolder) activity.findViewById(R.id.slideHolder);
		// The menu counts as open when the holder's first child is VISIBLE and as closed when it
		// is INVISIBLE.
		assertEquals(abierto ? View.VISIBLE : View.INVISIBLE, holder.getChildAt(0).getVisibility());
	}

	private int icono(Activity activity, int boton) {
		// Index 0 of getCompoundDrawables is the left drawable; the shadow reports the resource it
		// was loaded from.
		return shadowOf(((Button) activity.findViewById(boton)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void sideMenuTogglesShowsEntriesByLoginAndOpensScreens() {
		AyudaActivity ayuda = abrir(AyudaActivity.class, null);
		assertMenu(ayuda, false);
		ayuda.findViewById(R.id.toggleMenu).performClick();
		assertMenu(ayuda, true);
		// Signed out, Entrar is shown while My tickets and My profile are gone.
		assertEquals(View.VISIBLE, ayuda.findViewById(R.id.buttonEntrar).getVisibility());
		assertEquals(View.GONE, ayuda.findViewById(R.id.misTickets).getVisibility());
		assertEquals(View.GONE, ayuda.findViewById(R.id.miPerfil).getVisibility());
		assertEquals(R.drawable.ayuda, icono(ayuda, R.id.buttonAYUD));
		assertEquals(R.drawable.espectaculosnoactive, icono(ayuda, R.id.buttonESP));
		ayuda.findViewById(R.id.buttonEntrar).performClick();
		// Tapping Entrar closes the menu and starts the sign-in screen.
		assertMenu(ayuda, false);
		assertEquals(SocialNetworkLogin.class.getName(), siguiente(ayuda).getComponent().getClassName());

		// With a stored session, the menu swaps Entrar for My tickets and My profile.
		sesion();
		MisTicketsActivity tickets = abrir(MisTicketsActivity.class, null);
		assertEquals(View.GONE, tickets.findViewById(R.id.buttonEntrar).getVisibility());
		assertEquals(View.VISIBLE, tickets.findViewById(R.id.misTickets).getVisibility());
		assertEquals(R.drawable.mistickets, icono(tickets, R.id.misTickets));
		tickets.findViewById(R.id.toggleMenu).performClick();
		// Two toggles bring the menu back to closed.
		tickets.findViewById(R.id.toggleMenu).performClick();
		assertMenu(tickets, false);
		tickets.findViewById(R.id.buttonAYUD).performClick();
		assertEquals(AyudaActivity.class.getName(), siguiente(tickets).getComponent().getClassName());
		tickets.findViewById(R.id.miPerfil).performClick();
		assertEquals(MiPerfilActivity.class.getName(), siguiente(tickets).getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void sideMenuStaysOpenOnTablets() {
		AyudaActivity ayuda = abrir(AyudaActivity.class, null);
		assertMenu(ayuda, true);
		assertEquals(View.INVISIBLE, ayuda.findViewById(R.id.toggleMenu).getVisibility());
		ayuda.findViewById(R.id.buttonESP).performClick();
		assertMenu(ayuda, true);
	}

	@Test
	public void everyScreenPushesItsOpenScreenEvent() {
		ciudad("1", "Montevideo");
		sesion();
		// One intent serves every screen that needs extras; an empty Funciones list is enough for
		// the show dates screen.
		Intent texto = new Intent().putExtra("TextoFAQ", "x").putExtra("TextoTC", "x").putExtra("Funciones", new ArrayList<Funcion>());
		abrir(AyudaActivity.class, null);
		abrir(ComoComprarActivity.class, null);
		abrir(PreguntasFrecuentesActivity.class, texto);
		abrir(PrivacidadActivity.class, texto);
		abrir(MiPerfilActivity.class, null);
		abrir(MiPerfilDatosUsuarioActivity.class, null);
		abrir(ChangePasswordActivity.class, null);
		abrir(LoginActivity.class, null);
		abrir(RegistrationFormActivity.class, null);
		abrir(RecoverPasswordActivity.class, null);
		abrir(ShowDetailsFuncionesActivity.class, texto);
		String eventos = eventos().toString();
		String[] pantallas = { "Ayuda", "Cómo Comprar", "FAQ", "Politicas de privacidad", "Perfil", "Edición de Perfil",
				"Cambiar Contraseña", "Login", "Registro de Usuario", "Recuperar Contraseña", "Detalle fecha de Espectáculo" };
		for (String pantalla : pantallas)
			assertTrue(pantalla, eventos.contains("pushEvent openScreen {screenName=" + pantalla + ", userID=1}"));
	}
}
