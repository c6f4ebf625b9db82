/*
 * Turns two-finger pinches on the ad web view into stepwise zoom calls. Finger positions are
 * stored when the second finger lands, each two-finger move compares the new finger distance with
 * the last one, and lifting the last finger resets the stored positions. It returns false, so the
 * web view still handles every touch itself.
 */
package com.elrivo.adwoad;

import android.view.MotionEvent;
import android.view.View;

final class PinchZoomListener implements View.OnTouchListener {
	/**
	 * Finger positions from the previous event; -1 in both X fields marks no pinch under way.
	 */
	private float lastX0;
	private float lastY0;
	private float lastX1;
	private float lastY1;
	private float currentX0;
	private float currentY0;
	private float currentX1;
	private float currentY1;
	private FullScreenAdWindow adWindow;

	PinchZoomListener(FullScreenAdWindow adWindow) {
		this.adWindow = adWindow;
	}

	public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		default:
			break;
		// second finger down
		case MotionEvent.ACTION_POINTER_2_DOWN:
			if (event.getPointerCount() == 2) {
				this.lastX0 = event.getX(0);
				this.lastY0 = event.getY(0);
				this.lastX1 = event.getX(1);
				this.lastY1 = event.getY(1);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if ((event.getPointerCount() == 2)
					&& ((lastX0 != -1.0F) || (lastX1 != -1.0F))) {
				currentX0 = event.getX(0);
				currentY0 = event.getY(0);
				currentX1 = event.getX(1);
				currentY1 = event.getY(1);
				float previousDistance = (float) Math.sqrt(
						Math.pow(lastX1 - lastX0, 2.0D)
								+ Math.pow(lastY1 - lastY0, 2.0D));
				float currentDistance = (float) Math
						.sqrt(Math.pow(currentX1 - currentX0, 2.0D)
								+ Math.pow(currentY1 - currentY0, 2.0D));
				// A change of 25 pixels or more between two consecutive events gives one step:
				// distances of 200 then 170 zoom out, 200 then 230 zoom in.
				if (previousDistance - currentDistance >= 25.0F) {
					adWindow.webView.zoomOut();
				} else if (currentDistance - previousDistance >= 25.0F) {
					adWindow.webView.zoomIn();
				}
				// Positions advance on every two-finger move, not only after a zoom, so a pinch
				// that never changes by 25 pixels within one event never zooms.
				lastX0 = currentX0;
				lastX1 = currentX1;
				lastY0 = currentY0;
				lastY1 = currentY1;
			}
			break;
		case MotionEvent.ACTION_UP:
			// The stored positions are marked with -1 only when fewer than two fingers remain,
			// which blocks moves until a second finger lands again.
			if (event.getPointerCount() < 2) {
				lastX0 = -1.0F;
				lastY0 = -1.0F;
				lastX1 = -1.0F;
				lastY1 = -1.0F;
			}
			break;
		}

		return false;
	}
}
