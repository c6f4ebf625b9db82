/*
 * Runnable that calls the page's adwoSaveToAlbumComplete JavaScript function in the task's host
 * WebView.
 */
package com.elrivo.adwoad;

final class SaveCompleteNotifier implements Runnable
{
   private ImageSaveTask task;
   
   SaveCompleteNotifier(ImageSaveTask task)
   {
	     this.task = task;
   }
   
   public final void run()
   {
	   task.adHost.webView.loadUrl("javascript:adwoSaveToAlbumComplete();");
   }
}
