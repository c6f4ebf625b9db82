package com.elrivo.adwoad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

final class PeriodicHandler extends Handler
{
  private final Context context;

  PeriodicHandler(Context paramContext)
  {
    this.context = paramContext;
  }

  // Runs the periodic work and reschedules itself every 30 seconds.
  public final void handleMessage(Message paramMessage) {
    try {
      AdConstants.poll(this.context);
      // The next run is scheduled only after poll returns; if it throws, the 30-second cycle stops
      // for good.
      AdConstants.handler.sendEmptyMessageDelayed(0, 30000L);
      return;
    }
    catch (Exception localException) {
    }
  }
}
