package com.elrivo.adwoad;

/**
 * The in-ad browser's "adwo" JavaScript object; it holds the browser window.
 */
final class BrowserCallback implements AdwoJsInterface {
	final FullScreenAdWindow adWindow;

	BrowserCallback(FullScreenAdWindow adWindow) {
		this.adWindow = adWindow;
	}
}
