/*
 * Turns XML replies held in strings into the app's item objects, using one namespace-aware
 * XmlPullParser built in the constructor and shared by every method. Each parsing method first
 * cuts away anything before the "<?xml" declaration, then gives the string to the shared parser
 * and walks its events until END_DOCUMENT, copying the text of known tags into fields of a new
 * object or into list entries. For each tag it knows, it steps to the first TEXT, END_TAG or
 * END_DOCUMENT event and keeps only text, so an empty element leaves the field as it was. parse()
 * first finds the <codigo> number, then parses the same string again with the matching method and
 * keeps that result in a field that the getters return. Parse and read errors are printed, and
 * whatever was gathered up to that point is returned.
 */
package com.fenrolix.taxista.Utils;

import com.fenrolix.taxista.items.Estadisticas;
import com.fenrolix.taxista.items.Estado;
import com.fenrolix.taxista.items.Estandar;
import com.fenrolix.taxista.items.Eventos;
import com.fenrolix.taxista.items.Mensaje;
import com.fenrolix.taxista.items.MensajeNuevo;
import com.fenrolix.taxista.items.Paradas;
import com.fenrolix.taxista.items.PosicionGPS;
import com.fenrolix.taxista.items.Posiciones;
import com.fenrolix.taxista.items.ServicioColgado;
import com.fenrolix.taxista.items.ServicioNuevo;
import com.fenrolix.taxista.items.Servicios;
import com.fenrolix.taxista.items.Taxista;
import com.fenrolix.taxista.items.Zona;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One parser lives as long as the instance, and every method calls setInput on it, so calls on one
 * instance must run one after another. A call made from inside another call would reset the outer
 * walk. parse() avoids this by finishing its own scan before it calls any other method.
 */
public class XMLParser {
	/**
	 * Used only in the constructor to build xpp. Its namespace-aware setting decides how getName()
	 * reports tag names in every method below.
	 */
	XmlPullParserFactory factory;
	/**
	 * Shared by all methods. Each call replaces its input, so the parser's position never carries
	 * over from one call to the next.
	 */
	XmlPullParser xpp;
	/**
	 * Set only by parse() when the code is 2. It stays null until then and keeps its value through
	 * later calls with other codes.
	 */
	ServicioNuevo servNew;
	/**
	 * Set only by parse() when the code is 3. Like servNew, it is not cleared when a later reply
	 * carries a different code.
	 */
	ServicioColgado servCol;
	/**
	 * Set only by parse() when the code is 1. It holds the last such result, or null if code 1 has
	 * never been seen.
	 */
	PosicionGPS posGPS;
	
	/**
	 * If the factory or the parser cannot be created, the XmlPullParserException is only printed.
	 * xpp then stays null, so the parse methods have no parser to give input to.
	 */
	public XMLParser(){
		try {
			factory = XmlPullParserFactory.newInstance();
	        // With namespace processing on, getName() returns the local name, so a prefixed tag
	        // such as <x:codigo> still matches "codigo" in every comparison below.
	        factory.setNamespaceAware( true );
	        xpp = factory.newPullParser();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}   
	}

	/**
	 * Builds a Taxista from a login reply. It scans the whole document, at any depth, for
	 * descripcion, codigo, tiempo_envio_posiciongps_segundos (into tiempo),
	 * precision_minima_metros (into precision), usual_driver_avatar and usual_driver_name. All
	 * values stay strings. If a tag appears twice, the later text wins. A missing or empty tag
	 * leaves that field as the new Taxista set it.
	 */
	public Taxista parsealogin(String xml){
		Taxista txa = new Taxista();
		
		try{
			// Removes any text in front of the XML declaration, so "OK<?xml ..." becomes "<?xml
			// ...". If there is no declaration, indexOf returns -1 and substring(-1) throws a
			// StringIndexOutOfBoundsException, which the catch below handles, and xml keeps its
			// original value. A null xml fails at startsWith with a NullPointerException, which
			// this catch does not cover.
			if(!xml.startsWith("<?xml")){
				int i = xml.indexOf("<?xml");
				xml = xml.substring(i);
			}
		}catch (IndexOutOfBoundsException e) {
			// Logs the class name, a label, the XML and the exception message, then parsing goes
			// on with the unmodified string. The parser can still accept that string if it is
			// well-formed XML without a declaration.
			Log.e(getClass().getName(), ".parseaEstandar -- Error al parsear el XML:\n",xml,"\n",e.getMessage());
		}

		try{
			// setInput resets the shared parser and drops anything left from an earlier call. The
			// first event reported is START_DOCUMENT, so the loop always starts at the top of this
			// string.
			xpp.setInput(new StringReader(xml));

			int eventType = xpp.getEventType();
			// Each pass of the main loop handles one event and ends with xpp.next(). After a tag's
			// text has been taken, that next() moves from the text to the tag's END_TAG, which the
			// following pass ignores.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("descripcion")){
					// Steps from the START_TAG to the first TEXT, END_TAG or END_DOCUMENT. For
					// <descripcion></descripcion> it stops on END_TAG and stores nothing. For
					// <descripcion>Hola</descripcion> it stops on TEXT and stores "Hola".
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					// Only a stop on TEXT is copied. getText() returns the character data as the
					// parser reports it, without trimming, so surrounding spaces inside the tag
					// are kept.
					if(eventType==XmlPullParser.TEXT){
						txa.descripcion = xpp.getText();
					}
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("codigo")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						txa.codigo = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("tiempo_envio_posiciongps_segundos")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						txa.tiempo = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("precision_minima_metros")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						txa.precision = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("usual_driver_avatar")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						txa.usual_driver_avatar = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("usual_driver_name")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						txa.usual_driver_name = xpp.getText();
					}		
				}
				// This next() moves the walk forward for every event not handled above. After a
				// handled tag, it moves from the text (or the END_TAG) to the next event, so no
				// event is read twice.
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return txa;
	}
	
	/**
	 * Reads a general status reply into an Estandar: descripcion, codigo, and the two GPS settings
	 * tiempo_envio_posiciongps_segundos and precision_minima_metros, found anywhere in the
	 * document. Prefix handling, scanning and error handling match parsealogin, without the two
	 * driver tags.
	 */
	public Estandar parseaEstandar(String xml){
		Estandar er = new Estandar();
		
		try{
			// Same declaration search as in parsealogin. With no "<?xml", the exception from
			// substring(-1) is logged and the original string is parsed as it is.
			if(!xml.startsWith("<?xml")){
				int i = xml.indexOf("<?xml");
				xml = xml.substring(i);
			}
		}catch (IndexOutOfBoundsException e) {
			Log.e(getClass().getName(), ".parseaEstandar -- Error al parsear el XML:\n",xml,"\n",e.getMessage());
		}

		try{
			xpp.setInput(new StringReader(xml));

			int eventType = xpp.getEventType();
			// Tags other than the four listed are passed over one event at a time. Their nested
			// content is walked too, so a matching tag at any depth is picked up, and the last one
			// read wins.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("descripcion")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						er.descripcion = xpp.getText();
					}
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("codigo")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						er.codigo = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("tiempo_envio_posiciongps_segundos")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						er.tiempo = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("precision_minima_metros")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						er.precision = xpp.getText();
					}		
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return er;
	}
	
	/**
	 * Reads the reply to a GPS position upload into a PosicionGPS: codigo, descripcion, the two
	 * GPS settings, parada, posicion_parada, zona and posicion_zona. parse() calls it when the
	 * reply's codigo is 1 and keeps the result in posGPS. Called directly, it works on any reply
	 * string and does not touch posGPS.
	 */
	public PosicionGPS parseaGPSEnviadoCorrectamente(String xml){
		PosicionGPS pGPS = new PosicionGPS();
		
		try{
			if(!xml.startsWith("<?xml")){
				int i = xml.indexOf("<?xml");
				xml = xml.substring(i);
			}
		}catch (IndexOutOfBoundsException e) {
			Log.e(getClass().getName(), ".parseaGPSEnviadoCorrectamente -- Error al parsear el XML:\n",xml,"\n",e.getMessage());
		}

		try{
			xpp.setInput(new StringReader(xml));

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// codigo is stored as text here. Only parse() turns it into an int, so a
				// non-numeric codigo does no harm in this method.
				if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("codigo")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						pGPS.codigo = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("descripcion")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						pGPS.descripcion = xpp.getText();
					}
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("tiempo_envio_posiciongps_segundos")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						pGPS.tiempo = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("precision_minima_metros")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						pGPS.precision = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("parada")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						pGPS.parada = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("posicion_parada")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						pGPS.posicion_parada = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("zona")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						pGPS.zona = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("posicion_zona")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						pGPS.posicion_zona = xpp.getText();
					}		
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return pGPS;
	}
	
	/**
	 * Reads one service's full detail reply into an Estadisticas, including its events and GPS
	 * track. Only tags inside <servicio> are read. A new Estadisticas is started at each
	 * <servicio>, so with several services the last one is returned, and with none the empty
	 * object made on entry is returned. <event> and <position> elements are walked by their own
	 * loops and collected into lists, which are attached to the result when </servicio> is
	 * reached.
	 */
	public Estadisticas parseaDetallesServicio(String xml){
		Estadisticas est = new Estadisticas();
		// The event and position lists are created once per call, not per <servicio>. Events and
		// positions from every service in one reply therefore build up in the same two lists.
		ArrayList<Eventos> alEventos = new ArrayList<Eventos>();
		// Placeholder until an <event> starts. Each <event> replaces it with a new Eventos before
		// filling it, so no two list entries share one object.
		Eventos evt = new Eventos();
		ArrayList<Posiciones> alPosiciones = new ArrayList<Posiciones>();
		// Placeholder in the same way for <position>. Each one gets a new Posiciones, and the list
		// keeps them in document order.
		Posiciones pos = new Posiciones();
		
		try{
			if(!xml.startsWith("<?xml")){
				int i = xml.indexOf("<?xml");
				xml = xml.substring(i);
			}
		}catch (IndexOutOfBoundsException e) {
			// Logs and continues with the original string when there is no XML declaration, as the
			// other methods do.
			Log.e(getClass().getName(), ".parseaEstadisticas -- Error al parsear el XML:\n",xml,"\n",e.getMessage());
		}

		try{
			xpp.setInput(new StringReader(xml));

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Everything outside <servicio> is skipped by the outer loop, including any
				// top-level codigo or descripcion, which this method does not read.
				if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("servicio")){
					// Drops the fields of any earlier <servicio>. Only the last service's scalar
					// fields reach the returned object, while the lists keep all of them.
					est = new Estadisticas();
					// Only the tags inside <servicio> are read
					while ( eventType!=XmlPullParser.END_TAG ||
							!xpp.getName().equals("servicio")) {
						// The tag chain below is checked against every tag inside the service at
						// any depth, except inside <event> and <position>, which the nested loops
						// handle. For example, an <id> inside some other child element would
						// overwrite servicio_id.
						if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("id")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.servicio_id = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("started_at")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.comienzo = xpp.getText();
							}
							Log.i("Comienzo: "+est.comienzo);
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("fecha")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.fecha = xpp.getText();
							}
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("hora")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.hora = xpp.getText();
							}
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("nombre")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.nombre = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("telefono")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.telefono = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("viajero")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.viajero_nombre = xpp.getText();
							}
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("viajero_telefono")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.viajero_telefono = xpp.getText();
							}
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("calle")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.calle = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numero")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.numero = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("piso")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.piso = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("latitud")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.latitud = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("longitud")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.longitud = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("datos_extra")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.extra = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("estado")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.estado = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("status_name")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.nombre_estado = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("type")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.tipo = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("passengers")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.pasajeros = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("caracteristicas")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.caracteristicas = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("total_amount")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.total_cantidad = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("agrupation_name")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.nombre_agrupacion = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("total")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.total = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("amount")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.amount = xpp.getText();
							}				
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("gateway")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.gateway = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("toll")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.toll = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("other_amount")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.other_amount = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("paid")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.paid = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("pending")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.pending = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("tip")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.tip = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("total_without_tip")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.total_without_tip = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("ticket_number")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.ticket_number = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("use_payment_gateway")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								est.use_payment_gateway = Boolean.parseBoolean(xpp.getText());
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numeric_total")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								try{
									est.numeric_total = Float.parseFloat(xpp.getText());
								}catch(NumberFormatException e){}
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numeric_amount")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								try{
									est.numeric_amount = Float.parseFloat(xpp.getText());
								}catch(NumberFormatException e){}
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numeric_gateway")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								try{
									est.numeric_gateway = Float.parseFloat(xpp.getText());
								}catch(NumberFormatException e){}
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numeric_toll")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								try{
									est.numeric_toll = Float.parseFloat(xpp.getText());
								}catch(NumberFormatException e){}
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numeric_other_amount")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								try{
									est.numeric_other_amount = Float.parseFloat(xpp.getText());
								}catch(NumberFormatException e){}
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numeric_paid")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								try{
									est.numeric_paid = Float.parseFloat(xpp.getText());
								}catch(NumberFormatException e){}
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numeric_pending")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								try{
									est.numeric_pending = Float.parseFloat(xpp.getText());
								}catch(NumberFormatException e){}
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numeric_tip")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								try{
									est.numeric_tip = Float.parseFloat(xpp.getText());
								}catch(NumberFormatException e){}
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numeric_total_without_tip")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								try{
									est.numeric_total_without_tip = Float.parseFloat(xpp.getText());
								}catch(NumberFormatException e){}
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("event")){
							evt = new Eventos();
							// Stops at the first END_TAG named event. Tags inside the event that
							// the outer chain would match, such as <id>, are not seen by it.
							while ( eventType!=XmlPullParser.END_TAG ||
									!xpp.getName().equals("event")) {
								// The event's <name> text goes into nombre.
								if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("name")){
									while ( eventType!=XmlPullParser.TEXT	&&
											eventType!=XmlPullParser.END_TAG &&
											eventType!=XmlPullParser.END_DOCUMENT) {
										eventType = xpp.next();
									}
									if(eventType==XmlPullParser.TEXT){
										evt.nombre = xpp.getText();
									}		
								}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("lon")){
									while ( eventType!=XmlPullParser.TEXT	&&
											eventType!=XmlPullParser.END_TAG &&
											eventType!=XmlPullParser.END_DOCUMENT) {
										eventType = xpp.next();
									}
									if(eventType==XmlPullParser.TEXT){
										evt.lon = xpp.getText();
									}
									Log.i("lon: "+evt.lon);
								}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("lat")){
									while ( eventType!=XmlPullParser.TEXT	&&
											eventType!=XmlPullParser.END_TAG &&
											eventType!=XmlPullParser.END_DOCUMENT) {
										eventType = xpp.next();
									}
									if(eventType==XmlPullParser.TEXT){
										evt.lat = xpp.getText();
									}
									Log.i("lat: "+evt.lat);
								}
								// Moves forward inside the event. When the loop stops on </event>,
								// the Eventos is added, and the service loop's next() then moves
								// past the close tag.
								eventType = xpp.next();
							}
							alEventos.add(evt);
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("position")){
							pos = new Posiciones();
							while ( eventType!=XmlPullParser.END_TAG ||
									!xpp.getName().equals("position")) {
								if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("lon")){
									while ( eventType!=XmlPullParser.TEXT	&&
											eventType!=XmlPullParser.END_TAG &&
											eventType!=XmlPullParser.END_DOCUMENT) {
										eventType = xpp.next();
									}
									if(eventType==XmlPullParser.TEXT){
										pos.lon = xpp.getText();
									}
									Log.i("lon: "+pos.lon);
								}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("lat")){
									while ( eventType!=XmlPullParser.TEXT	&&
											eventType!=XmlPullParser.END_TAG &&
											eventType!=XmlPullParser.END_DOCUMENT) {
										eventType = xpp.next();
									}
									if(eventType==XmlPullParser.TEXT){
										pos.lat = xpp.getText();
									}
									Log.i("lat: "+pos.lat);
								}
								eventType = xpp.next();
							}
							// Added even when lon or lat was missing, so the list has one entry
							// per <position> element.
							alPosiciones.add(pos);
						}
						// Moves forward inside <servicio>. The loop ends on </servicio>, and only
						// then are the lists attached below.
						eventType = xpp.next();
					}
					// Runs only when a <servicio> has been closed. If the reply has no service,
					// the returned Estadisticas keeps whatever eventos and posiciones its
					// constructor set.
					est.eventos=alEventos;
					est.posiciones=alPosiciones;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return est;
	}
	
	/**
	 * Reads a new-service offer into a ServicioNuevo by scanning the whole document for a fixed
	 * set of tags. Among them are the customer and passenger details, the address and coordinates,
	 * the display flags, the two timers, the GPS precision, the destination and the group name.
	 * parse() calls it for codigo 2 and keeps the result in servNew.
	 */
	public ServicioNuevo parseaServicioNuevo(String xml){
		ServicioNuevo snew = new ServicioNuevo();
		
		try{
			if(!xml.startsWith("<?xml")){
				int i = xml.indexOf("<?xml");
				xml = xml.substring(i);
			}
		}catch (IndexOutOfBoundsException e) {
			Log.e(getClass().getName(), ".parseaServicioNuevo -- Error al parsear el XML:\n",xml,"\n",e.getMessage());
		}

		try{
			xpp.setInput(new StringReader(xml));

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// codigo and descripcion are read from wherever they appear, just like the service
				// fields. All tags are matched at any depth, with the last one winning.
				if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("codigo")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.codigo = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("descripcion")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.descripcion = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("id")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.servicio_id = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("show_timestamps")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.show_timestamps = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("show_indications_button")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.show_indications_button = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("undisclosed_address")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.undisclosed_address = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("show_customer_telephone")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.show_customer_telephone = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("viajero_telefono")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.vtelefono = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("fecha")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.fecha = xpp.getText();
					}
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("hora")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.hora = xpp.getText();
					}
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("fecha_comienzo")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.fecha_comienzo = xpp.getText();
					}
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("hora_comienzo")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.hora_comienzo = xpp.getText();
					}
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("nombre")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.nombre = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("telefono")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.telefono = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("viajero")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.viajero = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("calle")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.calle = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numero")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.numero = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("piso")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.piso = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("latitud")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.latitud = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("datos_extra")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.datos_extra = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("longitud")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.longitud = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("type")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.type = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("tiempo_espera_respuesta_taxi_segundos")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.tiempoTaxi = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("tiempo_envio_posiciongps_segundos")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.tiempoGPS = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("precision_minima_metros")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.precision = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("destination_address")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.destination_address = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("agrupation_name")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						snew.agrupacion = xpp.getText();
					}		
				}
				// Moves the flat scan forward. Since there is no container loop, tags from any
				// part of the reply can fill the object.
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			// A parse error returns the partly filled ServicioNuevo, which parse() still stores in
			// servNew.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return snew;
	}
	
	/**
	 * Same flat scan as parseaServicioNuevo and the same tags and fields, plus <estado>, into a
	 * ServicioColgado. parse() calls it for codigo 3 and keeps the result in servCol.
	 */
	public ServicioColgado parseaServicioColgado(String xml){
		ServicioColgado scol = new ServicioColgado();
		
		try{
			if(!xml.startsWith("<?xml")){
				int i = xml.indexOf("<?xml");
				xml = xml.substring(i);
			}
		}catch (IndexOutOfBoundsException e) {
			Log.e(getClass().getName(), ".parseaServicioColgado -- Error al parsear el XML:\n",xml,"\n",e.getMessage());
		}

		try{
			xpp.setInput(new StringReader(xml));

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("codigo")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.codigo = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("descripcion")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.descripcion = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("id")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.servicio_id = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("undisclosed_address")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.undisclosed_address = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("show_customer_telephone")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.show_customer_telephone = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("show_timestamps")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.show_timestamps = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("show_indications_button")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.show_indications_button = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("fecha")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.fecha = xpp.getText();
					}
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("hora")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.hora = xpp.getText();
					}
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("fecha_comienzo")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.fecha_comienzo = xpp.getText();
					}
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("hora_comienzo")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.hora_comienzo = xpp.getText();
					}
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("nombre")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.nombre = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("telefono")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.telefono = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("viajero")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.viajero = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("viajero_telefono")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.vtelefono = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("calle")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.calle = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numero")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.numero = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("piso")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.piso = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("latitud")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.latitud = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("longitud")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.longitud = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("datos_extra")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.datos_extra = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("estado")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.estado = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("type")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.type = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("tiempo_espera_respuesta_taxi_segundos")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.tiempoTaxi = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("tiempo_envio_posiciongps_segundos")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.tiempoGPS = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("precision_minima_metros")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.precision = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("destination_address")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.destination_address = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("agrupation_name")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						scol.agrupacion = xpp.getText();
					}		
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			// On error, the ServicioColgado is returned with the fields read so far.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return scol;
	}
	
	/**
	 * Reads a new-message notice into a MensajeNuevo using only descripcion, codigo and the two
	 * GPS settings. Any other tags in the reply are skipped.
	 */
	public MensajeNuevo parseaMensajeNuevo(String xml){
		MensajeNuevo mnew = new MensajeNuevo();
		
		try{
			if(!xml.startsWith("<?xml")){
				int i = xml.indexOf("<?xml");
				xml = xml.substring(i);
			}
		}catch (IndexOutOfBoundsException e) {
			Log.e(getClass().getName(), ".parseaMensajeNuevo -- Error al parsear el XML:\n",xml,"\n",e.getMessage());
		}

		try{
			xpp.setInput(new StringReader(xml));

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// The branch order does not matter. Each event matches at most one name, and a tag
				// that appears more than once keeps its last text.
				if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("descripcion")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						mnew.descripcion = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("codigo")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						mnew.codigo = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("tiempo_envio_posiciongps_segundos")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					// Like the other status methods, it copies the GPS interval, so a message
					// reply can also carry new GPS settings.
					if(eventType==XmlPullParser.TEXT){
						mnew.tiempo = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("precision_minima_metros")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						mnew.precision = xpp.getText();
					}		
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mnew;
	}
	
	/**
	 * Reads a state reply into an Estado with codigo, codigo_estado and estado, each matched
	 * anywhere in the document.
	 */
	public Estado parseaEstado(String xml){
		Estado es = new Estado();
		
		try{
			if(!xml.startsWith("<?xml")){
				int i = xml.indexOf("<?xml");
				xml = xml.substring(i);
			}
		}catch (IndexOutOfBoundsException e) {
			Log.e(getClass().getName(), ".parseaEstado -- Error al parsear el XML:\n",xml,"\n",e.getMessage());
		}

		try{
			xpp.setInput(new StringReader(xml));

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Names are compared exactly, so <codigo_estado> is never taken for <codigo>. Each
				// lands in its own field whatever order they come in.
				if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("codigo")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						es.codigo = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("codigo_estado")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						es.codigo_estado = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("estado")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						es.estado = xpp.getText();
					}		
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return es;
	}
	
	/**
	 * Builds a list with one Servicios per <servicio>, reading id, color, undisclosed_address,
	 * fecha, hora, nombre, numero, piso, cp, latitud and longitud inside each. Services appear in
	 * document order. The list is empty when there are none, or when parsing fails before the
	 * first one closes.
	 */
	public ArrayList<Servicios> parseaServicios(String xml){
		ArrayList<Servicios> s = new ArrayList<Servicios>();
		// Placeholder that is replaced at each <servicio>. A top-level <codigo> is written to
		// whatever ser points to at that moment. If codigo comes before the first service, that is
		// this first object, which is never added to the list. If codigo comes after a service, it
		// is the service added last.
		Servicios ser = new Servicios();

		try{
			if(!xml.startsWith("<?xml")){
				int i = xml.indexOf("<?xml");
				xml = xml.substring(i);
			}
		}catch (IndexOutOfBoundsException e) {
			Log.e(getClass().getName(), ".parseaServicios -- Error al parsear el XML:\n",xml,"\n",e.getMessage());
		}

		try{
			xpp.setInput(new StringReader(xml));

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// This codigo branch only runs outside a service. Inside <servicio>, the inner
				// loop does not check for codigo, so a nested codigo is skipped.
				if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("codigo")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						ser.codigo = xpp.getText();
					}		
				}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("servicio")){
					ser = new Servicios();
					// Reads the service's content up to its </servicio>. Tags not in the chain,
					// including nested <codigo>, are passed over.
					while ( eventType!=XmlPullParser.END_TAG ||
							!xpp.getName().equals("servicio")) {
						if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("id")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								ser.servicio_id = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("color")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								ser.color = xpp.getText();
							}
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("undisclosed_address")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								ser.undisclosed_address = xpp.getText();
							}
							Log.i("Sobre cerrado: "+ser.undisclosed_address);
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("fecha")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								ser.fecha = xpp.getText();
							}
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("hora")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								ser.hora = xpp.getText();
							}
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("nombre")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								ser.nombre = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numero")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								ser.numero = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("piso")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								ser.piso = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("cp")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								ser.cp = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("latitud")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								ser.latitud = xpp.getText();
							}		
						}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("longitud")){
							while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								ser.longitud = xpp.getText();
							}		
						}
						eventType = xpp.next();
					}

					// Added once per closed <servicio>, so a service that fails to close because
					// of a parse error is not added.
					s.add(ser);
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return s;
	}
	/**
	 * Collects one Mensaje per <mensaje>, in document order, with id, leido, fecha, hora, titulo,
	 * descripcion, mode and alert_id. Tags outside a <mensaje> are ignored.
	 */
	public ArrayList<Mensaje> parseaMensajes(String xml){
	    ArrayList<Mensaje> lista = new ArrayList<Mensaje>();
	    // Placeholder. Each <mensaje> gets a new Mensaje, so list entries never share state.
	    Mensaje men = new Mensaje();
	    
		try{
			if(!xml.startsWith("<?xml")){
				int i = xml.indexOf("<?xml");
				xml = xml.substring(i);
			}
		}catch (IndexOutOfBoundsException e) {
			Log.e(getClass().getName(), ".parseaMensajes -- Error al parsear el XML:\n",xml,"\n",e.getMessage());
		}
		try{
			xpp.setInput(new StringReader(xml));
			
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
			    	if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("mensaje")){
				    	men = new Mensaje();
				    	while ( eventType!=XmlPullParser.END_TAG ||
								!xpp.getName().equals("mensaje")) {
				    		// The message's <id> goes into mensaje_id. An <id> outside any
				    		// <mensaje> is never read.
				    		if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("id")){
								while ( eventType!=XmlPullParser.TEXT	&&
										eventType!=XmlPullParser.END_TAG &&
										eventType!=XmlPullParser.END_DOCUMENT) {
									eventType = xpp.next();
								}
								if(eventType==XmlPullParser.TEXT){
									men.mensaje_id = xpp.getText();
								}		
							}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("leido")){
								while ( eventType!=XmlPullParser.TEXT	&&
										eventType!=XmlPullParser.END_TAG &&
										eventType!=XmlPullParser.END_DOCUMENT) {
									eventType = xpp.next();
								}
								if(eventType==XmlPullParser.TEXT){
									// leido is true only for the exact text "true". "TRUE", "1" or
									// " true" with a space all give false. This differs from
									// Boolean.parseBoolean used for use_payment_gateway, which
									// ignores case.
									if(xpp.getText().equals("true"))men.leido = true; else men.leido = false;
								}		
							}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("fecha")){
								while ( eventType!=XmlPullParser.TEXT	&&
										eventType!=XmlPullParser.END_TAG &&
										eventType!=XmlPullParser.END_DOCUMENT) {
									eventType = xpp.next();
								}
								if(eventType==XmlPullParser.TEXT){
									men.fecha = xpp.getText();
								}
							}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("hora")){
								while ( eventType!=XmlPullParser.TEXT	&&
										eventType!=XmlPullParser.END_TAG &&
										eventType!=XmlPullParser.END_DOCUMENT) {
									eventType = xpp.next();
								}
								if(eventType==XmlPullParser.TEXT){
									men.hora = xpp.getText();
								}
							}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("titulo")){
								while ( eventType!=XmlPullParser.TEXT	&&
										eventType!=XmlPullParser.END_TAG &&
										eventType!=XmlPullParser.END_DOCUMENT) {
									eventType = xpp.next();
								}
								if(eventType==XmlPullParser.TEXT){
									men.titulo = xpp.getText();
								}
							}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("descripcion")){
								while ( eventType!=XmlPullParser.TEXT	&&
										eventType!=XmlPullParser.END_TAG &&
										eventType!=XmlPullParser.END_DOCUMENT) {
									eventType = xpp.next();
								}
								if(eventType==XmlPullParser.TEXT){
									men.descripcion = xpp.getText();
								}		
							}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("mode")){
								while ( eventType!=XmlPullParser.TEXT	&&
										eventType!=XmlPullParser.END_TAG &&
										eventType!=XmlPullParser.END_DOCUMENT) {
									eventType = xpp.next();
								}
								if(eventType==XmlPullParser.TEXT){
									men.mode = xpp.getText();
								}		
							}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("alert_id")){
								while ( eventType!=XmlPullParser.TEXT	&&
										eventType!=XmlPullParser.END_TAG &&
										eventType!=XmlPullParser.END_DOCUMENT) {
									eventType = xpp.next();
								}
								if(eventType==XmlPullParser.TEXT){
									men.alert_id = xpp.getText();
								}		
							}
				    		
				    		eventType = xpp.next();
				    	}
				    	// Each closed <mensaje> is added whether or not any of its fields were
				    	// present.
				    	lista.add(men);
			    	}
			    	eventType = xpp.next();
			    }
		}catch (XmlPullParserException e) {
			e.printStackTrace();
        }catch (IOException e) {
			e.printStackTrace();
        }

		return lista;
	}
	
	/**
	 * Builds one Paradas per <parada> with nombre, every <licencia> joined together, and
	 * numero_taxis. As in parseaServicios, a top-level codigo goes to whatever nom points to when
	 * the tag is met: the first placeholder if it comes before any stop, otherwise the stop added
	 * last.
	 */
	public ArrayList<Paradas> parseaParadas(String xml){
	    ArrayList<Paradas> lista = new ArrayList<Paradas>();
	    Paradas nom = new Paradas();
	    
		try{
			if(!xml.startsWith("<?xml")){
				int i = xml.indexOf("<?xml");
				xml = xml.substring(i);
			}
		}catch (IndexOutOfBoundsException e) {
			Log.e(getClass().getName(), ".parseaParadas -- Error al parsear el XML:\n",xml,"\n",e.getMessage());
		}
		try{
			xpp.setInput(new StringReader(xml));
			
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
			    	// codigo is only checked outside a <parada>. Inside one, the inner loop reads
			    	// just the three stop tags.
			    	if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("codigo")){
			    		while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								nom.codigo = xpp.getText();
							}
			    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("parada")){
				    	// A new Paradas for each stop. Its licencia field starts from whatever the
				    	// Paradas constructor sets.
				    	nom = new Paradas();
				    	while ( eventType!=XmlPullParser.END_TAG ||
								!xpp.getName().equals("parada")) {
				    		if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("nombre")){
								while ( eventType!=XmlPullParser.TEXT	&&
										eventType!=XmlPullParser.END_TAG &&
										eventType!=XmlPullParser.END_DOCUMENT) {
									eventType = xpp.next();
								}
								if(eventType==XmlPullParser.TEXT){
									nom.nombre = xpp.getText();
								}		
							}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("licencia")){
								while ( eventType!=XmlPullParser.TEXT	&&
										eventType!=XmlPullParser.END_TAG &&
										eventType!=XmlPullParser.END_DOCUMENT) {
									eventType = xpp.next();
								}
								// Starting from the value licencia held at creation, the texts "A"
								// then "B" turn it into that value followed by "\n  .A\n  .B".
								// Java string concatenation writes a null starting value as the
								// text "null".
								if(eventType==XmlPullParser.TEXT){
									// Each licence is appended on its own line
									nom.licencia = nom.licencia+"\n  ."+xpp.getText();
								}		
							}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numero_taxis")){
								while ( eventType!=XmlPullParser.TEXT	&&
										eventType!=XmlPullParser.END_TAG &&
										eventType!=XmlPullParser.END_DOCUMENT) {
									eventType = xpp.next();
								}
								if(eventType==XmlPullParser.TEXT){
									nom.numero_taxis = xpp.getText();
								}		
							}
				    		
				    		eventType = xpp.next();
				    	}
				    	// Added once per closed <parada>, in document order.
				    	lista.add(nom);
			    	}
			    	eventType = xpp.next();
			    }
		}catch (XmlPullParserException e) {
			e.printStackTrace();
        }catch (IOException e) {
			e.printStackTrace();
        }

		return lista;
	}
	
	/**
	 * Finds the <codigo> number. For codes 1, 2 and 3 it parses the same string again with the
	 * matching method and stores the object in posGPS, servNew or servCol for the getters. It
	 * returns the code. It returns -1 when the input is null, empty or "500", has no codigo, or
	 * fails before a code is read.
	 */
	public int parse(String xml){
		int codigo = -1;
		
		// null, "" and the literal "500" skip all parsing and return -1. "500" is compared with
		// the whole string, so a body that merely contains 500 is still parsed.
		if(xml != null && !xml.equals("500") && !xml.equals("")){
			try{
				if(!xml.startsWith("<?xml")){
					int i = xml.indexOf("<?xml");
					xml = xml.substring(i);
				}
			}catch (IndexOutOfBoundsException e) {
				Log.e(getClass().getName(), ".parse -- Error al parsear el XML:\n",xml,"\n",e.getMessage());
			}

			try{
				xpp.setInput(new StringReader(xml));

				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// Each <codigo> found overwrites codigo, so with several the last one decides
					// where the reply is sent.
					if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("codigo")){
						while ( eventType!=XmlPullParser.TEXT	&&
								eventType!=XmlPullParser.END_TAG &&
								eventType!=XmlPullParser.END_DOCUMENT) {
							eventType = xpp.next();
						}
						if(eventType==XmlPullParser.TEXT){
							// Integer.parseInt rejects text such as " 2" or "2.0". The
							// NumberFormatException jumps to the broad catch below, the switch is
							// skipped, and the method returns codigo as it was: -1 unless an
							// earlier <codigo> was read.
							codigo = Integer.parseInt(xpp.getText());
						}		
					}
					eventType = xpp.next();
				}

				// Runs only after the scan reaches END_DOCUMENT, because each method called here
				// calls setInput on the same xpp. The string passed on has already been stripped,
				// so their own prefix check finds "<?xml" at the start and does nothing.
				switch (codigo){
				case 1:
					posGPS = parseaGPSEnviadoCorrectamente(xml);
					break;
				case 2:
					servNew = parseaServicioNuevo(xml);
					break;
				case 3:
					servCol = parseaServicioColgado(xml);
					break;
				// Other codes, including -1, leave all three result fields unchanged, so the
				// getters may still return objects from earlier calls.
				default:
					break;
				}

			}catch (XmlPullParserException e) {
				e.printStackTrace();
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		return codigo;
	}

	/**
	 * Returns the ServicioNuevo from the latest parse() call that saw code 2, or null if none has.
	 * Calling parseaServicioNuevo directly does not change it.
	 */
	public ServicioNuevo getServicioNuevo(){
		return this.servNew;
	}
	
	/**
	 * Returns the ServicioColgado from the latest parse() call with code 3, or null if none has.
	 */
	public ServicioColgado getServicioColgado(){
		return this.servCol;
	}
	
	/**
	 * Returns the PosicionGPS from the latest parse() call with code 1, or null if none has.
	 */
	public PosicionGPS getPosicionGPS(){
		return this.posGPS;
	}

	/**
	 * Returns the text of <page_count> from anywhere in the reply, the last one if it is repeated.
	 * It returns null when the tag is missing or empty, or when parsing fails before reaching it.
	 * The caller converts the text to a number.
	 */
	public String parseaPaginasServicios(String xml){
		String pages = null;

		try{
			if(!xml.startsWith("<?xml")){
				int i = xml.indexOf("<?xml");
				xml = xml.substring(i);
			}
		}catch (IndexOutOfBoundsException e) {
			Log.e(getClass().getName(), ".parseaEstadisticas -- Error al parsear el XML:\n",xml,"\n",e.getMessage());
		}

		try{
			xpp.setInput(new StringReader(xml));

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Only page_count is looked at, so this method can run on the same reply as
				// parseaListadoServicios to get paging alongside the list.
				if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("page_count")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						pages = xpp.getText();
					}			
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return pages;
	}

	/**
	 * Returns the text of <service_count>, following the same rules as parseaPaginasServicios: the
	 * last one found, or null if missing, empty or not reached.
	 */
	public String parseaNumServicios(String xml){
		String servicios = null;

		try{
			if(!xml.startsWith("<?xml")){
				int i = xml.indexOf("<?xml");
				xml = xml.substring(i);
			}
		}catch (IndexOutOfBoundsException e) {
			Log.e(getClass().getName(), ".parseaEstadisticas -- Error al parsear el XML:\n",xml,"\n",e.getMessage());
		}
		
		try{
		xpp.setInput(new StringReader(xml));
		
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
		    // Other tags, including a <codigo> status, are skipped. A failed request therefore
		    // shows up as null, not as an error code.
		    if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("service_count")){
		    	while ( eventType!=XmlPullParser.TEXT	&&
						eventType!=XmlPullParser.END_TAG &&
						eventType!=XmlPullParser.END_DOCUMENT) {
					eventType = xpp.next();
		    	}
				if(eventType==XmlPullParser.TEXT){
					servicios = xpp.getText();
				}			
		    }
		    eventType = xpp.next();
		}
		}catch (XmlPullParserException e) {
			e.printStackTrace();
        }catch (IOException e) {
			e.printStackTrace();
        }
	    return servicios;
	}	
	
	/**
	 * Builds one Estadisticas per <servicio> for a service listing. It reads fewer tags than
	 * parseaDetallesServicio, plus <rate> into valoracion. No events, positions, payment or
	 * numeric fields are read here, so those stay as the constructor set them.
	 */
	public ArrayList<Estadisticas> parseaListadoServicios(String xml){
	    ArrayList<Estadisticas> al = new ArrayList<Estadisticas>();
	    // Placeholder replaced at each <servicio>. Unlike the stop and zone parsers, nothing is
	    // written to it outside a service.
	    Estadisticas est = new Estadisticas();
	    
		try{
			if(!xml.startsWith("<?xml")){
				int i = xml.indexOf("<?xml");
				xml = xml.substring(i);
			}
		}catch (IndexOutOfBoundsException e) {
			Log.e(getClass().getName(), ".parseaListadoServicios -- Error al parsear el XML:\n",xml,"\n",e.getMessage());
		}
		
		try{
		xpp.setInput(new StringReader(xml));
		
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("servicio")){
				est = new Estadisticas();
				while ( eventType!=XmlPullParser.END_TAG ||
						!xpp.getName().equals("servicio")) {
		    	// A <codigo> inside a service matches this empty branch. It is stepped past
		    	// without being stored, and the rest of the chain is not tried for it.
		    	if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("codigo")){
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("id")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.servicio_id = xpp.getText();
					}		
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("started_at")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.comienzo = xpp.getText();
					}
					// Logs comienzo after each <started_at>, including when the tag was empty and
					// nothing new was stored.
					Log.i("Comienzo: "+est.comienzo);
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("fecha")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.fecha = xpp.getText();
					}
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("hora")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.hora = xpp.getText();
					}
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("nombre")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.nombre = xpp.getText();
					}		
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("telefono")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.telefono = xpp.getText();
					}		
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("calle")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.calle = xpp.getText();
					}		
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numero")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.numero = xpp.getText();
					}		
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("piso")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.piso = xpp.getText();
					}		
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("latitud")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.latitud = xpp.getText();
					}		
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("longitud")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.longitud = xpp.getText();
					}		
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("datos_extra")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.extra = xpp.getText();
					}		
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("estado")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.estado = xpp.getText();
					}		
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("status_name")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.nombre_estado = xpp.getText();
					}		
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("total_amount")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.total_cantidad = xpp.getText();
					}		
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("rate")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.valoracion = xpp.getText();
					}		
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("total")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.total = xpp.getText();
					}		
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("amount")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.amount = xpp.getText();
					}				
		    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("agrupation_name")){
					while ( eventType!=XmlPullParser.TEXT	&&
							eventType!=XmlPullParser.END_TAG &&
							eventType!=XmlPullParser.END_DOCUMENT) {
						eventType = xpp.next();
					}
					if(eventType==XmlPullParser.TEXT){
						est.nombre_agrupacion = xpp.getText();
					}		
		    	}
		    	// Moves forward inside the current service. Tags not in the chain, at any depth,
		    	// are passed over one event at a time.
		    	eventType = xpp.next();
		    	}
		    
		    // Each closed <servicio> adds its own Estadisticas, so list entries do not share
		    // scalar fields.
		    al.add(est);
			}
			eventType = xpp.next();
		}
		}catch (XmlPullParserException e) {
			e.printStackTrace();
        }catch (IOException e) {
			e.printStackTrace();
       }
	    return al;
	}	
	
	/**
	 * Builds one Zona per <zone> with nombre, numero_taxis and numero_servicios, in document
	 * order. A top-level codigo goes to whatever nom points to at that moment, as in
	 * parseaParadas.
	 */
	public ArrayList<Zona> parseaZonas(String xml){
	    ArrayList<Zona> lista = new ArrayList<Zona>();
	    Zona nom = new Zona();
	    
		try{
			if(!xml.startsWith("<?xml")){
				int i = xml.indexOf("<?xml");
				xml = xml.substring(i);
			}
		}catch (IndexOutOfBoundsException e) {
			Log.e(getClass().getName(), ".parseaParadas -- Error al parsear el XML:\n",xml,"\n",e.getMessage());
		}
		try{
			xpp.setInput(new StringReader(xml));
			
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
			    	// codigo is only checked outside <zone> elements. Before the first zone, it
			    	// goes into the placeholder, which is not in the returned list.
			    	if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("codigo")){
			    		while ( eventType!=XmlPullParser.TEXT	&&
									eventType!=XmlPullParser.END_TAG &&
									eventType!=XmlPullParser.END_DOCUMENT) {
								eventType = xpp.next();
							}
							if(eventType==XmlPullParser.TEXT){
								nom.codigo = xpp.getText();
							}
			    	}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("zone")){
				    	// The container tag is the English <zone>, while its children keep the
				    	// Spanish names matched below.
				    	nom = new Zona();
				    	while ( eventType!=XmlPullParser.END_TAG ||
								!xpp.getName().equals("zone")) {
				    		if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("nombre")){
								while ( eventType!=XmlPullParser.TEXT	&&
										eventType!=XmlPullParser.END_TAG &&
										eventType!=XmlPullParser.END_DOCUMENT) {
									eventType = xpp.next();
								}
								if(eventType==XmlPullParser.TEXT){
									nom.nombre = xpp.getText();
								}		
							}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numero_taxis")){
								while ( eventType!=XmlPullParser.TEXT	&&
										eventType!=XmlPullParser.END_TAG &&
										eventType!=XmlPullParser.END_DOCUMENT) {
									eventType = xpp.next();
								}
								if(eventType==XmlPullParser.TEXT){
									nom.numero_taxis = xpp.getText();
								}		
							}else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numero_servicios")){
								while ( eventType!=XmlPullParser.TEXT	&&
										eventType!=XmlPullParser.END_TAG &&
										eventType!=XmlPullParser.END_DOCUMENT) {
									eventType = xpp.next();
								}
								if(eventType==XmlPullParser.TEXT){
									nom.numero_servicios = xpp.getText();
								}		
							}
				    		
				    		eventType = xpp.next();
				    	}
				    	// Each closed <zone> is added, even if none of its three fields were
				    	// present.
				    	lista.add(nom);
			    	}
			    	eventType = xpp.next();
			    }
		}catch (XmlPullParserException e) {
			e.printStackTrace();
        }catch (IOException e) {
			e.printStackTrace();
        }

		return lista;
	}
	
}
