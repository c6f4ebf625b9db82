/* Plain stand-in for the mediation host's ration: one ad network's key and test flag. */
package com.adsmogo.model.obj;

public class Ration {
	public String key;
	public boolean testmodel;
}
