package net.oblaria.android.norwayexpert.info;

import net.oblaria.android.norwayexpert.R;

/**
 * Norwegian Lapland screen. Its only button opens the link_8 page.
 */
public class I_Laponia extends I_Pagina {
	public I_Laponia() {
		super(R.layout.laponia, R.string.link_8);
	}
}
