/*
 * Serves LVAApezProvider under an authority of the package name plus ".LVAZipUriProvider", the
 * same authority LVAWatchVideo builds its content URIs with.
 */
package com.brideno.LynFit;

import android.util.Log;

public class LVAZipUriProvider extends LVAApezProvider {

	public LVAZipUriProvider() {
	}

	@Override
	public String getAuthority() {
		Log.e("BRIDENO", "LVAZipUriProvider getAuthority() - "+getContext().getPackageName() + ".LVAZipUriProvider");
		return getContext().getPackageName() + ".LVAZipUriProvider";
	}

}
