/*
 * Turns an XML reply held in a string into a status code, a refresh interval, a frame, a list of
 * quadrants and a list of taxis. parse is the entry point: it walks the document with one pull
 * parser and, on a cuadrante or taxi start tag, hands that same parser to parseaCuadrante or
 * parseataxis, which advance it to the element's closing tag; parseaCuadrante in turn uses
 * parseaPunto for each corner. Results are kept in fields and read through the getters after parse
 * returns. The lists are created once and only appended to, so reusing one instance across replies
 * keeps earlier entries.
 */
package com.fenrolix.taxista.maps;

import android.util.Log;

import com.fenrolix.taxista.activities.MapaFenrolix;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParserMapa {

	/**
	 * Stays null until a latitud_marco_inicio tag is seen, and keeps the previous reply's frame if
	 * a later reply lacks that tag.
	 */
	private Marco marco;
	private ArrayList<Cuadrante> cuadrantes;
	private ArrayList<Punto> taxis;
	XmlPullParserFactory factory;
    XmlPullParser xpp;
	
	public XMLParserMapa() {
		cuadrantes = new ArrayList<Cuadrante>();
		taxis = new ArrayList<Punto>();
		// If creating the factory or parser throws, xpp stays null and every later parse call ends
		// in its catch block with -1.
		try {			
	        factory = XmlPullParserFactory.newInstance();            
            factory.setNamespaceAware(true);
            
            xpp = factory.newPullParser();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
		
	public ArrayList<Cuadrante> getCuadrantes() {
		return cuadrantes;
	}

	public Marco getMarco() {
		return marco;
	}

	public ArrayList<Punto> getPuntos() {
		return taxis;
	}

	/**
	 * Reads forward from just inside a point element until the end tag named etiqueta, storing
	 * latitud text in slot 0 and longitud text in slot 1; a missing or unparsable coordinate
	 * leaves 0.0. Errors are logged and the partly filled array is returned; on a normal return
	 * the parser sits on that end tag.
	 */
	private float[] parseaPunto(XmlPullParser xpp, String etiqueta) {
		float[] punto = new float[2];
		try {
			int eventType = xpp.next();
			while (!(eventType == XmlPullParser.END_TAG && 
					xpp.getName().equals(etiqueta))) {
				if (eventType == XmlPullParser.START_TAG && 
						xpp.getName().equals("latitud")) {
					eventType = xpp.next();
					// Skips every event other than text, end tag or end of document, start tags
					// included, so an empty element yields no value and the first text found, even
					// inside a child element, is the one taken.
					while (eventType != XmlPullParser.TEXT &&
							eventType != XmlPullParser.END_TAG &&
							eventType != XmlPullParser.END_DOCUMENT) 
					{
						eventType = xpp.next();
					}
					if (eventType == XmlPullParser.TEXT) {
						punto[0] = Float.parseFloat(xpp.getText());
					}
					
				} else if (eventType == XmlPullParser.START_TAG && 
						xpp.getName().equals("longitud")) {
					eventType = xpp.next();
					while (eventType != XmlPullParser.TEXT &&
							eventType != XmlPullParser.END_TAG &&
							eventType != XmlPullParser.END_DOCUMENT) 
					{
						eventType = xpp.next();
					}
					if (eventType == XmlPullParser.TEXT) {
						punto[1] = Float.parseFloat(xpp.getText());
					}				
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return punto;
	}
	
	/**
	 * Fills a Cuadrante from the children of one cuadrante element up to its end tag: punto_inicio
	 * and punto_fin corners go through parseaPunto, densidad is read as an int. Errors are logged
	 * here and not rethrown, so parse still receives and stores a partly filled object.
	 */
	private Cuadrante parseaCuadrante(XmlPullParser xpp) {
		Cuadrante cuad = new Cuadrante();
		try {
			int eventType = xpp.next();
			while (!(eventType == XmlPullParser.END_TAG && 
					xpp.getName().equals("cuadrante"))) {
				if (eventType == XmlPullParser.START_TAG && 
						xpp.getName().equals("punto_inicio")) {
					eventType = xpp.next();
					while (eventType != XmlPullParser.TEXT &&
							eventType != XmlPullParser.END_TAG &&
							eventType != XmlPullParser.END_DOCUMENT) 
					{
						eventType = xpp.next();
					}
					// The corner is only read when a text event, normally the whitespace after the
					// opening tag, comes before any end tag; if the skip loop already passed the
					// latitud start tag, parseaPunto starts after it and that coordinate stays 0.
					if (eventType == XmlPullParser.TEXT) {
						float[] punto = parseaPunto(xpp, "punto_inicio");
						cuad.setLatitudInicio(punto[0]);
						cuad.setLongitudInicio(punto[1]);
					}
					
				} else if (eventType == XmlPullParser.START_TAG && 
						xpp.getName().equals("punto_fin")) {
					eventType = xpp.next();
					while (eventType != XmlPullParser.TEXT &&
							eventType != XmlPullParser.END_TAG &&
							eventType != XmlPullParser.END_DOCUMENT) 
					{
						eventType = xpp.next();
					}
					if (eventType == XmlPullParser.TEXT) {
						float[] punto = parseaPunto(xpp, "punto_fin");
						cuad.setLatitudFinal(punto[0]);
						cuad.setLongitudFinal(punto[1]);
					}				
				} else if (eventType == XmlPullParser.START_TAG && 
						xpp.getName().equals("densidad")) {
					eventType = xpp.next();
					while (eventType != XmlPullParser.TEXT &&
							eventType != XmlPullParser.END_TAG &&
							eventType != XmlPullParser.END_DOCUMENT) 
					{
						eventType = xpp.next();
					}
					if (eventType == XmlPullParser.TEXT) {
						cuad.setDensidad(Integer.parseInt(xpp.getText()));
					}
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return cuad;
	}
	
	
	/**
	 * Builds a Punto from one taxi element's children up to its closing taxi tag: licencia and
	 * telefono as text, latitud and longitud as floats, and libre and servicio through
	 * Boolean.parseBoolean, which gives true only for "true" in any letter case. Failures are
	 * logged and the taxi set so far is returned.
	 */
	private Punto parseataxis(XmlPullParser xpp) {
		Punto taxi = new Punto();
		
		try {
			int eventType = xpp.next();
			while (!(eventType == XmlPullParser.END_TAG && 
					xpp.getName().equals("taxi"))) {
				if (eventType == XmlPullParser.START_TAG && 
						xpp.getName().equals("licencia")) {
					eventType = xpp.next();
					while (eventType != XmlPullParser.TEXT &&
							eventType != XmlPullParser.END_TAG &&
							eventType != XmlPullParser.END_DOCUMENT) 
					{
						eventType = xpp.next();
					}
					if (eventType == XmlPullParser.TEXT) {
						taxi.setlicencia(xpp.getText());
					}
					
				} else if (eventType == XmlPullParser.START_TAG && 
						xpp.getName().equals("telefono")) {
					eventType = xpp.next();
					while (eventType != XmlPullParser.TEXT &&
							eventType != XmlPullParser.END_TAG &&
							eventType != XmlPullParser.END_DOCUMENT) 
					{
						eventType = xpp.next();
					}
					if (eventType == XmlPullParser.TEXT) {
						taxi.settelefono(xpp.getText());
					}		
				} else if (eventType == XmlPullParser.START_TAG && 
						xpp.getName().equals("libre")) {
					eventType = xpp.next();
					while (eventType != XmlPullParser.TEXT &&
							eventType != XmlPullParser.END_TAG &&
							eventType != XmlPullParser.END_DOCUMENT) 
					{
						eventType = xpp.next();
					}
					if (eventType == XmlPullParser.TEXT) {
						taxi.setlibre(Boolean.parseBoolean(xpp.getText()));
					}		
				} else if (eventType == XmlPullParser.START_TAG && 
						xpp.getName().equals("latitud")) {
					eventType = xpp.next();
					while (eventType != XmlPullParser.TEXT &&
							eventType != XmlPullParser.END_TAG &&
							eventType != XmlPullParser.END_DOCUMENT) 
					{
						eventType = xpp.next();
					}
					if (eventType == XmlPullParser.TEXT) {
						taxi.setlatitud(Float.parseFloat(xpp.getText()));
					}
				} else if (eventType == XmlPullParser.START_TAG && 
						xpp.getName().equals("longitud")) {
					eventType = xpp.next();
					while (eventType != XmlPullParser.TEXT &&
							eventType != XmlPullParser.END_TAG &&
							eventType != XmlPullParser.END_DOCUMENT) 
					{
						eventType = xpp.next();
					}
					if (eventType == XmlPullParser.TEXT) {
						taxi.setlongitud(Float.parseFloat(xpp.getText()));
					}	
				}  else if (eventType == XmlPullParser.START_TAG && 
						xpp.getName().equals("servicio")) {
					eventType = xpp.next();
					while (eventType != XmlPullParser.TEXT &&
							eventType != XmlPullParser.END_TAG &&
							eventType != XmlPullParser.END_DOCUMENT) 
					{
						eventType = xpp.next();
					}
					if (eventType == XmlPullParser.TEXT) {
						taxi.setservicio(Boolean.parseBoolean(xpp.getText()));
					}	
				}	
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return taxi;
	}
	
	
	
		
	// metodo que parsea el xml
	public int parse(String xml) {	
		// Returns the integer from the last codigo element read, or -1 when the input is null,
		// empty, the literal "500", has no codigo element, or parsing fails.
		int cod = -1;
		if (xml != null)
			if (!xml.equals("500") && !xml.equals("")) {				
				try {				 
					// Text before the first "<?xml" is dropped: for "ok<?xml ..." indexOf gives 2
					// and parsing starts at the declaration.
					if (!xml.startsWith("<?xml")) {
						int pos = xml.indexOf("<?xml");
						Log.i("HelloMaps", "XML en parse__en if!!!" + xml);
                    try {
                    	// With no "<?xml" at all, indexOf returns -1 and substring(-1) throws, so
                    	// the method logs and returns -1 before parsing anything.
                    	xml = xml.substring(pos);
					} catch (Exception e) {				
						Log.i("HelloMaps", "Error parseando\n" + e.getMessage());
						return cod;
					}
					
					}
					
					// setInput resets the shared parser onto the new reply, which lets one
					// instance read several replies in turn.
					xpp.setInput(new StringReader(xml));
			        int eventType = xpp.getEventType();
			        // Each branch leaves the parser on the text or end tag where its skip loop
			        // stopped, and the next() at the bottom moves on; tags not listed are passed
			        // over.
			        while (eventType != XmlPullParser.END_DOCUMENT) {
			        	if (eventType == XmlPullParser.START_TAG && 
			        			xpp.getName().equals("codigo")) {
			        			eventType = xpp.next();
			        			while (eventType != XmlPullParser.TEXT &&
										eventType != XmlPullParser.END_TAG &&
										eventType != XmlPullParser.END_DOCUMENT) 
								{
			        				eventType = xpp.next();
								}
			        			if (eventType == XmlPullParser.TEXT) {				        			
			        				cod = Integer.parseInt(xpp.getText());
			        			}
			        	}  else if (eventType == XmlPullParser.START_TAG && 
			        			xpp.getName().equals("tiempo_refresco")) {
			        			eventType = xpp.next();
			        			while (eventType != XmlPullParser.TEXT &&
										eventType != XmlPullParser.END_TAG &&
										eventType != XmlPullParser.END_DOCUMENT) 
								{
			        				eventType = xpp.next();
								}
			        			if (eventType == XmlPullParser.TEXT) {				        			
			        				// Writes a static field of MapaFenrolix as a side effect of
			        				// parsing.
			        				MapaFenrolix.tiempo_refresco = Integer.parseInt(xpp.getText());
			        			}
			        	}  else if (eventType == XmlPullParser.START_TAG && 
			        			xpp.getName().equals("latitud_marco_inicio")) {
			        		// marco is only created here, so the other three frame tags must
			        		// follow latitud_marco_inicio; if one comes first on a fresh instance,
			        		// the NullPointerException is caught below and parse returns -1. A
			        		// repeated latitud_marco_inicio starts a new Marco.
			        		marco = new Marco();
			        			eventType = xpp.next();
			        			while (eventType != XmlPullParser.TEXT &&
										eventType != XmlPullParser.END_TAG &&
										eventType != XmlPullParser.END_DOCUMENT) 
								{
			        				eventType = xpp.next();
								}
			        			if (eventType == XmlPullParser.TEXT) {			        			
			        				marco.setlatitud_marco_inicio(Float.parseFloat(xpp.getText()));
			        			}
			        	}  else if (eventType == XmlPullParser.START_TAG && 
			        			xpp.getName().equals("longitud_marco_inicio")) {
			        			
			        			eventType = xpp.next();
			        			while (eventType != XmlPullParser.TEXT &&
										eventType != XmlPullParser.END_TAG &&
										eventType != XmlPullParser.END_DOCUMENT) 
								{
			        				eventType = xpp.next();
								}
			        			if (eventType == XmlPullParser.TEXT) {			        	
			        				marco.setlongitud_marco_Inicio(Float.parseFloat(xpp.getText()));	
			        			}
			        			
			        	}  else if (eventType == XmlPullParser.START_TAG && 
			        			xpp.getName().equals("latitud_marco_fin")) {
			        			eventType = xpp.next();
			        			while (eventType != XmlPullParser.TEXT &&
										eventType != XmlPullParser.END_TAG &&
										eventType != XmlPullParser.END_DOCUMENT) 
								{
			        				eventType = xpp.next();
								}
			        			if (eventType == XmlPullParser.TEXT) {	
			        				marco.setlatitud_marco_fin(Float.parseFloat(xpp.getText()));
			        			}
			        	}  else if (eventType == XmlPullParser.START_TAG && 
			        			xpp.getName().equals("longitud_marco_fin")) {
			        		eventType = xpp.next();
		        			while (eventType != XmlPullParser.TEXT &&
									eventType != XmlPullParser.END_TAG &&
									eventType != XmlPullParser.END_DOCUMENT) 
							{
		        				eventType = xpp.next();
							}
		        			if (eventType == XmlPullParser.TEXT) {
		        				marco.setlongitud_marco_fin(Float.parseFloat(xpp.getText()));
		        			}		        			
			        	} else if (eventType == XmlPullParser.START_TAG && 
			        			xpp.getName().equals("cuadrante")) {
			    			eventType = xpp.next();
		        			while (eventType != XmlPullParser.TEXT &&
									eventType != XmlPullParser.END_TAG &&
									eventType != XmlPullParser.END_DOCUMENT) 
							{
		        				eventType = xpp.next();
							}
		        			// parseaCuadrante is only called once a text event is found before any
		        			// end tag, so an empty cuadrante adds nothing; when called it runs to
		        			// the closing tag and its result is added even if reading inside it
		        			// failed.
		        			if (eventType == XmlPullParser.TEXT) {
		        				Cuadrante cuad = parseaCuadrante(xpp); 
		        				cuadrantes.add(cuad);
		        			}		        			
			        	} else if (eventType == XmlPullParser.START_TAG && 
			        			xpp.getName().equals("taxi")) {
			    			eventType = xpp.next();
		        			while (eventType != XmlPullParser.TEXT &&
									eventType != XmlPullParser.END_TAG &&
									eventType != XmlPullParser.END_DOCUMENT) 
							{
		        				eventType = xpp.next();
							}
		        			// Same rule as for cuadrante: an empty taxi element adds nothing, and
		        			// a taxi whose fields failed to parse is still added.
		        			if (eventType == XmlPullParser.TEXT) {
		        				Punto taxi = parseataxis(xpp);
		        				taxis.add(taxi);
		        			}		        			
			        	} 
			        	// After a cuadrante or taxi branch, the parser normally sits on that
			        	// element's end tag, which this call steps past.
			        	eventType = xpp.next();
			        }
				}
				catch(Exception e) {
					// Catches pull-parser errors, NumberFormatException from codigo,
					// tiempo_refresco and frame values, and the NullPointerException of a null
					// parser or missing marco; errors inside cuadrante and taxi elements are
					// handled by their own methods and never reach here.
					e.printStackTrace();					
					// A reply that fails partway is rejected, not shown half read.
					cod = -1;
				}
			}
		return cod;	
	}
}
