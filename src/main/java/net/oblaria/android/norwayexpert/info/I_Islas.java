package net.oblaria.android.norwayexpert.info;

import net.oblaria.android.norwayexpert.R;

/**
 * Lofoten and Vesterålen islands screen. Its only button opens the link_6 page.
 */
public class I_Islas extends I_Pagina {
	public I_Islas() {
		super(R.layout.islas, R.string.link_6);
	}
}
