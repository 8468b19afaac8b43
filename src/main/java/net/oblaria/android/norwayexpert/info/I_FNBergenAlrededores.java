package net.oblaria.android.norwayexpert.info;

import net.oblaria.android.norwayexpert.R;

/**
 * Screen about the surroundings of Bergen. Its only button opens the link_4_4 page.
 */
public class I_FNBergenAlrededores extends I_Pagina {
	public I_FNBergenAlrededores() {
		super(R.layout.fn_bergen_alrededores, R.string.link_4_4);
	}
}
