// Part of the test stand-in: the Parse push server's installation and analytics endpoints.
package backend;

import backend.BackendServer.Respuesta;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths arrive without the "/parse/" prefix. Installations are kept in memory with every field
 * the SDK sends; field operations ({"__op": ...}) are applied the way Parse applies them.
 * Not thread-safe by itself: the server calls it under its lock.
 */
final class ParseServer {

	private static final String CLASE = "classes/_Installation";
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	private final Map<String, JSONObject> instalaciones = new LinkedHashMap<String, JSONObject>();
	private int proximo = 1;

	Respuesta atender(String metodo, String ruta, String cuerpo) throws JSONException {
		JSONObject datos;
		try {
			datos = cuerpo.trim().isEmpty() ? new JSONObject() : new JSONObject(cuerpo);
		} catch (JSONException ex) {
			return Respuesta.json(400, new JSONObject().put("code", 107).put("error", "invalid JSON"));
		}
		// The SDK may send a GET or DELETE as a POST with "_method" in the body.
		if (datos.has("_method")) {
			metodo = datos.getString("_method").toUpperCase();
		}
		List<String> internas = new ArrayList<String>();
		Iterator<String> claves = datos.keys();
		while (claves.hasNext()) {
			String clave = claves.next();
			if (clave.startsWith("_")) {
				internas.add(clave);
			}
		}
		for (String clave : internas) {
			datos.remove(clave);
		}
		String ahora = ISO.format(Instant.now());
		if (ruta.equals(CLASE)) {
			if (metodo.equals("POST")) {
				String id = String.format("inst%06d", proximo++);
				JSONObject obj = new JSONObject().put("objectId", id).put("createdAt", ahora).put("updatedAt", ahora);
				aplicar(obj, datos);
				instalaciones.put(id, obj);
				return Respuesta.json(201, conCanales(new JSONObject().put("objectId", id).put("createdAt", ahora), obj));
			}
			JSONArray todas = new JSONArray();
			for (JSONObject obj : instalaciones.values()) {
				todas.put(obj);
			}
			return Respuesta.json(200, new JSONObject().put("results", todas));
		}
		if (ruta.startsWith(CLASE + "/")) {
			String id = ruta.substring(CLASE.length() + 1);
			JSONObject obj = instalaciones.get(id);
			if (metodo.equals("PUT")) {
				if (obj == null) {
					// Unknown id: keep it anyway rather than make the SDK recreate it.
					obj = new JSONObject().put("objectId", id).put("createdAt", ahora);
					instalaciones.put(id, obj);
				}
				aplicar(obj, datos);
				obj.put("updatedAt", ahora);
				return Respuesta.json(200, conCanales(new JSONObject().put("updatedAt", ahora), obj));
			}
			if (obj == null) {
				return Respuesta.json(404, new JSONObject().put("code", 101).put("error", "object not found"));
			}
			if (metodo.equals("DELETE")) {
				instalaciones.remove(id);
				return Respuesta.json(200, new JSONObject());
			}
			return Respuesta.json(200, obj);
		}
		if (ruta.equals("batch")) {
			JSONArray pedidos = datos.optJSONArray("requests");
			JSONArray r = new JSONArray();
			for (int i = 0; pedidos != null && i < pedidos.length(); i++) {
				r.put(new JSONObject().put("success", new JSONObject()));
			}
			return Respuesta.json(200, r);
		}
		if (ruta.equals("config")) {
			return Respuesta.json(200, new JSONObject().put("params", new JSONObject()));
		}
		// events/<name> and anything else: an empty object.
		return Respuesta.json(200, new JSONObject());
	}

	private static JSONObject conCanales(JSONObject respuesta, JSONObject obj) throws JSONException {
		if (obj.has("channels")) {
			respuesta.put("channels", obj.getJSONArray("channels"));
		}
		return respuesta;
	}

	/** Copies the body's fields into the object, applying Add, AddUnique, Remove, Delete and Increment. */
	private static void aplicar(JSONObject obj, JSONObject cambios) throws JSONException {
		for (String clave : cambios.keySet()) {
			if (clave.equals("objectId") || clave.equals("createdAt") || clave.equals("updatedAt")) {
				continue;
			}
			Object valor = cambios.get(clave);
			if (!(valor instanceof JSONObject) || !((JSONObject) valor).has("__op")) {
				obj.put(clave, valor);
				continue;
			}
			JSONObject op = (JSONObject) valor;
			String nombre = op.getString("__op");
			if (nombre.equals("Delete")) {
				obj.remove(clave);
			} else if (nombre.equals("Increment")) {
				obj.put(clave, obj.optDouble(clave, 0) + op.optDouble("amount", 1));
			} else {
				JSONArray actual = obj.optJSONArray(clave);
				JSONArray objetos = op.optJSONArray("objects");
				JSONArray nuevo = new JSONArray();
				for (int i = 0; actual != null && i < actual.length(); i++) {
					if (!nombre.equals("Remove") || !contiene(objetos, actual.get(i))) {
						nuevo.put(actual.get(i));
					}
				}
				for (int i = 0; objetos != null && i < objetos.length(); i++) {
					if (nombre.equals("Add") || (nombre.equals("AddUnique") && !contiene(nuevo, objetos.get(i)))) {
						nuevo.put(objetos.get(i));
					}
				}
				obj.put(clave, nuevo);
			}
		}
	}

	private static boolean contiene(JSONArray arreglo, Object valor) throws JSONException {
		for (int i = 0; arreglo != null && i < arreglo.length(); i++) {
			if (String.valueOf(arreglo.get(i)).equals(String.valueOf(valor))) {
				return true;
			}
		}
		return false;
	}
}
