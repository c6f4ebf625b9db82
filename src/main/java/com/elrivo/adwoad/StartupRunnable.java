/*
 * Runnable that runs AdConstants.startUp with the context it was given.
 */
package com.elrivo.adwoad;

import android.content.Context;

final class StartupRunnable implements Runnable{

	private final Context context;
	
	StartupRunnable(Context context){
		this.context = context;
	}
		
	public final void run(){
		AdConstants.startUp(context);
	}
	
}
