package com.elrivo.adwoad;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.RelativeLayout;

/**
 * The dialog that shows a banner's expanded content. Closing it lets the banner go back to its
 * place: the banner forgets the dialog and its handler resumes the ad.
 */
final class ExpandDialog extends Dialog {
	private ExpandedContentView expandedView;

	ExpandDialog(Context context, ExpandedContentView view, int width, int height, int extraHeight) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view, new RelativeLayout.LayoutParams(width, height + extraHeight));
		expandedView = view;
	}

	void setExpandedView(ExpandedContentView view) {
		expandedView = view;
	}

	public void show() {
		expandedView.banner.restoreStartTime = System.currentTimeMillis();
		super.show();
	}

	public void dismiss() {
		super.dismiss();
		BannerWebView banner = expandedView.banner;
		banner.clearDialog(this);
		if (banner.handler != null) {
			banner.handler.sendEmptyMessage(WebViewHandler.RESUME_AD);
		}
	}
}
