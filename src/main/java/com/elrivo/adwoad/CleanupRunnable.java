/*
 * Runnable that cleans files and then the cache through AdFileUtils, printing any exception
 * without rethrowing it.
 */
package com.elrivo.adwoad;

import android.content.Context;

final class CleanupRunnable implements Runnable{

	private final Context context;
	
	CleanupRunnable(Context context){
		this.context = context;
	}
	
	public final void run(){
		try {
			// If cleanFiles throws, cleanCache is skipped.
			AdFileUtils.cleanFiles(context);
			AdFileUtils.cleanCache(context);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
