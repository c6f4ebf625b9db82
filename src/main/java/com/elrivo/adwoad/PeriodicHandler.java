package com.elrivo.adwoad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

final class PeriodicHandler extends Handler
{
  private final Context context;

  PeriodicHandler(Context context)
  {
    this.context = context;
  }

  // Runs the periodic work and reschedules itself every 30 seconds.
  public final void handleMessage(Message message) {
    try {
      AdConstants.poll(this.context);
      return;
    }
    catch (Exception e) {
    }
    finally {
      // The next run is scheduled whether or not poll threw.
      AdConstants.handler.sendEmptyMessageDelayed(0, 30000L);
    }
  }
}
