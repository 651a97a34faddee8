/*
 * Main tabbed screen of the driver app. It hosts seven tab activities, a left sliding menu and
 * four status LEDs (GPS, SAT, SRV, ES). Location callbacks and data-connection events are turned
 * into Messages and handled by handlers that set LED colours, and precise fixes are passed to
 * DataService. onCreate works out the licence and pin, starts the periodic alarm, and gives
 * DataService a handler that restarts that alarm. onResume registers the GPS and phone-state
 * listeners and gives DataService the LED handler; onPause removes them again, so LED updates
 * arrive only while the screen is in the foreground.
 */
package com.fenrolix.taxista.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenrolix.taxista.Utils.Connector;
import com.fenrolix.taxista.Utils.DownloadImageTask;
import com.fenrolix.taxista.Utils.GuardadoCredenciales;
import com.fenrolix.taxista.Utils.Log;
import com.fenrolix.taxista.Utils.RoundedImageView;
import com.fenrolix.taxista.Utils.ThemeUtils;
import com.fenrolix.taxista.Utils.ValoresEstaticos;
import com.fenrolix.taxista.alarma.AlarmaPeriodica;
import com.fenrolix.taxista.alarma.DataConnectionStateListener;
import com.fenrolix.taxista.alarma.DataService;
import com.fenrolix.taxista.views.LedView;
import com.fenrolix.taxistaTBM.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MainActivity extends TabActivity implements LocationListener {
	/**
	 * Built around handlerLeds, so data-connection state changes reach the LEDs through the same
	 * message path that DataService uses.
	 */
	private DataConnectionStateListener mConnectionListener;
	private LocationManager mLocationManager;
	private TelephonyManager mTelephonyManager;
	private TabHost mTabHost;
	private TextView txt_profile;
	private RoundedImageView user_image;

	private SlidingMenu menu;
	private Intent intentEspera;
	private Intent intentParadas;
	private Intent intentZonas;
	private Intent intentMensajes;
	private Intent intentProgramados;
	private Intent intentMapa;
	private Intent intentstatictis;

	/**
	 * Tab indices. They match the order of the addTab calls in onCreate, where the zonas tab
	 * (tab7) is added third, not seventh.
	 */
	public static final int TAB_ESPERA = 0;
	public static final int TAB_PARADAS = 1;
	public static final int TAB_ZONAS = 2;
	public static final int TAB_MENSAJES = 3;
	public static final int TAB_PROGRAMADOS = 4;
	public static final int TAB_MAPA = 5;
	public static final int TAB_STATICTIS = 6;
	/**
	 * LED identifiers carried in msg.obj of messages to handlerLeds; the LedView status travels in
	 * msg.what.
	 */
	public static final int LED_GPS = 0;
	public static final int LED_SAT = 1;
	public static final int LED_SRV = 2;
	public static final int LED_ES = 3;
	/**
	 * Message codes for handlerLocation, set in msg.what by the LocationListener callbacks below.
	 */
	public static final int LOCATION_CHANGED = 0;
	public static final int PROVIDER_DISABLED = 1;
	public static final int PROVIDER_ENABLED = 2;
	public static final int STATUS_CHANGED = 3;
	private AlarmaPeriodica mAlarma;
	private Context mContext;

	/**
	 * Theme preference read in onCreate. onResume compares it with the current preference to
	 * detect a theme change made on the Preferences screen. The default is 1.
	 */
	private int currentTheme;
	
	private LedView ledGPS, ledSAT, ledSRV, ledES;

	/**
	 * Senders must put a boxed Integer LED id in obj and a LedView status in what. Ids other than
	 * the four LED constants fall through to default and change nothing.
	 */
	private Handler handlerLeds = new Handler() {
		public void handleMessage(Message msg) {
			int led = (Integer) msg.obj;

			switch (led) {
			case LED_GPS:
				ledGPS.setStatus(msg.what);
				break;

			case LED_SAT:
				ledSAT.setStatus(msg.what);
				break;

			case LED_SRV:
				ledSRV.setStatus(msg.what);
				break;

			case LED_ES:
				ledES.setStatus(msg.what);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Location callbacks post here instead of touching views directly, so all LED changes for GPS
	 * and SAT happen in handleMessage.
	 */
	private Handler handlerLocation = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case LOCATION_CHANGED:
				
				Log.i("onLocationChanged");
				
				ledGPS.setStatus(LedView.VERDE);
				if (msg.obj instanceof Location) {
					
					Location loc = (Location) msg.obj;
					
					// Location.getAccuracy() is in metres, so a fix counts as precise only when
					// its radius is at or below MaxAccuracy. For example, 25 m against a limit of
					// 50 passes, and 60 does not. The GPS LED is set to VERDE either way, because any
					// fix proves the provider is delivering.
					if (loc.getAccuracy() <= ValoresEstaticos.MaxAccuracy) {
						// A precise fix is handed on, so the next report sends it.
						DataService.setLat(loc.getLatitude());
						DataService.setLon(loc.getLongitude());
						DataService.setPrec(loc.getAccuracy());
						ledSAT.setStatus(LedView.VERDE);
						Log.i("Led interface: VALID PRECISION");
					} else {
						// Too imprecise: SAT turns orange and the position held by DataService is
						// not overwritten.
						ledSAT.setStatus(LedView.NARANJA);
						Log.i("Pantalla_Espera. Not enough accuracy. Location not updated: " + loc.getAccuracy() + " > " + ValoresEstaticos.MaxAccuracy);
					}
				}
				
				
				break;
			// The GPS-off dialog is shown for whatever provider was disabled, but the LEDs change
			// only when that provider is GPS: GPS red and SAT grey, since no fix can come.
			case PROVIDER_DISABLED:
				Log.i("onProviderDisabled");
				avisoGPSDesactivado();
				if (msg.obj.toString().equals(LocationManager.GPS_PROVIDER)) {
					ledGPS.setStatus(LedView.ROJO);
					ledSAT.setStatus(LedView.GRIS);
				}
				break;
			// GPS on but no fix yet, so SAT waits in orange until a fix within MaxAccuracy turns
			// it green.
			case PROVIDER_ENABLED:
				Log.i("onProviderEnabled");
				if (msg.obj.toString().equals(LocationManager.GPS_PROVIDER)) {
					ledGPS.setStatus(LedView.VERDE);
					ledSAT.setStatus(LedView.NARANJA);
				}
				break;
			// The provider status arrives in arg1. OUT_OF_SERVICE gives red/grey and
			// TEMPORARILY_UNAVAILABLE gives orange/orange. AVAILABLE only greens GPS and leaves
			// SAT for the next fix to decide.
			case STATUS_CHANGED:
				Log.i("onStatusChanged");
				int status = msg.arg1;
				if (msg.obj.toString().equals(LocationManager.GPS_PROVIDER)) {
					switch (status) {
					case LocationProvider.OUT_OF_SERVICE:
						ledGPS.setStatus(LedView.ROJO);
						ledSAT.setStatus(LedView.GRIS);
						break;
					case LocationProvider.TEMPORARILY_UNAVAILABLE:
						ledGPS.setStatus(LedView.NARANJA);
						ledSAT.setStatus(LedView.NARANJA);
						break;
					case LocationProvider.AVAILABLE:
						ledGPS.setStatus(LedView.VERDE);
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * DataService is given this handler. Any message restarts the alarm with the current
	 * ValoresEstaticos.tiempo_res, so a changed request interval takes effect. The pending
	 * schedule is cancelled before the new one is set.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerUpdateRequestTime = new Handler() {
		public void handleMessage(Message msg) {
			if (mAlarma != null) {
				mAlarma.cancelAlarm();
				mAlarma.setAlarm(ValoresEstaticos.tiempo_res);
			}
		}
	};

	/**
	 * Back first closes an open sliding menu; only when the menu is hidden does it leave the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		if (menu.isMenuShowing())
			menu.toggle();
		else
			super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			menu.toggle();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			menu.toggle();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme number is stored before the theme is applied, so onResume can later tell
		// whether the preference changed.
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		currentTheme = preferences.getInt("key_theme", 1);
		ThemeUtils.onActivityCreateSetTheme(this);
		
		setContentView(R.layout.main);
		
		// Each Handler is created with no Looper argument, so it posts to the thread that built
		// this activity.
		mConnectionListener = new DataConnectionStateListener(handlerLeds);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mContext = this;
		
		ledGPS = (LedView) findViewById(R.id.l_gps);
		ledSRV = (LedView) findViewById(R.id.l_srv);
		ledSAT = (LedView) findViewById(R.id.l_sat);
		ledES = (LedView) findViewById(R.id.l_es);
		
		// Left menu, opened by dragging from the screen margin only, dimmed by 0.35 while sliding,
		// and attached around the content view.
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.sliding_menu);

		Typeface font = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

		// The preferences icon and the text label below do the same thing: close the menu, then
		// open Preferences.
		ImageButton btn_preferencias = (ImageButton) findViewById(R.id.btn_preferencias);
		btn_preferencias.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.toggle();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setClass(mContext, Preferences.class);
				startActivity(i);

			}
		});

		TextView txt_preferencias = (TextView) findViewById(R.id.txt_preferencias);
		txt_preferencias.setTypeface(font);
		txt_preferencias.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.toggle();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setClass(mContext, Preferences.class);
				startActivity(i);

			}
		});

		// The exit icon and the exit label show the same confirm dialog. Yes cancels the alarm,
		// hands handlerUpdateRequestTime to DataService and finishes the activity; No only
		// dismisses the dialog.
		ImageButton btn_exit = (ImageButton) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.toggle();
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
						.setTitle(R.string.title_warning)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.ask_exit)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (mAlarma != null) {
											mAlarma.cancelAlarm();
										}
										DataService
												.setHandlerUpdateRequestTime(handlerUpdateRequestTime);
										MainActivity.this.finish();
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
				builder.create().show();
			}
		});

		TextView txt_exit = (TextView) findViewById(R.id.txt_exit);
		txt_exit.setTypeface(font);
		txt_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.toggle();
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
						.setTitle(R.string.title_warning)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.ask_exit)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (mAlarma != null) {
											mAlarma.cancelAlarm();
										}
										DataService
												.setHandlerUpdateRequestTime(handlerUpdateRequestTime);
										MainActivity.this.finish();
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
				builder.create().show();
			}
		});

		// extras can be null, for example when the screen is started without a login intent; name
		// and avatar then stay null.
		Intent pIntent = getIntent();
		final Bundle extras = pIntent.getExtras();

		txt_profile = (TextView) findViewById(R.id.txt_profile);
		txt_profile.setText(extras == null ? null : extras.getString("nombre"));

		user_image = (RoundedImageView) findViewById(R.id.user_image);

		// A download starts only for a non-empty URL. The view is made visible at once while
		// DownloadImageTask runs; an exception while starting the task hides it. With no URL, the
		// layout's own visibility stays.
		String avatarURL = extras == null ? null : extras.getString("avatar");			
		if (avatarURL != null && avatarURL.isEmpty() == false) {
			try {
				new DownloadImageTask(user_image)
						.execute(avatarURL);
				user_image.setVisibility(View.VISIBLE);
			} catch (Exception err) {
				user_image.setVisibility(View.GONE);
			}
		}
		
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		TabHost.TabSpec tab1 = mTabHost.newTabSpec("tab_espera");
		TabHost.TabSpec tab2 = mTabHost.newTabSpec("tab_paradas");
		TabHost.TabSpec tab7 = mTabHost.newTabSpec("tab_zonas");
		TabHost.TabSpec tab3 = mTabHost.newTabSpec("tab_mensajes");
		TabHost.TabSpec tab4 = mTabHost.newTabSpec("tab_programados");
		TabHost.TabSpec tab5 = mTabHost.newTabSpec("tab_mapa");
		TabHost.TabSpec tab6 = mTabHost.newTabSpec("tab_statictis");

		// Each tab's intent copies every extra of the launching intent, so the child activities
		// get the same licencia, pin and nombre values. Indicators are icons with no label.
		intentEspera = new Intent().setClass(this, Pantalla_Espera.class);
		intentEspera.putExtras(pIntent);
		tab1.setIndicator(null, getResources().getDrawable(R.drawable.ic_exit_to_app_white_24dp));
		tab1.setContent(intentEspera);

		intentParadas = new Intent().setClass(this, ListaParadas.class);
		intentParadas.putExtras(pIntent);
		tab2.setIndicator(null, getResources().getDrawable(R.drawable.ic_local_parking_white_24dp));
		tab2.setContent(intentParadas);

		intentZonas = new Intent().setClass(this, ListaZonas.class);
		intentZonas.putExtras(pIntent);
		tab7.setIndicator(null, getResources().getDrawable(R.drawable.ic_filter_tilt_shift_white_24dp));
		tab7.setContent(intentZonas);

		intentMensajes = new Intent().setClass(this, ListaMensajes.class);
		intentMensajes.putExtras(pIntent);
		tab3.setIndicator(null, getResources().getDrawable(R.drawable.ic_local_post_office_white_24dp));
		tab3.setContent(intentMensajes);

		intentProgramados = new Intent().setClass(this, Servicios_Programados.class);
		intentProgramados.putExtras(pIntent);
		tab4.setIndicator(null, getResources().getDrawable(R.drawable.ic_query_builder_white_24dp));
		tab4.setContent(intentProgramados);

		intentMapa = new Intent().setClass(this, MapaFenrolix.class);
		intentMapa.putExtras(pIntent);
		tab5.setIndicator(null, getResources().getDrawable(R.drawable.ic_map_white_24dp));
		tab5.setContent(intentMapa);

		intentstatictis = new Intent().setClass(this, ListaEstadisticas.class);
		intentstatictis.putExtras(pIntent);
		tab6.setIndicator(null, getResources().getDrawable(R.drawable.ic_local_taxi_white_24dp));
		tab6.setContent(intentstatictis);

		// The add order fixes the tab indices used by the TAB_ constants: 0 espera, 1 paradas, 2
		// zonas, 3 mensajes, 4 programados, 5 mapa, 6 statictis.
		mTabHost.addTab(tab1);
		mTabHost.addTab(tab2);
		mTabHost.addTab(tab7);
		mTabHost.addTab(tab3);
		mTabHost.addTab(tab4);
		mTabHost.addTab(tab5);
		mTabHost.addTab(tab6);

		// Runs after all tabs are added, so every tab indicator gets the same background colour.
		for (int i=0;i<mTabHost.getTabWidget().getChildCount();i++) {
			mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#3838a7"));
		}
		
		
		Button btnMenu = (Button) findViewById(R.id.activity_main_content_button_menu);
		BitmapDrawable btnMenuBackground = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_menu);
		btnMenuBackground.setGravity(Gravity.CENTER);
		btnMenu.setBackgroundDrawable(btnMenuBackground);
		btnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.showMenu();
			}
		});

		// Credentials come from the first of these that is present: intent extras, then the saved
		// credentials, then the static ValoresEstaticos values. If none is present, CVersion is
		// started and this screen finishes.
		String licencia = "";
		String pin = "";
		if (extras == null) {
			GuardadoCredenciales gc = new GuardadoCredenciales(getApplicationContext());
			if (gc.hayDatosGuardados()) {
				// getDatos gives the licence at index 0 and the pin at index 1. A null result
				// leaves both as empty strings.
				String[] datos = gc.getDatos();
				if (datos != null) {
					licencia = datos[0];
					pin = datos[1];
				}
			} else {
				if (ValoresEstaticos.licencia != null && ValoresEstaticos.pin != null) {
					licencia = ValoresEstaticos.licencia;
					pin = ValoresEstaticos.pin;
				} else {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setClass(this, CVersion.class);
					startActivity(i);
					// finish() does not return from onCreate, so the alarm below is still created,
					// with empty licencia and pin.
					finish();
				}
			}
		} else {
			licencia = extras.getString("licencia");
			pin = extras.getString("pin");
		}

		// The alarm is started once here with the resolved credentials. From then on it is
		// rescheduled only through handlerUpdateRequestTime, and it is cancelled on exit or in
		// onDestroy.
		mAlarma = new AlarmaPeriodica(this, licencia, pin);
		mAlarma.setAlarm(ValoresEstaticos.tiempo_res);

		DataService.setHandlerUpdateRequestTime(handlerUpdateRequestTime);
		
        // The screen opens on the waiting tab.
        mTabHost.setCurrentTab(TAB_ESPERA);
	}

	/**
	 * If the theme preference changed since onCreate, ThemeUtils.changeToTheme receives the
	 * original extras so the new screen keeps the same credentials. The listener registration
	 * below runs either way.
	 */
	protected void onResume() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if(currentTheme != preferences.getInt("key_theme", 1)){
			Bundle extras = getIntent().getExtras(); 
			ThemeUtils.changeToTheme(this, preferences.getInt("key_theme", 1), extras);	
		}
		mTelephonyManager.listen(mConnectionListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		// GPS updates at most every 500 ms with no minimum distance, so every fix reaches
		// onLocationChanged.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				500, 0, this);
		// The LED handler is registered before initLeds resets the LEDs. DataService updates and
		// the initial state then target the same views.
		DataService.setHandlerLeds(handlerLeds);
		initLeds();
		super.onResume();
	}

	/**
	 * Undoes each registration made in onResume. With a null handler, DataService has no LED
	 * handler while the screen is paused.
	 */
	protected void onPause() {
		mTelephonyManager.listen(mConnectionListener, PhoneStateListener.LISTEN_NONE);
		mLocationManager.removeUpdates(this);
		DataService.setHandlerLeds(null);
		super.onPause();
	}

	protected void onDestroy() {
		if (mAlarma != null) {
			mAlarma.cancelAlarm();
		}
		// The handler is dropped unless a newer main screen (a theme change) has registered its own.
		if (DataService.getHandlerUpdateRequestTime() == handlerUpdateRequestTime)
			DataService.setHandlerUpdateRequestTime(null);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		Message msg = new Message();
		msg.what = LOCATION_CHANGED;
		msg.obj = location;
		handlerLocation.sendMessage(msg);
	}

	@Override
	public void onProviderDisabled(String provider) {
		Message msg = new Message();
		msg.what = PROVIDER_DISABLED;
		msg.obj = provider;
		handlerLocation.sendMessage(msg);
	}

	@Override
	public void onProviderEnabled(String provider) {
		Message msg = new Message();
		msg.what = PROVIDER_ENABLED;
		msg.obj = provider;
		handlerLocation.sendMessage(msg);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Message msg = new Message();
		msg.what = STATUS_CHANGED;
		msg.arg1 = status;
		msg.obj = provider;
		handlerLocation.sendMessage(msg);
	}

	/**
	 * GPS updates stay off until the next onResume requests them again.
	 */
	private void detenerBusquedaGPS() {
		mLocationManager.removeUpdates(this);
	}

	/**
	 * Yes opens the system location settings; No stops GPS updates for the rest of this foreground
	 * period.
	 */
	private void avisoGPSDesactivado() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle(R.string.ask_gps)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.ask_gps_act)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								detenerBusquedaGPS();
							}
						});
		builder.create().show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets the LEDs to a known state each time the screen resumes. SRV follows
	 * Connector.isConnected. GPS follows whether the GPS provider is enabled, not whether a fix
	 * exists.
	 */
	private void initLeds() {
		
		Log.i("Init leds");
		
		// ES and SAT start in fixed states. SAT moves to VERDE only once a fix arrives within
		// MaxAccuracy.
		ledES.setStatus(LedView.GRIS);
		ledSAT.setStatus(LedView.NARANJA);		
		if (Connector.isConnected(this)) {
			ledSRV.setStatus(LedView.VERDE);
			Log.i("initLeds pone led SRV verde");
		} else {
			ledSRV.setStatus(LedView.ROJO);
			Log.i("initLeds pone led SRV rojo");
		}
		
		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			ledGPS.setStatus(LedView.VERDE);
			Log.i("initLeds pone led GPS verde");
		} else {
			ledGPS.setStatus(LedView.ROJO);
			Log.i("initLeds pone led GPS rojo");
		}
	}	
}
