/* Plain stand-in for the mediation host's listener that adapters report results to. */
package com.adsmogo.adapters;

import android.view.ViewGroup;

public interface AdsMogoCoreListener {
	void requestAdSuccess(ViewGroup adView, int adType);

	void requestAdFail(ViewGroup adView);

	void playEnd();

	void ErrorPlayEnd();
}
