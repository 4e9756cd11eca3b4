// Part of the test stand-in for the app's remote API: catalogue, clients and purchases.
package backend;

import backend.BackendServer.Respuesta;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The API's state and rules. Not thread-safe by itself: the server calls it under its lock.
 * Each function in the data is stored as a day offset from today ("Dia") and a time ("Hora"),
 * so the dates are computed per request and the data never goes stale.
 */
final class Tienda {

	private static final String[] DIAS = {"Lun", "Mar", "Mié", "Jue", "Vie", "Sáb", "Dom"};
	private static final String[] MESES = {"Ene", "Feb", "Mar", "Abr", "May", "Jun", "Jul", "Ago", "Sep", "Oct", "Nov", "Dic"};
	private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** One purchase. Estado: 1 pending, 2 paid/confirmed, 3 retirado, 4 cancelado, 5 expirado. */
	private static final class Compra {
		int id;
		int cliente;
		JSONObject espectaculo;
		JSONObject funcion;
		JSONObject sector;
		int cantidad;
		int importe;
		int estado = 1;
		String codigo = "";
	}

	private final String base;
	private final JSONArray ciudades;
	private final JSONArray complejos;
	private final JSONArray espectaculos;
	private final JSONObject textos;
	private final Map<Integer, JSONObject> usuarios = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, Compra> compras = new LinkedHashMap<Integer, Compra>();
	private final Map<String, JSONObject> tokens = new LinkedHashMap<String, JSONObject>();
	private int proximoUsuario = 1;
	private int proximaCompra = 1001;

	Tienda(String base) throws IOException, JSONException {
		this.base = base;
		ciudades = BackendServer.arreglo("ciudades.json");
		complejos = BackendServer.arreglo("complejos.json");
		espectaculos = BackendServer.arreglo("espectaculos.json");
		textos = new JSONObject(BackendServer.recurso("textos.json"));
		JSONArray u = BackendServer.arreglo("usuarios.json");
		for (int i = 0; i < u.length(); i++) {
			JSONObject usuario = u.getJSONObject(i);
			usuarios.put(usuario.getInt("Id"), usuario);
			proximoUsuario = Math.max(proximoUsuario, usuario.getInt("Id") + 1);
		}
	}

	Respuesta api(String metodo, String ruta, Map<String, String> p) throws JSONException {
		String[] s = ruta.substring(1).split("/");
		boolean get = metodo.equals("GET");
		boolean post = metodo.equals("POST");
		if (get && ruta.equals("/ciudades.json")) {
			return Respuesta.json(200, listarCiudades());
		}
		if (get && ruta.equals("/espectaculos.json")) {
			return listar(param(p, "Cuando"), entero(param(p, "Id_Ciudad")));
		}
		if (get && s.length == 2 && s[0].equals("venue")) {
			return porComplejo(entero(s[1]));
		}
		if (get && s.length == 2 && s[0].equals("espectaculos") && idJson(s[1]) != null) {
			JSONObject e = buscar(espectaculos, "Id", idJson(s[1]).intValue());
			return Respuesta.json(200, e == null ? new JSONArray() : new JSONArray().put(detalle(e)));
		}
		if (post && ruta.equals("/loginth.json")) {
			return login(param(p, "Email"), param(p, "Clave"));
		}
		if (post && ruta.equals("/cliente.json")) {
			return registrar(p);
		}
		if (post && ruta.equals("/recoverypassword")) {
			// The stub only checks that the e-mail is registered; it changes no password and sends
			// nothing, although the reply says a new password was sent to the mail.
			return porEmail(param(p, "Email")) != null
					? Respuesta.json(200, new JSONObject().put("Success", "Se envió una nueva contraseña a su correo"))
					: Respuesta.error(405, "El e-mail no está registrado");
		}
		if (post && s.length == 3 && s[0].equals("cliente") && s[2].equals("password.json")) {
			return cambiarClave(entero(s[1]), p);
		}
		if ((post || metodo.equals("PUT")) && s.length == 2 && s[0].equals("cliente") && idJson(s[1]) != null) {
			return actualizarCliente(metodo, idJson(s[1]).intValue(), p);
		}
		if (post && ruta.equals("/pushtoken")) {
			return pushToken(p);
		}
		if (post && ruta.equals("/comprar")) {
			return comprar(p);
		}
		if (post && ruta.equals("/confirmarcompra")) {
			return confirmar(entero(param(p, "Id_Compra")), entero(param(p, "Id_Cliente")));
		}
		if (get && ruta.equals("/tickets")) {
			return tickets(entero(param(p, "Id_Cliente")));
		}
		if (get && s.length == 2 && s[0].equals("ticket") && idJson(s[1]) != null) {
			Compra c = compras.get(idJson(s[1]));
			int cliente = entero(param(p, "Id_Cliente"));
			return Respuesta.json(200, c == null || c.cliente != cliente ? new JSONArray() : new JSONArray().put(ticket(c)));
		}
		if (get && ruta.equals("/mapa.json")) {
			return mapa(param(p, "Position"), param(p, "Radio"), entero(param(p, "Id_Ciudad")));
		}
		if (get && s.length == 2 && s[0].equals("texto") && s[1].endsWith(".json")) {
			String clave = s[1].substring(0, s[1].length() - ".json".length());
			return textos.has(clave)
					? Respuesta.json(200, new JSONArray().put(new JSONObject().put("Texto", textos.getString(clave))))
					: Respuesta.error(404, "Texto inexistente");
		}
		return Respuesta.error(404, "No encontrado");
	}

	// ---- catalogue ----

	private JSONArray listarCiudades() throws JSONException {
		JSONArray r = new JSONArray();
		for (int i = 0; i < ciudades.length(); i++) {
			JSONObject c = ciudades.getJSONObject(i);
			r.put(new JSONObject()
					.put("Id", c.getInt("Id"))
					.put("Nombre", c.getString("Nombre"))
					.put("Nombre_Short", c.getString("Nombre_Short"))
					.put("Telefono", c.getString("Telefono"))
					.put("Email", c.getString("Email"))
					.put("URL_Checkout", base + "/checkout/")
					.put("URL_Flag", base + "/img/" + c.getString("Bandera")));
		}
		return r;
	}

	/** Cuando: h today, m tomorrow, l after tomorrow. A show is listed if any function falls in range. */
	private Respuesta listar(String cuando, int ciudad) throws JSONException {
		int desde = cuando.equals("h") ? 0 : cuando.equals("m") ? 1 : cuando.equals("l") ? 2 : -1;
		int hasta = desde == 2 ? Integer.MAX_VALUE : desde;
		if (desde < 0) {
			return Respuesta.error(405, "Parámetro Cuando inválido");
		}
		List<JSONObject[]> encontrados = new ArrayList<JSONObject[]>();
		for (int i = 0; i < espectaculos.length(); i++) {
			JSONObject e = espectaculos.getJSONObject(i);
			if (complejoDe(e).getInt("Id_Ciudad") != ciudad) {
				continue;
			}
			JSONObject primera = primeraFuncion(e, desde, hasta);
			if (primera != null) {
				encontrados.add(new JSONObject[] {e, primera});
			}
		}
		return Respuesta.json(200, filasOrdenadas(encontrados));
	}

	private Respuesta porComplejo(int complejo) throws JSONException {
		List<JSONObject[]> encontrados = new ArrayList<JSONObject[]>();
		for (JSONObject e : proximosEn(complejo)) {
			encontrados.add(new JSONObject[] {e, primeraFuncion(e, 0, Integer.MAX_VALUE)});
		}
		return Respuesta.json(200, filasOrdenadas(encontrados));
	}

	/** Rows sorted by the date of the function shown, then by show id. */
	private JSONArray filasOrdenadas(List<JSONObject[]> pares) throws JSONException {
		Collections.sort(pares, new Comparator<JSONObject[]>() {
			@Override
			public int compare(JSONObject[] a, JSONObject[] b) {
				int c = fecha(a[1]).compareTo(fecha(b[1]));
				return c != 0 ? c : Integer.compare(a[0].optInt("Id"), b[0].optInt("Id"));
			}
		});
		JSONArray r = new JSONArray();
		for (JSONObject[] par : pares) {
			JSONObject e = par[0];
			r.put(new JSONObject()
					.put("Id", e.getInt("Id"))
					.put("Nombre", e.getString("Nombre"))
					.put("Categoria", e.getString("Categoria"))
					.put("Complejo", complejoDe(e).getString("Nombre"))
					.put("Fecha_Text", fechaTexto(fecha(par[1])))
					.put("Descuento", e.getInt("Descuento"))
					.put("Tipo", e.getString("Tipo"))
					.put("Importe_Desde", importeDesde(e))
					.put("Entradas_Disponibles", disponibles(e))
					.put("Imagen", imagen(e)));
		}
		return r;
	}

	private JSONObject detalle(JSONObject e) throws JSONException {
		JSONObject complejo = complejoDe(e);
		JSONArray funciones = new JSONArray();
		for (JSONObject f : funciones(e)) {
			JSONArray sectores = new JSONArray();
			JSONArray ss = f.getJSONArray("Sectores");
			for (int j = 0; j < ss.length(); j++) {
				JSONObject s = ss.getJSONObject(j);
				sectores.put(new JSONObject()
						.put("Id_Sector", s.getInt("Id_Sector"))
						.put("Sector", s.getString("Sector"))
						.put("Importe", s.getInt("Importe"))
						.put("Entradas_Disponibles", s.getInt("Disponibles")));
			}
			funciones.put(new JSONObject()
					.put("Id_Funcion", f.getInt("Id_Funcion"))
					.put("Fecha_Text", fechaTexto(fecha(f)))
					.put("Fecha", FECHA.format(fecha(f)))
					.put("Sectores", sectores));
		}
		JSONObject primera = primeraFuncion(e, 0, Integer.MAX_VALUE);
		String plano = complejo.getString("Plano");
		return new JSONObject()
				.put("Id", e.getInt("Id"))
				.put("Nombre", e.getString("Nombre"))
				.put("Categoria", e.getString("Categoria"))
				.put("Descripcion", e.getString("Descripcion"))
				.put("Fecha_Text", primera == null ? "" : fechaTexto(fecha(primera)))
				.put("Complejo_Full", complejo.getString("Nombre_Full"))
				.put("Complejo_Direccion", complejo.getString("Direccion"))
				.put("Complejo_Geocode", complejo.getString("Geocode"))
				.put("Video", e.getString("Video"))
				.put("Complejo_Ubicaciones", plano.isEmpty() ? "" : base + "/ubicaciones/" + complejo.getInt("Id") + ".png")
				.put("URL", "https://shows.example/espectaculo/" + e.getInt("Id"))
				.put("Descuento", e.getInt("Descuento"))
				.put("Importe_Desde", importeDesde(e))
				.put("Tipo", e.getString("Tipo"))
				.put("Texto_Alerta", e.getString("Texto_Alerta"))
				.put("Imagen_Full", imagen(e))
				.put("Funciones", funciones);
	}

	private Respuesta mapa(String posicion, String radio, int ciudad) throws JSONException {
		double[] centro = coordenadas(posicion);
		double km;
		try {
			km = radio.isEmpty() ? 10 : Double.parseDouble(radio.trim());
		} catch (NumberFormatException ex) {
			return Respuesta.error(405, "Radio inválido");
		}
		if (centro == null) {
			return Respuesta.error(405, "Position inválida");
		}
		List<Object[]> cerca = new ArrayList<Object[]>();
		for (int i = 0; i < complejos.length(); i++) {
			JSONObject c = complejos.getJSONObject(i);
			double d = distanciaKm(centro, coordenadas(c.getString("Geocode")));
			if (c.getInt("Id_Ciudad") == ciudad && d <= km) {
				cerca.add(new Object[] {Double.valueOf(d), c});
			}
		}
		Collections.sort(cerca, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				return ((Double) a[0]).compareTo((Double) b[0]);
			}
		});
		JSONArray r = new JSONArray();
		for (Object[] par : cerca) {
			JSONObject c = (JSONObject) par[1];
			JSONArray shows = new JSONArray();
			for (JSONObject e : proximosEn(c.getInt("Id"))) {
				shows.put(new JSONObject()
						.put("Id", e.getInt("Id"))
						.put("Nombre", e.getString("Nombre"))
						.put("Fecha_Text", fechaTexto(fecha(primeraFuncion(e, 0, Integer.MAX_VALUE))))
						.put("Categoria", e.getString("Categoria"))
						.put("Importe_Desde", importeDesde(e))
						.put("Imagen_Thumb", imagen(e)));
			}
			r.put(new JSONObject().put("Complejo", c.getString("Nombre")).put("Geocode", c.getString("Geocode")).put("Espectaculos", shows));
		}
		return Respuesta.json(200, r);
	}

	// ---- clients ----

	private Respuesta login(String email, String clave) throws JSONException {
		JSONObject u = porEmail(email);
		if (u == null || clave.isEmpty() || !u.getString("Clave").equals(clave)) {
			return Respuesta.error(405, "Usuario y/o contraseña incorrectos");
		}
		return Respuesta.json(200, publico(u));
	}

	private Respuesta registrar(Map<String, String> p) throws JSONException {
		String email = param(p, "Email").trim();
		if (email.isEmpty() || param(p, "Clave").isEmpty()) {
			return Respuesta.error(405, "Faltan el e-mail o la contraseña");
		}
		if (porEmail(email) != null) {
			return Respuesta.error(405, "Ya existe una cuenta con ese e-mail");
		}
		int id = proximoUsuario++;
		JSONObject u = new JSONObject()
				.put("Id", id)
				.put("Email", email)
				.put("Clave", param(p, "Clave"))
				.put("Nombre", param(p, "Nombre"))
				.put("Apellido", param(p, "Apellido"))
				.put("DNI", "")
				.put("Newsletter", "2")
				.put("Id_Ciudad", entero(param(p, "Id_Ciudad")));
		usuarios.put(id, u);
		return Respuesta.json(201, new JSONObject().put("Id", String.valueOf(id)));
	}

	private Respuesta cambiarClave(int id, Map<String, String> p) throws JSONException {
		JSONObject u = usuarios.get(id);
		if (u == null || !u.getString("Clave").equals(param(p, "Clave_Actual"))) {
			return Respuesta.json(200, new JSONObject().put("errors", "La contraseña actual es incorrecta"));
		}
		if (param(p, "Clave").isEmpty()) {
			return Respuesta.json(200, new JSONObject().put("errors", "La contraseña nueva está vacía"));
		}
		u.put("Clave", param(p, "Clave"));
		return Respuesta.json(200, new JSONObject().put("Success", "La contraseña ha sido cambiada"));
	}

	/** PUT changes Email/Nombre/Apellido/DNI; POST changes Newsletter. Only the fields sent. */
	private Respuesta actualizarCliente(String metodo, int id, Map<String, String> p) throws JSONException {
		JSONObject u = usuarios.get(id);
		if (u == null) {
			return Respuesta.error(405, "Cliente inexistente");
		}
		String[] campos = metodo.equals("PUT") ? new String[] {"Email", "Nombre", "Apellido", "DNI"} : new String[] {"Newsletter"};
		if (p.containsKey("Email")) {
			JSONObject otro = porEmail(p.get("Email"));
			if (otro != null && otro != u) {
				return Respuesta.error(405, "Ya existe una cuenta con ese e-mail");
			}
		}
		for (String campo : campos) {
			if (p.containsKey(campo)) {
				u.put(campo, p.get(campo));
			}
		}
		return Respuesta.json(200, publico(u));
	}

	/** Tokens per device; an empty Token removes the device's entry. */
	private Respuesta pushToken(Map<String, String> p) throws JSONException {
		String dispositivo = param(p, "Id_Dispositivo");
		if (dispositivo.isEmpty()) {
			return Respuesta.error(405, "Falta Id_Dispositivo");
		}
		if (param(p, "Token").isEmpty()) {
			tokens.remove(dispositivo);
		} else {
			tokens.put(dispositivo, new JSONObject()
					.put("Id_Cliente", param(p, "Id_Cliente"))
					.put("Plataforma", param(p, "Plataforma"))
					.put("Token", param(p, "Token")));
		}
		return Respuesta.json(200, new JSONObject().put("Success", "OK"));
	}

	// ---- purchases ----

	private Respuesta comprar(Map<String, String> p) throws JSONException {
		JSONObject e = buscar(espectaculos, "Id", entero(param(p, "Id_Evento")));
		JSONObject funcion = e == null ? null : buscar(e.getJSONArray("Funciones"), "Id_Funcion", entero(param(p, "Id_Funcion")));
		JSONObject sector = funcion == null || funcion.getInt("Dia") < 0 ? null
				: buscar(funcion.getJSONArray("Sectores"), "Id_Sector", entero(param(p, "Id_Sector")));
		if (sector == null) {
			return Respuesta.error(405, "La función o el sector no corresponden al espectáculo");
		}
		int cantidad = entero(param(p, "Cantidad"));
		if (cantidad < 1 || cantidad > sector.getInt("Disponibles")) {
			return Respuesta.error(405, "Cantidad no disponible");
		}
		int cliente = entero(param(p, "Id_Cliente"));
		if (!usuarios.containsKey(cliente)) {
			return Respuesta.error(405, "Cliente inexistente");
		}
		sector.put("Disponibles", sector.getInt("Disponibles") - cantidad);
		Compra c = new Compra();
		c.id = proximaCompra++;
		c.cliente = cliente;
		c.espectaculo = e;
		c.funcion = funcion;
		c.sector = sector;
		c.cantidad = cantidad;
		c.importe = sector.getInt("Importe");
		compras.put(c.id, c);
		return Respuesta.json(200, new JSONObject().put("Id_Compra", c.id));
	}

	/** Only free purchases are confirmed here; paid ones wait for the payment provider (markPaid). */
	private Respuesta confirmar(int id, int cliente) throws JSONException {
		Compra c = compras.get(id);
		if (c == null || c.cliente != cliente) {
			return Respuesta.error(405, "Compra inexistente");
		}
		if (subtotal(c) != 0) {
			return Respuesta.error(405, "La compra debe pagarse");
		}
		if (c.estado == 1) {
			pagar(c);
		}
		if (c.estado != 2) {
			return Respuesta.error(405, "La compra no puede confirmarse");
		}
		return Respuesta.json(200, new JSONObject().put("Id_Compra", c.id).put("Codigo", c.codigo));
	}

	void marcarPagada(int id) {
		Compra c = compras.get(id);
		if (c == null) {
			throw new IllegalArgumentException("Compra inexistente: " + id);
		}
		if (c.estado == 1) {
			pagar(c);
		}
	}

	private void pagar(Compra c) {
		c.estado = 2;
		c.codigo = String.format("C-%06d", c.id);
	}

	private Respuesta tickets(int cliente) throws JSONException {
		List<Compra> lista = new ArrayList<Compra>(compras.values());
		Collections.reverse(lista);
		JSONArray r = new JSONArray();
		for (Compra c : lista) {
			if (c.cliente == cliente) {
				r.put(new JSONObject()
						.put("Id_Compra", c.id)
						.put("Nombre", c.espectaculo.getString("Nombre"))
						.put("Id_Estado", c.estado)
						.put("Codigo", c.codigo)
						.put("Imagen_Thumb", imagen(c.espectaculo)));
			}
		}
		return Respuesta.json(200, r);
	}

	/** Amounts in cents; the service charge is 10% of the subtotal (so 0 for free purchases). */
	private JSONObject ticket(Compra c) throws JSONException {
		int subtotal = subtotal(c) * 100;
		int servicio = subtotal / 10;
		return new JSONObject()
				.put("Id_Compra", c.id)
				.put("Id_Estado", c.estado)
				.put("Codigo", c.codigo)
				.put("Nombre", c.espectaculo.getString("Nombre"))
				.put("Complejo", complejoDe(c.espectaculo).getString("Nombre"))
				.put("Fecha_Text", fechaTexto(fecha(c.funcion)))
				.put("Fecha", FECHA.format(fecha(c.funcion)))
				.put("Ubicacion", c.sector.getString("Sector"))
				.put("Cantidad", String.valueOf(c.cantidad))
				.put("Importe_Subtotal", importe(subtotal))
				.put("Importe_Servicio", importe(servicio))
				.put("Importe_Intereses", "0.00")
				.put("Importe_Total", importe(subtotal + servicio))
				.put("Texto_Alerta", c.espectaculo.getString("Texto_Alerta"));
	}

	/** The payment provider's page: it shows the purchase and never takes the payment. */
	Respuesta checkout(String idTexto) throws JSONException {
		Compra c = compras.get(entero(idTexto));
		if (c == null) {
			return Respuesta.html(404, "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\"><title>Compra inexistente</title></head>"
					+ "<body><h1>Compra inexistente</h1></body></html>");
		}
		JSONObject t = ticket(c);
		return Respuesta.html(200, "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\"><title>Pago</title></head><body>"
				+ "<h1>Pago no realizado</h1>"
				+ "<p>Compra N° " + c.id + ": " + html(c.espectaculo.getString("Nombre")) + "</p>"
				+ "<p>" + c.cantidad + " entrada(s), sector " + html(c.sector.getString("Sector")) + "</p>"
				+ "<p>Total: $" + t.getString("Importe_Total") + "</p>"
				+ "<p>Este es un entorno de prueba: no se cobró nada. Podés volver a la aplicación.</p>"
				+ "</body></html>");
	}

	// ---- helpers ----

	/** The element of the array whose field equals id, or null. */
	private static JSONObject buscar(JSONArray arreglo, String campo, int id) throws JSONException {
		for (int i = 0; i < arreglo.length(); i++) {
			if (arreglo.getJSONObject(i).getInt(campo) == id) {
				return arreglo.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject complejoDe(JSONObject e) throws JSONException {
		return buscar(complejos, "Id", e.getInt("Id_Complejo"));
	}

	/** The show's functions from today on, in date order. */
	private List<JSONObject> funciones(JSONObject e) throws JSONException {
		List<JSONObject> r = new ArrayList<JSONObject>();
		JSONArray fs = e.getJSONArray("Funciones");
		for (int i = 0; i < fs.length(); i++) {
			if (fs.getJSONObject(i).getInt("Dia") >= 0) {
				r.add(fs.getJSONObject(i));
			}
		}
		Collections.sort(r, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return fecha(a).compareTo(fecha(b));
			}
		});
		return r;
	}

	private JSONObject primeraFuncion(JSONObject e, int desde, int hasta) throws JSONException {
		for (JSONObject f : funciones(e)) {
			if (f.getInt("Dia") >= desde && f.getInt("Dia") <= hasta) {
				return f;
			}
		}
		return null;
	}

	/** Shows with at least one function from today on at that venue. */
	private List<JSONObject> proximosEn(int complejo) throws JSONException {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (int i = 0; i < espectaculos.length(); i++) {
			JSONObject e = espectaculos.getJSONObject(i);
			if (e.getInt("Id_Complejo") == complejo && primeraFuncion(e, 0, Integer.MAX_VALUE) != null) {
				r.add(e);
			}
		}
		return r;
	}

	/** Lowest sector price over the show's functions (0 when none). */
	private int importeDesde(JSONObject e) throws JSONException {
		int min = Integer.MAX_VALUE;
		for (JSONObject s : sectores(e)) {
			min = Math.min(min, s.getInt("Importe"));
		}
		return min == Integer.MAX_VALUE ? 0 : min;
	}

	/** Seats still available over all the show's functions and sectors. */
	private int disponibles(JSONObject e) throws JSONException {
		int total = 0;
		for (JSONObject s : sectores(e)) {
			total += s.getInt("Disponibles");
		}
		return total;
	}

	private List<JSONObject> sectores(JSONObject e) throws JSONException {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject f : funciones(e)) {
			JSONArray ss = f.getJSONArray("Sectores");
			for (int j = 0; j < ss.length(); j++) {
				r.add(ss.getJSONObject(j));
			}
		}
		return r;
	}

	private String imagen(JSONObject e) throws JSONException {
		return base + "/img/show_" + e.getInt("Id") + ".png";
	}

	private static int subtotal(Compra c) {
		return c.importe * c.cantidad;
	}

	private static LocalDateTime fecha(JSONObject funcion) {
		return LocalDate.now().plusDays(funcion.optInt("Dia")).atTime(LocalTime.parse(funcion.optString("Hora")));
	}

	/** e.g. "Sáb 19 Dic - 21:00 hs". */
	private static String fechaTexto(LocalDateTime t) {
		return DIAS[t.getDayOfWeek().getValue() - 1] + " " + t.getDayOfMonth() + " " + MESES[t.getMonthValue() - 1]
				+ " - " + String.format("%02d:%02d hs", t.getHour(), t.getMinute());
	}

	private static String importe(int centavos) {
		return String.format(Locale.US, "%d.%02d", centavos / 100, centavos % 100);
	}

	private JSONObject porEmail(String email) throws JSONException {
		for (JSONObject u : usuarios.values()) {
			if (u.getString("Email").equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	/** The client as the API shows it: no password; Id as text (the app reads it with getString). */
	private static JSONObject publico(JSONObject u) throws JSONException {
		return new JSONObject()
				.put("Id", String.valueOf(u.getInt("Id")))
				.put("Email", u.getString("Email"))
				.put("Nombre", u.getString("Nombre"))
				.put("Apellido", u.getString("Apellido"))
				.put("DNI", u.getString("DNI"))
				.put("Newsletter", u.getString("Newsletter"));
	}

	/** "lat,lng" to {lat, lng}, or null when malformed. */
	private static double[] coordenadas(String texto) {
		String[] partes = texto.split(",");
		if (partes.length != 2) {
			return null;
		}
		try {
			return new double[] {Double.parseDouble(partes[0].trim()), Double.parseDouble(partes[1].trim())};
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/** Great-circle (haversine) distance, Earth radius 6371 km. */
	static double distanciaKm(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}

	private static String param(Map<String, String> p, String nombre) {
		String v = p.get(nombre);
		return v == null ? "" : v;
	}

	/** Integer value, or -1 when missing or not a number. */
	private static int entero(String texto) {
		try {
			return Integer.parseInt(texto.trim());
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	/** "12.json" to 12, otherwise null. */
	private static Integer idJson(String segmento) {
		if (!segmento.matches("[0-9]{1,9}\\.json")) {
			return null;
		}
		return Integer.valueOf(segmento.substring(0, segmento.length() - ".json".length()));
	}

	private static String html(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
