/*
 * Base activity for the tabbed screens. selectedTab checks the radio button that matches the
 * current activity, then listens for changes and opens the chosen screen for result with request
 * code 1. Subclasses call it after setContentView, because it finds the RadioGroup in their
 * layout.
 */
package net.oblaria.android.norwayexpert;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import net.oblaria.android.norwayexpert.info.INFORMACIONNORUEGA;
import net.oblaria.android.norwayexpert.mas.MAS;
import net.oblaria.android.norwayexpert.perfil.P_Registro;
import net.oblaria.android.norwayexpert.videosretos.VIDEOS_RETOS;

public class Tabs extends Activity{
	public void selectedTab(){
		final Intent intentVideos = new Intent(this, VIDEOS_RETOS.class);
		final Intent intentDestinos = new Intent(this, INFORMACIONNORUEGA.class);
		final Intent intentRankings = new Intent(this, R_Ranking.class);
		final Intent intentPerfil = new Intent(this, P_Registro.class);
		final Intent intentMas = new Intent(this, MAS.class);		
		final RadioGroup rg = (RadioGroup)findViewById(R.id.RGTabs);		
		// The name is relative to the app package, for example "R_Ranking" or
		// "videosretos.VIDEOS_RETOS".
		String name=getLocalClassName();
		//tab según la pantalla ingresada		
		if(name.equals("videosretos.VIDEOS_RETOS"))rg.check(R.id.BtnTabVideos);
		if(name.equals("info.INFORMACIONNORUEGA"))rg.check(R.id.BtnTabDestinos);        
		if(name.equals("R_Ranking"))rg.check(R.id.BtnTabRankings);
		if(name.equals("perfil.P_Registro"))rg.check(R.id.BtnTabPerfil);
		if(name.equals("mas.MAS"))rg.check(R.id.BtnTabMas);		
		//si ninguna coincide, según la primera letra del nombre
		if(rg.getCheckedRadioButtonId()==-1 && name.charAt(0)=='v')rg.check(R.id.BtnTabVideos);
		if(rg.getCheckedRadioButtonId()==-1 && name.charAt(0)=='i')rg.check(R.id.BtnTabDestinos);        
		if(rg.getCheckedRadioButtonId()==-1&& name.charAt(0)=='m')rg.check(R.id.BtnTabMas);
		if(rg.getCheckedRadioButtonId()==-1 && name.charAt(0)=='p')rg.check(R.id.BtnTabPerfil);
		if(rg.getCheckedRadioButtonId()==-1 && name.charAt(0)=='R')rg.check(R.id.BtnTabRankings);

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab opens a new activity with request code 1, and the screens'
				// onActivityResult finish on an OK result so the stack unwinds. Tapping the tab
				// that is already checked fires no change.
				switch(checkedId){
				case R.id.BtnTabVideos:
					startActivityForResult(intentVideos, 1);
					break;
				case R.id.BtnTabDestinos:
					startActivityForResult(intentDestinos, 1);
					break;
				case R.id.BtnTabRankings:
					startActivityForResult(intentRankings, 1);
					break;
				case R.id.BtnTabPerfil:
					startActivityForResult(intentPerfil, 1);
					break;
				case R.id.BtnTabMas:
					startActivityForResult(intentMas, 1);
					break;				

				default:
					break;
				}			

			}
		});		
	}	
	
}
