// Stand-in for the dispatch server (the apitaxi and apicliente base URLs), which commands the taxis
// and can't be had here. A small JDK-only HTTP server on 127.0.0.1 that keeps its state in memory,
// seeded from a data file (stubs/datos.xml), and answers every path the app posts to from that state
// and the request. It also serves the version text file and the drivers' avatars, and takes control
// requests (/control/...) that add an offer, a message, a customer cancel or an alert while it runs.
// Start: java -cp target/classes servidor.ServidorDespacho stubs/datos.xml [port] [version-port]
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServidorDespacho {
	public static final String RUTA_VERSION = "/updates/cliente_android/elite.txt";
	private static final int POR_PAGINA = 10;

	/** Every record is a map of its fields, as the data file gives them. */
	public static class Registro extends LinkedHashMap<String, String> {
		public String v(String campo) {
			String valor = get(campo);
			return valor == null ? "" : valor;
		}
	}

	/** A photo the app uploaded. */
	public static class Foto {
		public final String ruta, licencia, id;
		public final byte[] datos;

		Foto(String ruta, String licencia, String id, byte[] datos) {
			this.ruta = ruta;
			this.licencia = licencia;
			this.id = id;
			this.datos = datos;
		}
	}

	public final Registro config = new Registro();
	public final List<Registro> taxis = new ArrayList<Registro>();
	public final List<Registro> paradas = new ArrayList<Registro>();
	public final List<Registro> zonas = new ArrayList<Registro>();
	public final List<Registro> mensajes = new ArrayList<Registro>();
	public final List<Registro> programados = new ArrayList<Registro>();
	public final List<Registro> historial = new ArrayList<Registro>();
	public final List<Registro> agrupaciones = new ArrayList<Registro>();
	/** Offers waiting for a taxi's answer and services in progress (field estado). */
	public final List<Registro> servicios = new ArrayList<Registro>();
	public final List<Registro> alertas = new ArrayList<Registro>();
	public final List<Foto> fotos = new ArrayList<Foto>();
	/** Every request body received, by path, for whoever wants to look. */
	public final List<String[]> peticiones = new ArrayList<String[]>();
	private final List<HttpServer> servidores = new ArrayList<HttpServer>();
	private int siguienteId = 1000;

	public ServidorDespacho(File datos) throws Exception {
		Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(datos);
		config.putAll(registro(doc.getDocumentElement()));
		NodeList nodos = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < nodos.getLength(); i++) {
			if (!(nodos.item(i) instanceof Element))
				continue;
			Element e = (Element) nodos.item(i);
			Registro r = registro(e);
			switch (e.getTagName()) {
			case "taxi": taxis.add(r); break;
			case "parada": paradas.add(r); break;
			case "zona": zonas.add(r); break;
			case "mensaje": mensajes.add(r); break;
			case "programado": programados.add(r); break;
			case "servicio": historial.add(r); break;
			case "agrupacion": agrupaciones.add(r); break;
			case "oferta": servicios.add(r); break;
			default: break;
			}
		}
	}

	private static Registro registro(Element e) {
		Registro r = new Registro();
		NamedNodeMap atributos = e.getAttributes();
		for (int i = 0; i < atributos.getLength(); i++)
			r.put(atributos.item(i).getNodeName(), atributos.item(i).getNodeValue());
		if (!e.getTextContent().trim().isEmpty())
			r.put("texto", e.getTextContent().trim());
		return r;
	}

	/** Listens on 127.0.0.1 at each port (0 picks a free one); returns the first port. */
	public int arrancar(int... puertos) throws IOException {
		for (int puerto : puertos) {
			HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
			servidor.createContext("/", this::atender);
			servidor.start();
			servidores.add(servidor);
			config.putIfAbsent("url", "http://127.0.0.1:" + servidor.getAddress().getPort());
		}
		return servidores.get(0).getAddress().getPort();
	}

	public void parar() {
		for (HttpServer servidor : servidores)
			servidor.stop(0);
		servidores.clear();
	}

	private void atender(HttpExchange ex) throws IOException {
		try {
			String ruta = ex.getRequestURI().getPath();
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			byte[] cuerpo = ex.getRequestBody().readAllBytes();
			byte[] respuesta;
			String tipo = "application/xml;charset=UTF-8";
			synchronized (this) {
				if (ruta.equals(RUTA_VERSION)) {
					respuesta = config.v("version").getBytes(StandardCharsets.UTF_8);
					tipo = "text/plain";
				} else if (ruta.startsWith("/avatar/")) {
					respuesta = Files.readAllBytes(new File(config.v("avatar")).toPath());
					tipo = "image/png";
				} else if (ruta.startsWith("/control/")) {
					respuesta = control(ruta.substring(9), query).getBytes(StandardCharsets.UTF_8);
					tipo = "text/plain";
				} else if (ruta.endsWith("/upload_photo")) {
					fotos.add(new Foto(ruta, query.get("licencia"), query.get("id"), cuerpo));
					respuesta = xml("<codigo>1</codigo>").getBytes(StandardCharsets.UTF_8);
				} else {
					String peticion = new String(cuerpo, StandardCharsets.UTF_8);
					peticiones.add(new String[] { ruta, peticion });
					respuesta = responder(ruta, leer(peticion)).getBytes(StandardCharsets.UTF_8);
				}
			}
			ex.getResponseHeaders().set("Content-Type", tipo);
			ex.sendResponseHeaders(200, respuesta.length);
			OutputStream out = ex.getResponseBody();
			out.write(respuesta);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
			ex.close();
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw != null)
			for (String par : raw.split("&")) {
				int i = par.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	/** The request's flat fields (licencia, pin, id, ...). */
	private static Registro leer(String peticion) throws Exception {
		Registro r = new Registro();
		if (peticion.isEmpty())
			return r;
		InputStream in = new ByteArrayInputStream(peticion.getBytes(StandardCharsets.UTF_8));
		Element raiz = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(in).getDocumentElement();
		NodeList nodos = raiz.getChildNodes();
		for (int i = 0; i < nodos.getLength(); i++)
			if (nodos.item(i) instanceof Element)
				r.put(((Element) nodos.item(i)).getTagName(), nodos.item(i).getTextContent());
		return r;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String t(String tag, String valor) {
		return "<" + tag + ">" + esc(valor == null ? "" : valor) + "</" + tag + ">";
	}

	private static String xml(String cuerpo) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<respuesta>\n" + cuerpo + "\n</respuesta>";
	}

	private String codigo(String codigo, String descripcion) {
		return xml(t("codigo", codigo) + t("descripcion", descripcion) + periodo());
	}

	private static Registro buscar(List<Registro> lista, String campo, String valor) {
		for (Registro r : lista)
			if (r.v(campo).equals(valor))
				return r;
		return null;
	}

	private List<Registro> de(List<Registro> lista, String licencia) {
		List<Registro> suyos = new ArrayList<Registro>();
		for (Registro r : lista)
			if (r.v("licencia").equals(licencia))
				suyos.add(r);
		return suyos;
	}

	private String responder(String ruta, Registro p) {
		Registro taxi = buscar(taxis, "licencia", p.v("licencia"));
		if (taxi == null || !taxi.v("pin").equals(p.v("pin")))
			return codigo("100", "Licencia o PIN incorrectos");
		String licencia = taxi.v("licencia");
		Registro servicio = buscar(de(servicios, licencia), "id", p.v("id"));
		switch (ruta) {
		case "/posiciongps/taxi_login":
			taxi.put("anunciado", "");
			return xml(t("codigo", "001") + t("descripcion", "OK") + periodo() + t("usual_driver_name", taxi.v("nombre"))
					+ t("usual_driver_avatar", config.v("url") + "/avatar/" + licencia + ".png"));
		case "/posiciongps":
			return posicion(taxi, p);
		case "/servicios/aceptar":
			if (servicio == null || !servicio.v("estado").isEmpty())
				return codigo("105", "El servicio ya no está disponible");
			servicio.put("estado", "6");
			taxi.put("anunciado", taxi.v("anunciado") + "s" + servicio.v("id") + ";");
			return codigo("4", "Servicio aceptado");
		case "/servicios/rechazar":
			if (servicio == null)
				return codigo("105", "El servicio ya no está disponible");
			servicios.remove(servicio);
			return codigo("4", "Servicio rechazado");
		case "/servicios/estado_taxista":
			if (servicio == null)
				return codigo("104", "El servicio no existe");
			if (servicio.v("cancelado").equals("true")) {
				servicios.remove(servicio);
				return xml(t("codigo", "6") + t("codigo_estado", "4") + t("estado", "Cancelado por el cliente") + periodo());
			}
			return xml(t("codigo", "6") + t("codigo_estado", servicio.v("estado")) + t("estado", "En curso") + periodo());
		case "/servicios/esperando_pasajero":
			return cambiarEstado(servicio, "10", "Pasajero avisado");
		case "/servicios/cancelar_taxista":
			if (servicio == null)
				return codigo("104", "El servicio no existe");
			servicios.remove(servicio);
			return codigo("4", "Servicio cancelado");
		case "/servicios/finalizar_servicio":
			return finalizar(servicio);
		case "/servicios/fill_amounts":
			return importes(licencia, p);
		case "/mensajes/listado":
			return listaMensajes(licencia);
		case "/mensajes/leido":
			Registro mensaje = buscar(de(mensajes, licencia), "id", p.v("id"));
			if (mensaje == null)
				return codigo("2", "El mensaje no existe");
			mensaje.put("leido", "true");
			return codigo("1", "Mensaje leído");
		case "/stops/list":
			return listaParadas();
		case "/zones/list":
			return listaZonas();
		case "/servicios/listado_servicios_programados":
			return listaProgramados(licencia);
		case "/servicios/list":
			return listaHistorial(licencia, p);
		case "/servicios/detail":
			return detalle(licencia, p.v("id"));
		case "/alerts/create":
			for (Registro alerta : de(alertas, licencia))
				if (alerta.v("activa").equals("true"))
					return codigo("108", "Ya hay una alerta activa");
			Registro alerta = nuevo();
			alerta.put("licencia", licencia);
			alerta.put("activa", "true");
			alertas.add(alerta);
			return codigo("004", "Alerta creada");
		case "/alerts/stop":
			for (Registro activa : de(alertas, licencia))
				if (activa.v("activa").equals("true")) {
					activa.put("activa", "false");
					return codigo("004", "Alerta detenida");
				}
			return codigo("109", "No hay ninguna alerta activa");
		case "/mapa/obtener_taxis":
			return mapa(taxis, true);
		case "/mapa/get_alert":
			Registro buscada = buscar(alertas, "id", p.v("id"));
			if (buscada == null)
				return xml(t("codigo", "2"));
			return mapa(Arrays.asList(buscar(taxis, "licencia", buscada.v("licencia"))), false);
		default:
			return codigo("404", "Ruta desconocida");
		}
	}

	private String periodo() {
		return t("tiempo_envio_posiciongps_segundos", config.v("periodo"))
				+ t("precision_minima_metros", config.v("precision"));
	}

	private Registro nuevo() {
		Registro r = new Registro();
		r.put("id", String.valueOf(siguienteId++));
		return r;
	}

	private String cambiarEstado(Registro servicio, String estado, String descripcion) {
		if (servicio == null)
			return codigo("104", "El servicio no existe");
		servicio.put("estado", estado);
		return codigo("4", descripcion);
	}

	/** Records the position; then an offer (2), an unannounced service in progress (3), an unannounced unread message (11), or the place in the stop or zone (1). */
	private String posicion(Registro taxi, Registro p) {
		String licencia = taxi.v("licencia");
		if (!p.v("latitud").isEmpty()) {
			taxi.put("latitud", p.v("latitud"));
			taxi.put("longitud", p.v("longitud"));
		}
		taxi.put("libre", p.v("libre").equals("1") ? "true" : "false");
		for (Registro servicio : de(servicios, licencia)) {
			if (servicio.v("estado").isEmpty())
				return xml(t("codigo", "2") + datosServicio(servicio) + periodo());
			if (!taxi.v("anunciado").contains("s" + servicio.v("id") + ";")) {
				taxi.put("anunciado", taxi.v("anunciado") + "s" + servicio.v("id") + ";");
				return xml(t("codigo", "3") + datosServicio(servicio) + t("estado", servicio.v("estado")) + periodo());
			}
		}
		for (Registro mensaje : de(mensajes, licencia))
			if (!mensaje.v("leido").equals("true") && !taxi.v("anunciado").contains("m" + mensaje.v("id") + ";")) {
				taxi.put("anunciado", taxi.v("anunciado") + "m" + mensaje.v("id") + ";");
				return xml(t("codigo", "11") + periodo());
			}
		String parada = "", posicionParada = "", zona = "", posicionZona = "";
		for (Registro r : paradas) {
			String lugar = enCola(r, taxi);
			if (!lugar.isEmpty()) {
				parada = r.v("unificada").equals("true") ? "UNIFIED" : r.v("nombre");
				posicionParada = lugar;
			}
		}
		for (Registro r : zonas) {
			String lugar = enCola(r, taxi);
			if (!lugar.isEmpty()) {
				zona = r.v("nombre");
				posicionZona = lugar;
			}
		}
		return xml(t("codigo", "1") + periodo() + t("parada", parada) + t("posicion_parada", posicionParada)
				+ t("zona", zona) + t("posicion_zona", posicionZona));
	}

	private static List<String> cola(Registro area) {
		List<String> cola = new ArrayList<String>(Arrays.asList(area.v("cola").split(";")));
		cola.remove("");
		return cola;
	}

	/** A free taxi inside the area joins the end of its queue, and leaves it otherwise; returns its place there, or "". */
	private static String enCola(Registro area, Registro taxi) {
		String licencia = taxi.v("licencia");
		List<String> cola = cola(area);
		if (!taxi.v("libre").equals("true") || !dentro(area, taxi))
			cola.remove(licencia);
		else if (!cola.contains(licencia))
			cola.add(licencia);
		area.put("cola", String.join(";", cola));
		return cola.contains(licencia) ? String.valueOf(cola.indexOf(licencia) + 1) : "";
	}

	private static boolean dentro(Registro area, Registro taxi) {
		if (taxi.v("latitud").isEmpty())
			return false;
		double lat = Double.parseDouble(taxi.v("latitud")), lon = Double.parseDouble(taxi.v("longitud"));
		return lat >= Double.parseDouble(area.v("lat_min")) && lat <= Double.parseDouble(area.v("lat_max"))
				&& lon >= Double.parseDouble(area.v("lon_min")) && lon <= Double.parseDouble(area.v("lon_max"));
	}

	private static String datosServicio(Registro s) {
		StringBuilder b = new StringBuilder(t("id", s.v("id")));
		for (String campo : new String[] { "fecha", "hora", "fecha_comienzo", "hora_comienzo", "nombre", "telefono",
				"viajero", "viajero_telefono", "calle", "numero", "piso", "latitud", "longitud", "datos_extra", "type",
				"destination_address", "agrupation_name", "show_timestamps", "show_indications_button",
				"undisclosed_address", "show_customer_telephone" })
			b.append(t(campo, s.v(campo)));
		return b.append(t("tiempo_espera_respuesta_taxi_segundos", s.v("tiempo_respuesta"))).toString();
	}

	private String finalizar(Registro servicio) {
		if (servicio == null)
			return xml(t("codigo", "104") + t("descripcion", "El servicio no existe"));
		servicios.remove(servicio);
		Registro hecho = new Registro();
		hecho.putAll(servicio);
		hecho.put("estado", "finished");
		hecho.put("status_name", "Finalizado");
		LocalDateTime ahora = LocalDateTime.now();
		hecho.put("started_at", ahora.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		hecho.put("fecha", ahora.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
		hecho.put("hora", ahora.format(DateTimeFormatter.ofPattern("HH:mm")));
		hecho.put("ticket_number", "T" + servicio.v("id"));
		historial.add(hecho);
		StringBuilder b = new StringBuilder(t("codigo", "1") + t("skip_amounts", config.v("skip_amounts"))
				+ t("permalink", hecho.v("ticket_number")) + t("allow_skip_amounts", config.v("allow_skip_amounts")));
		return xml(b.append(agrupaciones()).toString());
	}

	private String agrupaciones() {
		StringBuilder b = new StringBuilder("<agrupations>\n");
		for (Registro a : agrupaciones)
			b.append("<agrupation>" + t("agrupation_name", a.v("nombre")) + t("agrupation_id", a.v("id")) + "</agrupation>\n");
		return b.append("</agrupations>").toString();
	}

	private String importes(String licencia, Registro p) {
		Registro hecho = buscar(de(historial, licencia), "id", p.v("id"));
		if (hecho == null)
			return codigo("104", "El servicio no existe");
		if (p.v("ticket_number").isEmpty() || p.v("amount").isEmpty())
			return codigo("2", "Faltan el ticket o el importe");
		for (String campo : new String[] { "ticket_number", "amount", "gateway", "toll", "other_amount", "use_payment_gateway" })
			hecho.put(campo, p.v(campo));
		Registro agrupacion = buscar(agrupaciones, "id", p.v("agrupation_id"));
		hecho.put("agrupation_name", agrupacion == null ? "" : agrupacion.v("nombre"));
		double total = 0;
		for (String campo : new String[] { "amount", "gateway", "toll", "other_amount" })
			if (!p.v(campo).isEmpty())
				total += Double.parseDouble(p.v(campo).replace(',', '.'));
		hecho.put("total", String.format(Locale.ROOT, "%.2f", total));
		hecho.put("total_amount", hecho.v("total"));
		hecho.put("paid", hecho.v("total"));
		return codigo("1", "Importes guardados");
	}

	private String listaMensajes(String licencia) {
		StringBuilder b = new StringBuilder(t("codigo", "1"));
		for (Registro m : de(mensajes, licencia))
			b.append("\n<mensaje>" + t("id", m.v("id")) + t("leido", m.v("leido").equals("true") ? "true" : "false")
					+ t("fecha", m.v("fecha")) + t("hora", m.v("hora")) + t("titulo", m.v("titulo"))
					+ t("descripcion", m.v("texto")) + t("mode", m.get("mode") == null ? "message" : m.v("mode"))
					+ t("alert_id", m.v("alert_id")) + "</mensaje>");
		return xml(b.toString());
	}

	private String listaParadas() {
		StringBuilder b = new StringBuilder(t("codigo", "1"));
		for (Registro r : paradas) {
			b.append("\n<parada>" + t("nombre", r.v("nombre")));
			for (String licencia : cola(r))
				b.append(t("licencia", licencia));
			b.append(t("numero_taxis", String.valueOf(cola(r).size())) + "</parada>");
		}
		return xml(b.toString());
	}

	private String listaZonas() {
		StringBuilder b = new StringBuilder(t("codigo", "1"));
		for (Registro r : zonas) {
			int enZona = 0;
			for (Registro taxi : taxis)
				if (dentro(r, taxi))
					enZona++;
			b.append("\n<zone>" + t("nombre", r.v("nombre")) + t("numero_taxis", String.valueOf(enZona))
					+ t("numero_servicios", r.v("servicios")) + "</zone>");
		}
		return xml(b.toString());
	}

	private String listaProgramados(String licencia) {
		StringBuilder b = new StringBuilder(t("codigo", "1"));
		for (Registro s : de(programados, licencia)) {
			b.append("\n<servicio>");
			for (String campo : new String[] { "id", "color", "fecha", "hora", "nombre", "numero", "piso", "cp", "latitud", "longitud", "undisclosed_address" })
				b.append(t(campo, s.v(campo)));
			b.append("</servicio>");
		}
		return xml(b.toString());
	}

	/** The taxi's services of that year and month (started_at yyyy-MM-dd ...), a page of them. */
	private String listaHistorial(String licencia, Registro p) {
		String prefijo = p.v("year") + "-" + (p.v("month").length() == 1 ? "0" : "") + p.v("month") + "-";
		List<Registro> delMes = new ArrayList<Registro>();
		for (Registro s : de(historial, licencia))
			if (s.v("started_at").startsWith(prefijo))
				delMes.add(s);
		int paginas = Math.max(1, (delMes.size() + POR_PAGINA - 1) / POR_PAGINA);
		int pagina = Integer.parseInt(p.v("page"));
		StringBuilder b = new StringBuilder(t("codigo", "1") + t("page_count", String.valueOf(paginas))
				+ t("service_count", String.valueOf(delMes.size())));
		for (Registro s : delMes.subList(Math.min(delMes.size(), (pagina - 1) * POR_PAGINA), Math.min(delMes.size(), pagina * POR_PAGINA))) {
			b.append("\n<servicio>");
			for (String campo : new String[] { "id", "started_at", "fecha", "hora", "nombre", "telefono", "calle", "numero",
					"piso", "latitud", "longitud", "estado", "status_name", "total_amount", "rate", "total", "amount", "agrupation_name" })
				if (!s.v(campo).isEmpty())
					b.append(t(campo, s.v(campo)));
			b.append("</servicio>");
		}
		return xml(b.toString());
	}

	private String detalle(String licencia, String id) {
		Registro s = buscar(de(historial, licencia), "id", id);
		if (s == null)
			return xml(t("codigo", "104"));
		StringBuilder b = new StringBuilder("<servicio>");
		for (String campo : new String[] { "id", "started_at", "fecha", "hora", "nombre", "telefono", "calle", "numero", "piso",
				"estado", "status_name", "type", "total_amount", "agrupation_name", "total", "amount", "gateway", "toll",
				"other_amount", "paid", "ticket_number", "use_payment_gateway" })
			if (!s.v(campo).isEmpty())
				b.append(t(campo, s.v(campo)));
		for (String campo : new String[] { "total", "amount", "gateway", "toll", "other_amount", "paid" })
			b.append(t("numeric_" + campo, s.v(campo).isEmpty() ? "0" : s.v(campo).replace(',', '.')));
		return xml(b.append("</servicio>\n").append(agrupaciones()).toString());
	}

	/** Pretty-printed: the app's map parser needs white space after each opening block tag. */
	private String mapa(List<Registro> lista, boolean conCuadrantes) {
		double latMin = 90, latMax = -90, lonMin = 180, lonMax = -180;
		List<Registro> situados = new ArrayList<Registro>();
		for (Registro taxi : lista)
			if (taxi != null && !taxi.v("latitud").isEmpty()) {
				situados.add(taxi);
				double lat = Double.parseDouble(taxi.v("latitud")), lon = Double.parseDouble(taxi.v("longitud"));
				latMin = Math.min(latMin, lat);
				latMax = Math.max(latMax, lat);
				lonMin = Math.min(lonMin, lon);
				lonMax = Math.max(lonMax, lon);
			}
		StringBuilder b = new StringBuilder(t("codigo", "1") + "\n" + t("tiempo_refresco", config.v("refresco")) + "\n");
		if (!situados.isEmpty() && conCuadrantes) {
			b.append(t("latitud_marco_inicio", String.valueOf(latMin)) + "\n" + t("longitud_marco_inicio", String.valueOf(lonMin)) + "\n"
					+ t("latitud_marco_fin", String.valueOf(latMax)) + "\n" + t("longitud_marco_fin", String.valueOf(lonMax)) + "\n");
			// Two by two quadrants over the frame: 1 green (one taxi or none), 2 yellow (two), 3 red (more).
			double mLat = (latMax - latMin) / 2, mLon = (lonMax - lonMin) / 2;
			for (int i = 0; i < 2; i++)
				for (int j = 0; j < 2; j++) {
					double a = latMin + i * mLat, o = lonMin + j * mLon;
					int n = 0;
					for (Registro taxi : situados) {
						double lat = Double.parseDouble(taxi.v("latitud")), lon = Double.parseDouble(taxi.v("longitud"));
						if (lat >= a && lat <= a + mLat && lon >= o && lon <= o + mLon)
							n++;
					}
					b.append("<cuadrante>\n <punto_inicio>\n  " + t("latitud", String.valueOf(a)) + t("longitud", String.valueOf(o))
							+ "\n </punto_inicio>\n <punto_fin>\n  " + t("latitud", String.valueOf(a + mLat)) + t("longitud", String.valueOf(o + mLon))
							+ "\n </punto_fin>\n " + t("densidad", String.valueOf(n <= 1 ? 1 : n == 2 ? 2 : 3)) + "\n</cuadrante>\n");
				}
		}
		for (Registro taxi : situados)
			b.append("<taxi>\n " + t("licencia", taxi.v("licencia")) + t("telefono", taxi.v("telefono"))
					+ t("libre", taxi.get("libre") == null ? "true" : taxi.v("libre")) + t("latitud", taxi.v("latitud"))
					+ t("longitud", taxi.v("longitud")) + t("servicio", String.valueOf(!de(servicios, taxi.v("licencia")).isEmpty()))
					+ "\n</taxi>\n");
		return xml(b.toString());
	}

	/**
	 * oferta?licencia=..&amp;calle=..&amp;... adds an offer (the other fields as datosServicio names them);
	 * mensaje?licencia=..&amp;titulo=..&amp;texto=.. adds a message; cancelar?id=.. marks a service as
	 * cancelled by its customer; alerta?licencia=.. raises an alert from that taxi, announced to every
	 * other taxi by an alert message. Each answers the new record's id.
	 */
	public synchronized String control(String orden, Map<String, String> campos) {
		Registro r = nuevo();
		r.putAll(campos);
		switch (orden) {
		case "oferta":
			servicios.add(r);
			break;
		case "mensaje":
			mensajes.add(r);
			break;
		case "cancelar":
			buscar(servicios, "id", campos.get("id")).put("cancelado", "true");
			return campos.get("id");
		case "alerta":
			r.put("activa", "true");
			alertas.add(r);
			LocalDateTime ahora = LocalDateTime.now();
			for (Registro taxi : taxis)
				if (!taxi.v("licencia").equals(r.v("licencia"))) {
					Registro aviso = nuevo();
					aviso.put("licencia", taxi.v("licencia"));
					aviso.put("titulo", "ALERTA");
					aviso.put("texto", "El taxi " + r.v("licencia") + " ha dado una alerta");
					aviso.put("mode", "alert");
					aviso.put("alert_id", r.v("id"));
					aviso.put("fecha", ahora.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
					aviso.put("hora", ahora.format(DateTimeFormatter.ofPattern("HH:mm")));
					mensajes.add(aviso);
				}
			break;
		default:
			return "orden desconocida";
		}
		return r.v("id");
	}

	public static void main(String[] args) throws Exception {
		ServidorDespacho servidor = new ServidorDespacho(new File(args[0]));
		int puerto = servidor.arrancar(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		if (args.length > 2)
			servidor.arrancar(Integer.parseInt(args[2]));
		System.out.println("Servidor de despacho en http://127.0.0.1:" + puerto);
	}
}
