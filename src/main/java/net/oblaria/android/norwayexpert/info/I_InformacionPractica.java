package net.oblaria.android.norwayexpert.info;

import net.oblaria.android.norwayexpert.R;

/**
 * Practical information about travelling in Norway. Its only button opens the link_1 page.
 */
public class I_InformacionPractica extends I_Pagina {
	public I_InformacionPractica() {
		super(R.layout.informacion_practica, R.string.link_1);
	}
}
