package net.oblaria.android.norwayexpert.info;

import net.oblaria.android.norwayexpert.R;

/**
 * Accommodation screen for Bergen. Its only button opens the link_4_3 page.
 */
public class I_FNBergenAlojamiento extends I_Pagina {
	public I_FNBergenAlojamiento() {
		super(R.layout.fn_bergen_alojamiento, R.string.link_4_3);
	}
}
