package net.oblaria.android.norwayexpert.info;

import net.oblaria.android.norwayexpert.R;

/**
 * Bergen Card screen. Its only button opens the link_4_2 page.
 */
public class I_FNBergenTarjeta extends I_Pagina {
	public I_FNBergenTarjeta() {
		super(R.layout.fn_bergen_tarjeta, R.string.link_4_2);
	}
}
