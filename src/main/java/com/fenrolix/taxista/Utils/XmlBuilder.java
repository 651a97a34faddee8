package com.fenrolix.taxista.Utils;

import com.fenrolix.taxista.items.Agrupacion;

/**
 * Builds the XML bodies of the requests sent to the server. A null value is sent as empty text.
 */
public class XmlBuilder {
	private static final String CABECERA = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	private static String tag(String nombre, String valor) {
		// & is replaced first so the entities added after it are not escaped again: a<b&c becomes
		// a&lt;b&amp;c.
		String texto = valor == null ? "" : valor.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
		// The tag name is not escaped; only fixed names are passed in.
		return "<" + nombre + ">" + texto + "</" + nombre + ">";
	}

	private static String peticion(String licencia, String pin, String resto) {
		// Every body is the header, then licencia and pin, then the request's own tags.
		return CABECERA + "<peticion>" + tag("licencia", licencia) + tag("pin", pin) + resto + "</peticion>";
	}

	public static String xmlLoginTaxista(String licencia, String pin) {
		// Gives the same body as xmlEstandar.
		return peticion(licencia, pin, "");
	}

	public static String xmlEstandar(String licencia, String pin) {
		return peticion(licencia, pin, "");
	}

	public static String xmlEstandarID(String licencia, String pin, String id) {
		return peticion(licencia, pin, tag("id", id));
	}

	public static String xmlDetalleServicio(String licencia, String pin, String id) {
		return peticion(licencia, pin, tag("id", id));
	}

	public static String xmlMarcarLeido(String licencia, String pin, String id) {
		return peticion(licencia, pin, tag("id", id));
	}

	public static String xmlEnvioGPS(String licencia, String pin, String latitud, String longitud,
			String precision, String libre) {
		// Values go in as given, with no number formatting here.
		return peticion(licencia, pin, tag("latitud", latitud) + tag("longitud", longitud)
				+ tag("precision", precision) + tag("libre", libre));
	}

	public static String xmlInformeEstadisticas(String licencia, String pin, String year, String month,
			String page) {
		return peticion(licencia, pin, tag("year", year) + tag("month", month) + tag("page", page));
	}

	public static String xmlInformeIngresos(String licencia, String pin, String id, String ticket,
			String amount, String gateway, String toll, String other, boolean usePaymentGateway,
			Agrupacion agrupacion) {
		// The boolean goes as "true" or "false"; no grouping sends an empty agrupation_id.
		return peticion(licencia, pin, tag("id", id) + tag("ticket_number", ticket) + tag("amount", amount)
				+ tag("gateway", gateway) + tag("toll", toll) + tag("other_amount", other)
				+ tag("use_payment_gateway", String.valueOf(usePaymentGateway))
				+ tag("agrupation_id", agrupacion == null ? "" : agrupacion.id));
	}
}
