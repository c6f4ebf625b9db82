/*
 * Provides keys from a native library. On first construction it copies the library from the app's
 * assets into the cache directory, only when no copy exists, and loads it with System.load.
 * getInstance keeps one shared instance, and formatKey returns the native key without its first
 * two characters and upper-cased. Load and copy failures are only printed, so later native calls
 * can fail.
 */
package com.elrivo.adwoad;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * This class loads the native library from the assets and provides keys through the native method {@code getKey()}.
 *
 */
public final class AdwoKey{
	
	private static AdwoKey instance;
	
	/**
	 * Creates the instance on first use; later calls return it and ignore their context.
	 */
	protected static AdwoKey getInstance(Context context){
		if(instance==null){
			instance = new AdwoKey(context);
		}
		return instance;
	}
	
	private AdwoKey(Context context){
		InputStream is = null;
        FileOutputStream fos = null;
		try {
			File file = context.getCacheDir();
			String soPath = file.getAbsolutePath()+"/"+"libadwo50.png";
			File f = new File(soPath);
			// An existing cached copy is loaded as is and not copied again.
			if (!f.exists()){
				is = context.getAssets().open("libadwo.png");
				fos = new FileOutputStream(soPath);
				byte[] soBytes = new byte[is.available()];
				is.read(soBytes);
				fos.write(soBytes);
				is.close();
				is = null;
				fos.close();
				fos = null;
			}
			System.load(soPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Closes any stream still open after an exception in the copy.
        try{
        	if(fos!=null) fos.close();
        	if(is==null) return;
            is.close();
        } catch(Exception e){
        	e.printStackTrace();
		} 				
	}

	protected final String formatKey(long handler){
		String key = getKey(handler);
		// Drops the first two characters, so the key must be at least two characters long.
		key = key.substring(2, key.length());
		return key.toUpperCase();
	}
	
	/**
	 * Native methods.
	 */
	private native String getKey(long handler);	
}
