/*
 * Displays a tab screen of ten video buttons and the entry point to the Retos screen. At creation
 * it picks a German or default layout from the device language, then dims every button whose tag
 * matches a Video in the JSON array stored under "arrayOfVideos" in the "settings" preferences.
 * Releasing a video button shows a three-second loading dialog and starts V_VideoPresentacion with
 * a shared Bundle; the Retos toggle starts V_RetosAcceso. Both use request code 1, so an OK result
 * closes this screen too, while any other result redoes the dimming. The back key records that the
 * app is closed and may schedule a notification five days ahead.
 */
package net.oblaria.android.norwayexpert.videosretos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;

import java.util.Locale;

import net.oblaria.android.norwayexpert.Notificacion;
import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;
import net.oblaria.android.norwayexpert.utils.task.dto.Video;

public class VIDEOS_RETOS extends Tabs {
	TextView txtVideos;
	TextView txtRetos;
	/**
	 * Opened on the same "settings" file as every other preferences read in this class; the editor
	 * is used only in onKeyDown.
	 */
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	/**
	 * Set in onCreate; setOneTimeAlarm needs onCreate to have run first.
	 */
	AlarmManager am;
	int[] videoId;
	/**
	 * Holds the dialog that loading() shows, or null once stopLoading() has dismissed it.
	 */
	ProgressDialog alertLoading = null;

	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call stays ahead of the
		// layout choice below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

		// Cojemos el idioma del movil y depende del idioma sacaremos una vista u otra
		if (Locale.getDefault().getLanguage().equals("de"))
			setContentView(R.layout.videos_retosde);
		else
			setContentView(R.layout.videos_retos);

		super.selectedTab();

		settings = getSharedPreferences("settings", MODE_PRIVATE);
		editor = settings.edit();
		am = (AlarmManager) getSystemService(ALARM_SERVICE);

		final ToggleButton btnTopBarVideos = (ToggleButton) findViewById(R.id.BtnTopBarVideos);
		final ToggleButton btnTopBarRetos = (ToggleButton) findViewById(R.id.BtnTopBarRetos);
		final ImageButton btnInfPract = (ImageButton) findViewById(R.id.BtnVideoInfPractica);
		final ImageButton btnOslo = (ImageButton) findViewById(R.id.BtnVideoOslo);
		final ImageButton btnFNStavanger = (ImageButton) findViewById(R.id.BtnVideoFNStavanger);
		final ImageButton btnFNBergen = (ImageButton) findViewById(R.id.BtnVideoFNBergen);
		final ImageButton btnFNAlesund = (ImageButton) findViewById(R.id.BtnVideoFNAlesund);
		final ImageButton btnIslas = (ImageButton) findViewById(R.id.BtnVideoIslas);
		final ImageButton btnTromso = (ImageButton) findViewById(R.id.BtnVideoTromso);
		final ImageButton btnLaponia = (ImageButton) findViewById(R.id.BtnVideoLaponiaNoruega);
		final ImageButton btnActVerano = (ImageButton) findViewById(R.id.BtnVideoActVerano);
		final ImageButton btnActInvierno = (ImageButton) findViewById(R.id.BtnVideoActInvierno);

		// btn top bar
		btnTopBarVideos.setChecked(true);
		// This screen is the Videos tab, so its toggle starts checked and disabled; a disabled
		// view gets no clicks, so its listener only matters after something enables it again.
		btnTopBarVideos.setEnabled(false);


		// This local shadows the field but opens the same file, so both give the same values.
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		// Null when nothing has been stored yet; then no button is dimmed.
		String arrayOfVideos = settings.getString("arrayOfVideos", null);
		if (arrayOfVideos != null) {
			Gson gson = new Gson();
			// Gson maps the JSON array onto Video objects; only getNumeroDeVideo is read from
			// each.
			Video[] videos = gson.fromJson(arrayOfVideos, Video[].class);
			LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutOfVideoButtons);
			for (int i = 0; i < videos.length; i++) {
				// Only direct FrameLayout children of the layout are searched, and inside each
				// only ImageButtons are compared, so a button nested any deeper is never dimmed.
				for (int j = 0; j < layout.getChildCount(); j++) {
					View child = layout.getChildAt(j);
					if (child instanceof FrameLayout) {
						FrameLayout frameLayout = (FrameLayout) child;
						for (int k = 0; k < frameLayout.getChildCount(); k++) {

							if (frameLayout.getChildAt(k) instanceof ImageButton) {
								// Video number n matches tag n-1, and number 0 matches tag 9; for
								// example 3 gives "2" and 0 gives "9". equals only matches when
								// the tag is a String with that text, and the same tag is sent as
								// IDVIDEO when the button is tapped.
								if (String.valueOf(videos[i].getNumeroDeVideo() == 0 ? 9 : videos[i].getNumeroDeVideo() - 1).equals(frameLayout.getChildAt(k).getTag())) {
									ImageButton boton = (ImageButton) frameLayout.getChildAt(k);
									// Going from 0.8 to 0.8 with fill-after leaves the button at
									// 80% opacity once the animation ends, so it stays dimmed
									// without any change to the view's own alpha.
									AlphaAnimation alpha = new AlphaAnimation(0.8F, 0.8F);
									alpha.setFillAfter(true);
									boton.startAnimation(alpha);
								}
							}
						}
					}
				}
			}
		}

		// One Bundle serves all ten buttons; each tap overwrites the same four keys before
		// putExtras, so no value from an earlier tap remains.
		final Bundle bundle = new Bundle();

		btnTopBarVideos.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				btnTopBarRetos.setChecked(false);
				btnTopBarRetos.setEnabled(true);
				btnTopBarVideos.setEnabled(false);
			}
		});

		btnTopBarRetos.setOnClickListener(new OnClickListener() {

			// The toggle states set here are reset a few lines below, so after the tap Videos is
			// again checked and disabled and Retos is unchecked and enabled, exactly as onCreate
			// left them.
			public void onClick(View v) {
				btnTopBarVideos.setChecked(false);
				btnTopBarVideos.setEnabled(true);
				btnTopBarRetos.setEnabled(false);
				Intent intentTopBarRetos = new Intent(VIDEOS_RETOS.this, V_RetosAcceso.class);
				btnTopBarRetos.setChecked(false);
				btnTopBarVideos.setChecked(true);
				btnTopBarRetos.setEnabled(true);
				btnTopBarVideos.setEnabled(false);
				// Request code 1 means an OK result from V_RetosAcceso closes this screen through
				// onActivityResult.
				startActivityForResult(intentTopBarRetos, 1);
			}
		});

		// Returning true on ACTION_DOWN keeps this listener receiving the rest of the gesture, so
		// the ACTION_UP branch can run.
		btnInfPract.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Lays a semi-transparent grey (alpha 150 of 255) over the image while the
					// finger is down.
					btnInfPract.setColorFilter(Color.argb(150, 155, 155, 155));
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnInfPract.setColorFilter(null);
					// The dialog is shown before the player starts and closes on its own after
					// three seconds.
					loading();
					Intent intentVideoInfPract = new Intent(VIDEOS_RETOS.this, V_VideoPresentacion.class);
					bundle.putString("NOMBREVIDEO", getString(R.string.video_1));
					// The button's tag becomes IDVIDEO, the same value the dimming loop compares
					// against.
					bundle.putString("IDVIDEO", (String) v.getTag());
					bundle.putString("nombreVideo", getString(R.string.presentacion));
					bundle.putString("texto", getString(R.string.informacion_practica));

					intentVideoInfPract.putExtras(bundle);
					startActivityForResult(intentVideoInfPract, 1);
					// Called right after starting the player so the new screen slides in with
					// push_up_in; 0 means this screen gets no exit animation.
					overridePendingTransition(R.anim.push_up_in, 0);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return false;
				} else {
					// Any event other than down or up, such as a move or cancel, clears the tint
					// and still consumes the event.
					btnInfPract.setColorFilter(null);
					return true;
				}
			}
		});

		// This listener and the eight after it repeat the handler above; each differs only in its
		// button and the three string resources, and the tag still supplies IDVIDEO.
		btnOslo.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnOslo.setColorFilter(Color.argb(150, 155, 155, 155));
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnOslo.setColorFilter(null);
					loading();
					Intent intentVideoInfPract = new Intent(VIDEOS_RETOS.this, V_VideoPresentacion.class);
					bundle.putString("NOMBREVIDEO", getString(R.string.video_2));
					bundle.putString("IDVIDEO", (String) v.getTag());
					bundle.putString("nombreVideo", getString(R.string.oslo));
					bundle.putString("texto", getString(R.string.oslo_y_alrededores));

					intentVideoInfPract.putExtras(bundle);
					startActivityForResult(intentVideoInfPract, 1);
					overridePendingTransition(R.anim.push_up_in, 0);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return false;
				} else {
					btnOslo.setColorFilter(null);
					return true;
				}
			}
		});

		btnFNStavanger.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnFNStavanger.setColorFilter(Color.argb(150, 155, 155, 155));
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnFNStavanger.setColorFilter(null);
					loading();
					Intent intentVideoInfPract = new Intent(VIDEOS_RETOS.this, V_VideoPresentacion.class);
					bundle.putString("NOMBREVIDEO", getString(R.string.video_3));
					bundle.putString("IDVIDEO", (String) v.getTag());
					bundle.putString("nombreVideo", getString(R.string.stavanger));
					bundle.putString("texto", getString(R.string.fiordos_noruegos_stavanger));
					intentVideoInfPract.putExtras(bundle);
					startActivityForResult(intentVideoInfPract, 1);
					overridePendingTransition(R.anim.push_up_in, 0);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return false;
				} else {
					btnFNStavanger.setColorFilter(null);
					return true;
				}
			}
		});

		btnFNBergen.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnFNBergen.setColorFilter(Color.argb(150, 155, 155, 155));
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnFNBergen.setColorFilter(null);
					loading();
					Intent intentVideoInfPract = new Intent(VIDEOS_RETOS.this, V_VideoPresentacion.class);
					bundle.putString("NOMBREVIDEO", getString(R.string.video_4));
					bundle.putString("IDVIDEO", (String) v.getTag());
					bundle.putString("nombreVideo", getString(R.string.bergen));
					bundle.putString("texto", getString(R.string.fiordos_noruegos_bergen));
					intentVideoInfPract.putExtras(bundle);
					startActivityForResult(intentVideoInfPract, 1);
					overridePendingTransition(R.anim.push_up_in, 0);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return false;
				} else {
					btnFNBergen.setColorFilter(null);
					return true;
				}
			}
		});

		btnFNAlesund.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnFNAlesund.setColorFilter(Color.argb(150, 155, 155, 155));
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnFNAlesund.setColorFilter(null);
					loading();
					Intent intentVideoInfPract = new Intent(VIDEOS_RETOS.this, V_VideoPresentacion.class);
					bundle.putString("NOMBREVIDEO", getString(R.string.video_5));
					bundle.putString("IDVIDEO", (String) v.getTag());
					bundle.putString("nombreVideo", getString(R.string.alesund));
					bundle.putString("texto", getString(R.string.fiordos_noruegos_alesund));
					intentVideoInfPract.putExtras(bundle);
					startActivityForResult(intentVideoInfPract, 1);
					overridePendingTransition(R.anim.push_up_in, 0);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return false;
				} else {
					btnFNAlesund.setColorFilter(null);
					return true;
				}
			}
		});

		btnIslas.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnIslas.setColorFilter(Color.argb(150, 155, 155, 155));
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnIslas.setColorFilter(null);
					loading();
					Intent intentVideoInfPract = new Intent(VIDEOS_RETOS.this, V_VideoPresentacion.class);
					bundle.putString("NOMBREVIDEO", getString(R.string.video_6));
					bundle.putString("IDVIDEO", (String) v.getTag());
					bundle.putString("nombreVideo", getString(R.string.lofoten));
					bundle.putString("texto", getString(R.string.islas_lofoten_y_vesteralen));
					intentVideoInfPract.putExtras(bundle);
					startActivityForResult(intentVideoInfPract, 1);
					overridePendingTransition(R.anim.push_up_in, 0);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return false;
				} else {
					btnIslas.setColorFilter(null);
					return true;
				}
			}
		});

		btnTromso.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnTromso.setColorFilter(Color.argb(150, 155, 155, 155));
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnTromso.setColorFilter(null);
					loading();
					Intent intentVideoInfPract = new Intent(VIDEOS_RETOS.this, V_VideoPresentacion.class);
					bundle.putString("NOMBREVIDEO", getString(R.string.video_7));
					bundle.putString("IDVIDEO", (String) v.getTag());
					bundle.putString("nombreVideo", getString(R.string.tromso));
					bundle.putString("texto", getString(R.string.tromso_well));
					intentVideoInfPract.putExtras(bundle);
					startActivityForResult(intentVideoInfPract, 1);
					overridePendingTransition(R.anim.push_up_in, 0);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return false;
				} else {
					btnTromso.setColorFilter(null);
					return true;
				}
			}
		});

		btnLaponia.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnLaponia.setColorFilter(Color.argb(150, 155, 155, 155));
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnLaponia.setColorFilter(null);
					loading();
					Intent intentVideoInfPract = new Intent(VIDEOS_RETOS.this, V_VideoPresentacion.class);
					bundle.putString("NOMBREVIDEO", getString(R.string.video_8));
					bundle.putString("IDVIDEO", (String) v.getTag());
					bundle.putString("nombreVideo", getString(R.string.laponia));
					bundle.putString("texto", getString(R.string.laponia_noruega));
					intentVideoInfPract.putExtras(bundle);
					startActivityForResult(intentVideoInfPract, 1);
					overridePendingTransition(R.anim.push_up_in, 0);
					return true;

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return false;
				} else {
					btnLaponia.setColorFilter(null);
					return true;
				}
			}
		});

		btnActVerano.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnActVerano.setColorFilter(Color.argb(150, 155, 155, 155));
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnActVerano.setColorFilter(null);
					loading();
					Intent intentVideoInfPract = new Intent(VIDEOS_RETOS.this, V_VideoPresentacion.class);
					bundle.putString("NOMBREVIDEO", getString(R.string.video_9));
					bundle.putString("IDVIDEO", (String) v.getTag());
					bundle.putString("nombreVideo", getString(R.string.verano));
					bundle.putString("texto", getString(R.string.actividades_de_verano));
					intentVideoInfPract.putExtras(bundle);
					startActivityForResult(intentVideoInfPract, 1);
					overridePendingTransition(R.anim.push_up_in, 0);
					return true;

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return false;
				} else {
					btnActVerano.setColorFilter(null);
					return true;
				}
			}
		});

		// Last of the ten buttons; its release still uses request code 1, so an OK result from the
		// player closes this screen.
		btnActInvierno.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnActInvierno.setColorFilter(Color.argb(150, 155, 155, 155));
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnActInvierno.setColorFilter(null);
					loading();
					Intent intentVideoInfPract = new Intent(VIDEOS_RETOS.this, V_VideoPresentacion.class);
					bundle.putString("NOMBREVIDEO", getString(R.string.video_10));
					bundle.putString("IDVIDEO", (String) v.getTag());
					bundle.putString("nombreVideo", getString(R.string.invierno));
					bundle.putString("texto", getString(R.string.actividades_de_invierno));
					intentVideoInfPract.putExtras(bundle);
					startActivityForResult(intentVideoInfPract, 1);
					overridePendingTransition(R.anim.push_up_in, 0);
					return true;

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return false;
				} else {
					btnActInvierno.setColorFilter(null);
					return true;
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The video player and V_RetosAcceso both start with code 1, so an OK from either one ends
		// up here.
		if (resultCode == RESULT_OK && requestCode == 1) {
			// An OK result from a child launched with request code 1 closes this
			// screen and passes OK on to its own caller.
			setResult(RESULT_OK);
			finish();
		} else {
			// Any other result, such as a cancel, reads the stored array again and repeats the
			// onCreate matching so the dimming follows the list as it is now; no button is ever
			// undimmed here.
			SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
			String arrayOfVideos = settings.getString("arrayOfVideos", null);
			if (arrayOfVideos != null) {
				Gson gson = new Gson();
				Video[] videos = gson.fromJson(arrayOfVideos, Video[].class);
				LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutOfVideoButtons);
				for (int i = 0; i < videos.length; i++) {
					for (int j = 0; j < layout.getChildCount(); j++) {
						View child = layout.getChildAt(j);
						if (child instanceof FrameLayout) {
							FrameLayout frameLayout = (FrameLayout) child;
							for (int k = 0; k < frameLayout.getChildCount(); k++) {
								if (frameLayout.getChildAt(k) instanceof ImageButton) {
									if (String.valueOf(videos[i].getNumeroDeVideo() == 0 ? 9 : videos[i].getNumeroDeVideo() - 1).equals(frameLayout.getChildAt(k).getTag())) {
										ImageButton boton = (ImageButton) frameLayout.getChildAt(k);
										AlphaAnimation alpha = new AlphaAnimation(0.8F, 0.8F);
										alpha.setFillAfter(true);
										boton.startAnimation(alpha);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Each call builds a new dialog and stores it in alertLoading; because it is cancelable, the
	 * back key can dismiss it before the timer does.
	 */
	public void loading() {
		alertLoading = new ProgressDialog(this);
		alertLoading.setMessage(getString(R.string.loading));
		alertLoading.setCancelable(true);
		alertLoading.show();
		// A Handler built here posts to the thread that called loading(), which is the UI thread
		// for the touch listeners, so stopLoading runs there 3000 ms later.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				stopLoading();
			}
		}, 3000L);
	}

	/**
	 * The null check means a second delayed call, or one after the field was cleared, does
	 * nothing.
	 */
	public void stopLoading() {
		if (alertLoading != null) {
			alertLoading.dismiss();
			alertLoading = null;
		}
	}

	/**
	 * The delay is 5 × 24 × 60 × 60 × 1000 = 432,000,000 ms, or five days; this is int arithmetic,
	 * and it fits under Integer.MAX_VALUE (about 2.1 billion) before it is added to the long
	 * clock. Request code 0 with FLAG_ONE_SHOT lets the PendingIntent be sent only once.
	 */
	public void setOneTimeAlarm() {
		// Utilizamos intent para lanzar Notificacion cuando salte la alarma
		Intent intent = new Intent(this, Notificacion.class);
		// Utilizamos PendingIntent para realizar el intent la hora que queremos
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		// Establecemos el momento exacto de saltar la alarma y le pasamos el valor de nuestro intent
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5 * 24 * 60 * 60 * 1000, pendingIntent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Al pulsar atras se programa la alarma si las alertas estan activas
		// y se cierra la actividad
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Alerts count as on when "alertas" has never been stored, so by default the alarm is
			// scheduled.
			Boolean alerta = settings.getBoolean("alertas", true);
			editor.putBoolean("appAbierta", false);
			// commit writes synchronously, so "appAbierta" is already false on disk before the
			// activity finishes.
			editor.commit();
			if (alerta)
				setOneTimeAlarm();

			// Ends with OK, the same result this screen sends when a child returns OK.
			setResult(RESULT_OK);
			finish();
		}

		// Every key is still passed to the superclass, including back after finish() has already
		// been called.
		return super.onKeyDown(keyCode, event);
	}
}
