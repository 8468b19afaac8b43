package net.oblaria.android.norwayexpert.info;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import net.oblaria.android.norwayexpert.R;
import net.oblaria.android.norwayexpert.Tabs;

/**
 * A destination page whose layout carries its content and one web button, BtnInfWebCostumbres,
 * that opens the page's link. The pages added for the destinations extend it with their layout and
 * link.
 */
public abstract class I_Pagina extends Tabs {
	private final int layout;
	private final int link;

	I_Pagina(int layout, int link) {
		this.layout = layout;
		this.link = link;
	}

	public void onCreate(Bundle savedInstanceState) {
		// Requested before content is set, since Android rejects window features after
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(layout);
		super.selectedTab();

		final ImageButton btnInfoWeb = (ImageButton) findViewById(R.id.BtnInfWebCostumbres);
		btnInfoWeb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean done = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					// Returning true on DOWN keeps later events of this gesture coming here. The
					// tint is alpha 150 of 255 grey.
					btnInfoWeb.setColorFilter(Color.argb(150,155, 155, 155));
					done = true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP){
		            btnInfoWeb.setColorFilter(null);
		            Intent intent = new Intent(Intent.ACTION_VIEW);
		            intent.setData(Uri.parse(getString(link)));
		            startActivity(intent);
		            done = true;
				}
		        else if (event.getAction() == MotionEvent.ACTION_MOVE){
		        	// MOVE only clears the tint and returns false. A later UP still takes the
		        	// branch above and opens the link.
		        	btnInfoWeb.setColorFilter(null);
		        }
				return done;
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_OK from a request-code-1 child finishes this screen as well, passing RESULT_OK to
		// its own caller.
		if (resultCode == RESULT_OK && requestCode == 1) {
			this.setResult(RESULT_OK);
			finish();
		}
	}
}
