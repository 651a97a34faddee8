/*
 * Shows the services of one year and month as a list that grows a page at a time from
 * "/servicios/list". onResume and the filter button reset the paging fields, swap in a new list
 * and run loadMoreListView, and later pages start when load() approves a scroll. loadMoreListView
 * raises page, reads both spinners and starts a ThreadConexion, all on the UI thread. Its reply
 * reaches handlerConexion only while estadisticas is still the same list, and handlerConexion then
 * appends the rows, stores the totals, rebuilds the adapter and clears loading.
 */
package com.fenrolix.taxista.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.Utils.XMLParser;
import com.fenrolix.taxista.Utils.XmlBuilder;
import com.fenrolix.taxista.adapters.ListaEstadisticasAdapter;
import com.fenrolix.taxista.items.Estadisticas;
import com.fenrolix.taxista.threads.ThreadConexion;
import com.fenrolix.taxistaTBM.R;
import com.gc.materialdesign.views.ButtonRectangle;

import java.util.ArrayList;
import java.util.Calendar;

public class ListaEstadisticas extends Activity {
	
	/**
	 * Holds the rows of all pages loaded for the current filter; it is replaced rather than
	 * cleared, so a reply can be matched by identity to the list it was requested for.
	 */
	private ArrayList<Estadisticas> estadisticas;
	private ListView lv;
	private Context mContext;
	private Bundle extras;
	private Bundle extras2;
	private ProgressDialog pDialog;
	private String login;
	private String pass;
	private XMLParser _xmlp;
	private TextView TextVinfo;
	private ListaEstadisticasAdapter adapter;
	private SharedPreferences mSharedPreferences;
	
	//variables para la paginación
	private Spinner yearspin, monthspin;
	private ButtonRectangle btnFiltrar;
	protected boolean loading = false;	
	/**
	 * page is the last page requested, kept as text; totalPages and totalServicios come from each
	 * reply. These starting values are overwritten by onResume, which runs before the list can
	 * scroll.
	 */
	private String year = "", month = "", page = "0", totalPages = "22", totalServicios ="0";
	protected final static int PAGESIZE = 10;
	protected TextView textViewDisplaying;
	protected View footerView;
	private TextView tv_num_servicios;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		ThemeUtils.onActivityCreateSetTheme(this);
	    setContentView(R.layout.pantalla_estadisticas);
	    
	    lv = (ListView) findViewById(R.id.lista);
	    tv_num_servicios = (TextView) findViewById(R.id.ep_num_servicios);
	    estadisticas = new ArrayList<Estadisticas>();
	    
	    // The launching intent must carry "licencia" and "pin"; with no extras at all, getExtras
	    // returns null and these lines throw.
	    extras = this.getIntent().getExtras();
		login = extras.getString("licencia");
		pass = extras.getString("pin");
		
	    ArrayList<String> years = new ArrayList<String>();	    
	    int thisYear = Calendar.getInstance().get(Calendar.YEAR);

	    // Nine years ending at the current one, so index 8 below selects this year.
	    for(int i = (thisYear - 8); i <= thisYear; i++){
	        years.add(Integer.toString(i));
	    }

	    ArrayAdapter<String> adapterYears = new ArrayAdapter<String>(this, R.layout.spinner_row, years);          
	    yearspin = (Spinner) findViewById(R.id.yearspin);
	    yearspin.setAdapter(adapterYears);	    
	    yearspin.setSelection(8);
	    
	    monthspin = (Spinner) findViewById(R.id.monthspin);
	    // Calendar.MONTH counts January as 0, so spinner position 0 is taken as January, and
	    // doInBackground adds 1 to send a month from 1 to 12.
	    monthspin.setSelection(Calendar.getInstance().get(Calendar.MONTH));
		
		_xmlp = new XMLParser();
		mContext = this;
		
		btnFiltrar = (ButtonRectangle)findViewById(R.id.lv_Boton_Filtrar);
		btnFiltrar.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
            	// page "0" with totalPages "1" lets the first request pass load's rule; the reply
            	// then sets the real page count.
            	page = "0";
            	totalServicios = "0";
            	totalPages = "1";
                estadisticas = new ArrayList<Estadisticas>();
    			new loadMoreListView().execute();
            }
		});
		
		

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				// The row is taken from the adapter, which keeps the rows shown even after a
				// filter or resume has emptied estadisticas.
				Estadisticas estadistica = (Estadisticas)parent.getItemAtPosition(position);
			    Intent i = new Intent(Intent.ACTION_VIEW);
			  	i.setClass(getApplicationContext(), P_Estadistica.class); 
			   
			  	extras = new Bundle();			   
			   	extras.putString("servicio_id", estadistica.servicio_id);
			   	extras.putString("fecha", estadistica.fecha);
			   	extras.putString("hora", estadistica.hora);
			   	extras.putString("comienzo", estadistica.comienzo);
			   	extras.putString("nombre", estadistica.nombre);
			   	extras.putString("telefono", estadistica.telefono);
			   	extras.putString("calle", estadistica.calle);
			   	extras.putString("numero", estadistica.numero);
			   	extras.putString("piso", estadistica.piso);
			   	extras.putString("latitud", estadistica.latitud);
			   	extras.putString("longitud", estadistica.longitud);			   	
			   	extras.putString("extra", estadistica.extra);
			   	extras.putString("estado", estadistica.estado);	
			   	extras.putString("nombre_estado", estadistica.nombre_estado);	
			   	extras.putString("total_cantidad", estadistica.total_cantidad);
			   	
			   	// An empty rating leaves the "valoracion" key out of the bundle; any other text
			   	// must parse as a float or parseFloat throws NumberFormatException.
			   	if(!estadistica.valoracion.isEmpty()){
			   		extras.putFloat("valoracion", Float.parseFloat(estadistica.valoracion));	
			   	}
			   	extras.putString("nombre_agrupacion", estadistica.nombre_agrupacion);	
			   	extras.putString("login", login);
				extras.putString("pass", pass);
			   	i.putExtras(extras);
			   	startActivity(i);
			}
		});

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
		    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		    }
	
		    public void onScroll(final AbsListView view, final int firstVisibleItem,
		            final int visibleItemCount, final int totalItemCount) {
		        if (load(firstVisibleItem, visibleItemCount, totalItemCount)) {
		            new loadMoreListView().execute();
		        }
		    }
		});
	}

	// Indica si hay que pedir la siguiente página: última fila visible, quedan páginas y no se está cargando
	protected boolean load(final int firstVisibleItem, final int visibleItemCount, final int totalItemCount){
		boolean ultimaFila = false, llegadoFinal = false;
		// The sum equals the count only when the last adapter row is on screen, e.g. first 5 plus
		// 5 visible of 10; that row's view must also end within the list's height, so a half-shown
		// last row does not trigger a load.
		if (((firstVisibleItem + visibleItemCount) == totalItemCount)
                && (lv.getChildAt(visibleItemCount - 1) != null)
                && (lv.getChildAt(visibleItemCount - 1).getBottom() <= lv.getHeight())) {
			ultimaFila = true;
		}
		// Both values are parsed on each call; with page "2" and totalPages "3" a further page
		// exists, and non-numeric text in either throws NumberFormatException.
		if (Integer.parseInt(page) < Integer.parseInt(totalPages)){
			llegadoFinal = true;
		}
		return llegadoFinal && ultimaFila && !loading;
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	/*HANDLER DE CONEXION*/
	private Handler handlerConexion = new Handler(){
		public void handleMessage(Message msg) {		
			// Cleared on success and on failure alike, so a later scroll can send another request.
			loading = false;
			switch(msg.what){
				case 0:
					
					ArrayList<Estadisticas> aux = _xmlp.parseaListadoServicios(msg.obj.toString());
					totalPages = _xmlp.parseaPaginasServicios(msg.obj.toString());
					totalServicios = _xmlp.parseaNumServicios(msg.obj.toString());
					
					// Zero means this is the first page of the current list, and then the list is
					// left at its top.
					int itemsAtArrayWas = estadisticas.size();

					estadisticas.addAll(aux);
					
					tv_num_servicios.setText(totalServicios);
					
					// Read before setAdapter, since setting a new adapter shows the list from its
					// first row.
					int currentPosition = lv.getFirstVisiblePosition();
					adapter =new ListaEstadisticasAdapter(mContext, estadisticas);
					lv.setAdapter(adapter);		
										
					if(itemsAtArrayWas != 0){
						// The list reopens at the row where the user was.
						lv.setSelectionFromTop(currentPosition, 0);
					}
					
				break;
				
				default:
					Toast.makeText(mContext, "No se cargaron servicios", Toast.LENGTH_LONG).show();
				break;

			}
		}
	};
	
	@Override
    protected void onResume()
    {
		// onResume also runs on return from P_Estadistica, so the list is reloaded from page 1
		// each time the screen comes back.
		page = "0";
    	totalServicios = "0";
    	totalPages = "1";
        estadisticas = new ArrayList<Estadisticas>();
		new loadMoreListView().execute();
        super.onResume();        
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
	            && event.getRepeatCount() == 0) {
	 
	        // A first press of back sends the task to the background instead of finishing the
	        // activity and reports the key as handled; repeats and other keys get the default
	        // handling.
	        this.moveTaskToBack(true);
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	    return true;
	}


	private class loadMoreListView extends AsyncTask<Void,Void,Void>{
	    @Override
	    protected void onPreExecute() {
	    	if (pDialog != null)
	    		pDialog.dismiss();
	    	pDialog = new ProgressDialog(ListaEstadisticas.this); 
	        pDialog.setMessage("Por favor espere..");  
	        pDialog.setIndeterminate(true);  
	        pDialog.setCancelable(false);
	        pDialog.show();	
	    }

	    @Override
	    protected Void doInBackground(Void... params) {
	        // All the work is posted to the UI thread because it reads the spinners and changes
	        // fields that handlerConexion also uses; the request itself is left to the
	        // ThreadConexion started here.
	        ListaEstadisticas.this.runOnUiThread(new Runnable() {
	            public void run() {
	            	loading = true;
	            	page = Integer.toString(Integer.parseInt(page) + 1);
					year = (String) yearspin.getSelectedItem();
					month = Integer.toString(monthspin.getSelectedItemPosition()+1);
					String datos = XmlBuilder.xmlInformeEstadisticas(login, pass, year, month, page);	        
					// A reply for a list that a filter or resume has since replaced is dropped.
					final ArrayList<Estadisticas> lista = estadisticas;
					// This Handler is created inside runOnUiThread, so it is bound to the main
					// looper and handlerConexion runs on the UI thread.
					ThreadConexion mThreadConexion = new ThreadConexion(mContext, new Handler() {
						public void handleMessage(Message msg) {
							if (lista == estadisticas)
								handlerConexion.handleMessage(msg);
						}
					}, datos, "/servicios/list", false);
					mThreadConexion.start();  
	            }
	        });
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	    	// The dialog is dismissed when the thread has been started; loading is cleared when
	    	// the reply arrives, so scrolling queues no other page before the previous one lands.
	    	pDialog.dismiss();
	    }
	}

}
