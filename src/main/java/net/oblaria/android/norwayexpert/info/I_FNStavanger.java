package net.oblaria.android.norwayexpert.info;

import net.oblaria.android.norwayexpert.R;

/**
 * Stavanger screen of Fjord Norway. Its only button opens the link_3 page.
 */
public class I_FNStavanger extends I_Pagina {
	public I_FNStavanger() {
		super(R.layout.fn_stavanger, R.string.link_3);
	}
}
