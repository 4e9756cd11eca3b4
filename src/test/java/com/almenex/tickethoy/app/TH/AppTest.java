/*
 * Base class for the Robolectric tests run by THTestRunner. It reaches the test backend through
 * TestTHApplication.server and seeds the same private preferences file the activities read.
 * Because API requests run on real background threads, it polls the main looper while waiting.
 * responder points api.base at a local HttpServer that gives one fixed answer, and the @After
 * method restores it. The log helpers count or pick request lines by prefix, and http and cliente
 * create data directly on the backend.
 */
package com.almenex.tickethoy.app.TH;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Assert;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * What the tests share: the backend replacement, the app's preferences, waiting for the
 * background requests, and the states the app itself stores (a chosen city, a signed-in user).
 */
@RunWith(THTestRunner.class)
public abstract class AppTest {

	protected static final String EMAIL = "ana.perez@correo.example";
	protected static final String CLAVE = "clave123";

	protected BackendServer server() {
		return TestTHApplication.server;
	}

	protected SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds (requests run on real threads). */
	protected void esperar(Callable<Boolean> condicion) throws Exception {
		// Gives up after 15 seconds of wall time. Each round idles the looper first, so posted
		// callbacks such as onPostExecute run before the condition is checked.
		long fin = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.call())
				return;
			if (System.currentTimeMillis() > fin)
				throw new AssertionError("timed out waiting");
			Thread.sleep(10);
		}
	}

	protected void esperarCierre(final Dialog dialogo) throws Exception {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return !dialogo.isShowing();
			}
		});
	}

	private HttpServer otro;
	private String base;

	/**
	 * Points the app's API requests at a server that answers each of them with this status and
	 * body, until the test ends.
	 */
	protected void responder(final int estado, final String cuerpo) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the base.
		otro = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		otro.createContext("/", new HttpHandler() {
			// Every path and method gets the same status and body. The length sent is the byte
			// count, so non-ASCII bodies are framed correctly.
			public void handle(HttpExchange e) throws IOException {
				byte[] b = cuerpo.getBytes("UTF-8");
				e.sendResponseHeaders(estado, b.length);
				e.getResponseBody().write(b);
				e.close();
			}
		});
		otro.start();
		// The previous value is kept so volverAlServidor can put it back.
		base = System.getProperty("api.base");
		System.setProperty("api.base", "http://127.0.0.1:" + otro.getAddress().getPort());
	}

	@After
	public void volverAlServidor() {
		if (otro != null) {
			// System.setProperty throws NullPointerException for a null value, so this needs
			// api.base to have been set before responder ran.
			System.setProperty("api.base", base);
			otro.stop(0);
			otro = null;
		}
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets running requests finish and the looper settle. */
	protected void asentar() throws Exception {
		// Unlike esperar, this waits a fixed 700 ms with no condition, so it can show that a
		// request never happened.
		long fin = System.currentTimeMillis() + 700;
		while (System.currentTimeMillis() < fin) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The city MainActivity stores when Montevideo (id 1) is chosen. */
	protected void ciudad(String id, String nombre) {
		// URLCheckout points at the test server's /checkout/ path, so checkout pages load from it.
		prefs().edit().putString("CiudadClienteID", id).putString("CiudadClienteNombre", nombre)
				.putString("CiudadClienteNombreShort", nombre)
				.putString("URLCheckout", server().base() + "/checkout/").commit();
	}

	/** The session LoginActivity stores for the seeded user. */
	protected void sesion() {
		prefs().edit().putString("ClienteID", "1").putString("EmailCliente", EMAIL)
				.putString("NombreCliente", "Ana").putString("ApellidoCliente", "Pérez")
				.putString("LoggedIn", "email").putBoolean("IsSocialNetwork", false).commit();
	}

	protected <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		// A null intent becomes a fresh one for the class. A given intent is retargeted with
		// setClass, which keeps its extras and replaces any component already set.
		if (intent == null)
			intent = new Intent(RuntimeEnvironment.getApplication(), clase);
		else
			intent.setClass(RuntimeEnvironment.getApplication(), clase);
		// setup() drives the activity through create, start, post-create, resume and visible
		// before returning it.
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	protected Intent siguiente(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// started intent and then null.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The tag-manager events pushed so far, as the stand-in logs them. */
	protected List<String> eventos() {
		List<String> r = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DataLayer"))
			r.add(item.msg);
		return r;
	}

	protected int requests(String prefijo) {
		int n = 0;
		// The log is read under its own monitor while background requests may still be adding
		// lines.
		synchronized (server().log) {
			for (String linea : server().log)
				if (linea.startsWith(prefijo))
					n++;
		}
		return n;
	}

	/** The last request of the backend replacement's log that starts so, or null. */
	protected String ultimo(String prefijo) {
		String r = null;
		synchronized (server().log) {
			for (String linea : server().log)
				if (linea.startsWith(prefijo))
					r = linea;
		}
		return r;
	}

	/**
	 * A request to the backend replacement for test data (the pairs are the form body of a POST);
	 * checks its status and answers the body.
	 */
	protected String http(int estado, String metodo, String ruta, String... pares) throws Exception {
		// A ruta that starts with "http" is used as given; anything else is a path on the test
		// server.
		HttpURLConnection c = (HttpURLConnection) new URL(ruta.startsWith("http") ? ruta : server().base() + ruta).openConnection();
		c.setRequestMethod(metodo);
		if (pares.length > 0) {
			StringBuilder cuerpo = new StringBuilder();
			// pares alternate names and values, and only the values are URL-encoded:
			// "Nombre","Eva","Id_Ciudad","1" gives Nombre=Eva&Id_Ciudad=1. An odd count throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < pares.length; i += 2)
				cuerpo.append(i == 0 ? "" : "&").append(pares[i]).append('=').append(URLEncoder.encode(pares[i + 1], "UTF-8"));
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(cuerpo.toString().getBytes("UTF-8"));
			out.close();
		}
		// For status 400 and above getInputStream throws, so the error stream is read instead.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		String texto = new String(in.readAllBytes(), "UTF-8");
		in.close();
		// The message carries the route and the body, so a wrong status shows what the server
		// answered.
		Assert.assertEquals(ruta + " " + texto, estado, c.getResponseCode());
		return texto;
	}

	/** A freshly registered client with that password, signed in as LoginActivity stores it; returns its Id. */
	protected String cliente(String clave) throws Exception {
		// nanoTime makes each address unique, so repeated registrations don't collide.
		String email = "cliente" + System.nanoTime() + "@correo.example";
		String id = new JSONObject(http(201, "POST", "/cliente.json", "Email", email, "Clave", clave, "Nombre", "Eva",
				"Apellido", "Ruiz", "Id_Ciudad", "1")).getString("Id");
		prefs().edit().putString("ClienteID", id).putString("EmailCliente", email).putString("NombreCliente", "Eva")
				.putString("ApellidoCliente", "Ruiz").putString("LoggedIn", "email").putBoolean("IsSocialNetwork", false).commit();
		return id;
	}
}
