/*
 * Builds the layout an expanded banner shows inside its dialog, converting the dp sizes to pixels
 * once in the constructor so the getters can return pixel sizes for whoever sizes the dialog. The
 * close button does nothing until setDialog has been called with the dialog that holds this view.
 * The banner field lets the dialog reach the banner that opened it.
 */
package com.elrivo.adwoad;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * A banner's expanded content: the page at source, sized width x height dp, above a bar whose
 * button, labelled with the extra text (or "关闭"), closes the dialog.
 */
final class ExpandedContentView extends RelativeLayout implements View.OnClickListener {
	final BannerWebView banner;
	private final int contentWidth;
	private final int contentHeight;
	private final int extraHeight;
	private ExpandDialog dialog;

	ExpandedContentView(Context context, BannerWebView banner, int width, int height, String source, String extra, int adId) {
		super(context);
		this.banner = banner;
		// At density 2.0 a 320x50 dp request gives 640x100 px and an 80 px bar; the int cast drops
		// fractions, so 41 dp at 1.5 gives 61, not 62.
		float density = context.getResources().getDisplayMetrics().density;
		contentWidth = (int) (width * density);
		contentHeight = (int) (height * density);
		extraHeight = (int) (40 * density);

		WebView page = new WebView(context);
		// The button's BELOW rule refers to this id, so both must change together.
		page.setId(700);
		page.getSettings().setJavaScriptEnabled(true);
		page.setWebViewClient(new WebViewClient());
		page.setWebChromeClient(new DialogChromeClient(page));
		page.loadUrl(source);
		addView(page, new RelativeLayout.LayoutParams(contentWidth, contentHeight));

		Button close = new Button(context);
		close.setText(extra != null ? extra : "关闭");
		close.setOnClickListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, extraHeight);
		params.addRule(RelativeLayout.BELOW, 700);
		addView(close, params);
	}

	int getContentWidth() {
		return contentWidth;
	}

	int getContentHeight() {
		return contentHeight;
	}

	int getExtraHeight() {
		return extraHeight;
	}

	void setDialog(ExpandDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View view) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
