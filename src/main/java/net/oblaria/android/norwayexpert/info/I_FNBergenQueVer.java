package net.oblaria.android.norwayexpert.info;

import net.oblaria.android.norwayexpert.R;

/**
 * Things-to-see screen for Bergen. Its only button opens the link_4_1 page.
 */
public class I_FNBergenQueVer extends I_Pagina {
	public I_FNBergenQueVer() {
		super(R.layout.fn_bergen_que_ver, R.string.link_4_1);
	}
}
