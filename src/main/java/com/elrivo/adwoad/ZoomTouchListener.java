/*
 * Turns a two-finger pinch on the ad view into one-step zoomIn and zoomOut calls. When the second
 * finger goes down, both start points are recorded. Each two-finger move compares the finger
 * distance with the last recorded one and zooms one step if it has changed by 25 pixels or more.
 * The current points then become the baseline, and lifting to one finger resets them to -1.
 * Returning false lets the view still handle every event.
 */
package com.elrivo.adwoad;

import android.view.MotionEvent;
import android.view.View;

final class ZoomTouchListener implements View.OnTouchListener {
    private AdWebView owner;
    private float prevY2;
    private float prevX2;
    private float prevY1;
    private float prevX1;
    private float curY1;
    private float curY2;
    private float curX1;
    private float curX2;

    ZoomTouchListener(AdWebView adWebView) {
        this.owner = adWebView;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                if (motionEvent.getPointerCount() < 2) {
                    // -1 marks that no pinch is in progress; move events are then ignored until a
                    // new start is recorded.
                    this.prevX1 = -1.0f;
                    this.prevY1 = -1.0f;
                    this.prevX2 = -1.0f;
                    this.prevY2 = -1.0f;
                    break;
                }
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                if (motionEvent.getPointerCount() == 2) {
                    this.prevX1 = motionEvent.getX(0);
                    this.prevY1 = motionEvent.getY(0);
                    this.prevX2 = motionEvent.getX(1);
                    this.prevY2 = motionEvent.getY(1);
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Skipped while both x baselines hold the -1 reset value.
                if (motionEvent.getPointerCount() == 2 && (this.prevX1 != -1.0f || this.prevX2 != -1.0f)) {
                    this.curX1 = motionEvent.getX(0);
                    this.curY1 = motionEvent.getY(0);
                    this.curX2 = motionEvent.getX(1);
                    this.curY2 = motionEvent.getY(1);
                    float previousDistance = (float) Math.sqrt(Math.pow(this.prevX2 - this.prevX1, 2.0d) + Math.pow(this.prevY2 - this.prevY1, 2.0d));
                    float currentDistance = (float) Math.sqrt(Math.pow(this.curX2 - this.curX1, 2.0d) + Math.pow(this.curY2 - this.curY1, 2.0d));
                    // Fingers 100 px apart before and 70 now give 30 >= 25, so the view zooms out;
                    // going from 100 to 110 changes by only 10 and does nothing.
                    if (previousDistance - currentDistance >= 25.0f) {
                        this.owner.zoomOut();
                    } else if (currentDistance - previousDistance >= 25.0f) {
                        this.owner.zoomIn();
                    }
                    // The baseline moves on every two-finger move, even with no zoom, so only a 25
                    // px change between one move event and the next causes a zoom.
                    this.prevX1 = this.curX1;
                    this.prevX2 = this.curX2;
                    this.prevY1 = this.curY1;
                    this.prevY2 = this.curY2;
                    break;
                }
                break;
        }
        return false;
    }
}
