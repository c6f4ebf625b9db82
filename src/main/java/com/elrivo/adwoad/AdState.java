/*
 * Carries one ad's load state as package-visible fields: id, URL, error, retry counters, mode
 * bytes, and lists of pending, loaded and failed URLs and listeners. startLoading may build a
 * WebView, then passes this object and the context to a LoadTask on a new thread, which shares
 * these fields. Equality and hashing use adId alone.
 */
package com.elrivo.adwoad;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

final class AdState 
{
	int retryCount = 0;
	
	ErrorCode errorCode = null;

	String url = null;


	String adId = null;
	
	List pendingUrls = new ArrayList();

	List loadedUrls = new ArrayList();

	List failedUrls = new ArrayList();

	List listeners = new ArrayList();

	boolean cacheEnabled = true;

	boolean loading = false;

	boolean finished = false;
	
	String title = null;
	
	short displayMode = 0;

	byte mode = 0;
	
	byte flags = 0;
	
	byte hasWebView = 0;
	
	byte retries = 0;
	
	WebView webView = null;

	AdState()
	{
		
	}
	
	final void startLoading(Context context)
	{
       // The WebView is built on the calling thread before the task starts, and only when
       // hasWebView is nonzero.
       if(hasWebView != 0)
       {
    	   webView = new WebView(context);
       }
       
	   Thread adLoadThread = new Thread(new LoadTask(this,context));
	   adLoadThread.start();
	}

	@Override
	public final boolean equals(Object o) 
	{
		boolean isEquals = false;
		
		if(o instanceof AdState)
		{
			AdState other= (AdState)o;
			// A null adId on either side gives false, even when o is this object.
			if(adId!=null && other.adId!=null)
			{
		        if(adId.equals(other.adId))
		        {
			      isEquals = true;
		        }
			}
		}
		
        return isEquals;
	}

	@Override
	public final int hashCode() 
	{
		// Consistent with equals, which compares adId only
		return adId != null ? adId.hashCode() : 0;
	}
}
