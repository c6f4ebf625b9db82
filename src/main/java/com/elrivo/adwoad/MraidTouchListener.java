package com.elrivo.adwoad;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * MRAID touch listener
 */
final class MraidTouchListener implements OnTouchListener {
  private MraidView mraidView;

  MraidTouchListener(MraidView mraidView) {
    this.mraidView = mraidView;
  }

  public boolean onTouch(View v, MotionEvent e) {
    // Distribute the event to the ViewGestureDetector, but by returning false
    // let the event pass through.
    mraidView.mViewGestureDetector.sendTouchEvent(e);
    // getAction is not masked, so multi-pointer down and up events carrying pointer index bits
    // never match here.
    switch (e.getAction()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_UP:
        if (!v.hasFocus()) {
          v.requestFocus();
        }
        break;
    }
    return false;
  }
}
