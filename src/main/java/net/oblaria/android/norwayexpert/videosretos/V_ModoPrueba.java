/*
 * Shows the test-mode menu, where each challenge button is usable only if a video stored in the
 * preferences maps to its tag. The buttons are built once in onCreate from the stored JSON array
 * of videos. A release on an enabled button opens ComenzarReto with the button's index, its
 * description text and mode "prueba". No stored challenge list is checked here, so a challenge can
 * be opened any number of times, and it is launched without waiting for a result.
 */
package net.oblaria.android.norwayexpert.videosretos;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;
import net.oblaria.android.norwayexpert.utils.task.dto.Video;

public class V_ModoPrueba extends Tabs {
    String TAG = "ModoPrueba";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modo_prueba);

        super.selectedTab();

        // With no stored "arrayOfVideos", videos stays null and every button remains faded and
        // disabled.
        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);

        String arrayOfVideos = settings.getString("arrayOfVideos", null);

        Video[] videos = null;

        if (arrayOfVideos != null) {
            Log.w(TAG, "Array of videos: " + arrayOfVideos);
            Gson ojson = new Gson();
            // Gson maps the stored JSON array onto Video objects. Text that is not valid JSON
            // makes fromJson throw and stops onCreate.
            videos = ojson.fromJson(arrayOfVideos, Video[].class);
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutModoPrueba);
        View child = null;
        // Expects FrameLayouts that each hold an ImageButton with a numeric string tag. At the
        // next index there must be a LinearLayout whose second child is the description TextView,
        // or the casts throw.
        for (int j = 0; j < layout.getChildCount(); j++) {
            child = layout.getChildAt(j);
            if (child instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout) child;
                for (int k = 0; k < frameLayout.getChildCount(); k++) {
                    if (frameLayout.getChildAt(k) instanceof ImageButton) {
                        final ImageButton boton = (ImageButton) frameLayout.getChildAt(k);
                        // A fixed 0.45 alpha with fillAfter keeps the button faded. A later
                        // full-opacity animation replaces it when a video matches.
                        AlphaAnimation alphaUp = new AlphaAnimation(0.45f, 0.45f);
                        alphaUp.setFillAfter(true);
                        boton.startAnimation(alphaUp);

                        boton.setEnabled(false);
                        boton.setClickable(false);

                        if (videos != null) {
                            for (int i = 0; i < videos.length; i++) {
                                // Video numbers map to tags by subtracting one, except 0, which
                                // maps to "9". So video 4 enables the button tagged "3", and video
                                // 0 the one tagged "9". A button without a matching video gets no
                                // listener.
                                if (((videos[i].getNumeroDeVideo() == 0 ? 9 : (videos[i].getNumeroDeVideo() - 1)) + "").equals(boton.getTag())) {
                                    LinearLayout linearLayout = (LinearLayout) frameLayout.getChildAt(k + 1);
                                    final TextView descriptionText = (TextView) linearLayout.getChildAt(1);

                                    AlphaAnimation alphaUp2 = new AlphaAnimation(1.0f, 1.0f);
                                    alphaUp2.setFillAfter(true);
                                    boton.startAnimation(alphaUp2);
                                    boton.setClickable(true);
                                    boton.setEnabled(true);
                                    boton.setOnTouchListener(new OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View arg0, MotionEvent me) {
                                            boolean vuelta = false;
                                            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                                                boton.setColorFilter(Color.argb(150, 155, 155, 155));
                                                vuelta = true;
                                            } else if (me.getAction() == MotionEvent.ACTION_UP) {
                                                boton.setColorFilter(null);
                                                Intent intent = new Intent(V_ModoPrueba.this, ComenzarReto.class);
                                                // The tag parses back to the same number, so tag "3"
                                                // sends indexOfReto 3. A non-numeric tag throws
                                                // NumberFormatException here.
                                                intent.putExtra("indexOfReto", Integer.parseInt((String) boton.getTag()));
                                                intent.putExtra("seccionReto", descriptionText.getText());
                                                intent.putExtra("modo", "prueba");
                                                // Started without a result, so returning from the
                                                // challenge leaves this menu as it is.
                                                startActivity(intent);
                                                V_ModoPrueba.this.overridePendingTransition(R.anim.push_up_in, 0);
                                                vuelta = true;
                                            } else if (me.getAction() != MotionEvent.ACTION_DOWN) {
                                                boton.setColorFilter(null);
                                                vuelta = true;
                                            }
                                            return vuelta;
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * cierra las actividades anteriores
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OK for request 1 is passed to the caller before this screen closes; other results are
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
