/* Plain stand-in for the mediation host's config center: the ad type and size it requests. */
package com.adsmogo.controller.adsmogoconfigsource;

public class AdsMogoConfigCenter {
	private final int adType;
	private final int adSize;

	public AdsMogoConfigCenter(int adType, int adSize) {
		this.adType = adType;
		this.adSize = adSize;
	}

	public int getAdType() {
		return adType;
	}

	public int getAdSize() {
		return adSize;
	}
}
