package com.elrivo.adwoad;

/**
 * Constants written into every ad request.
 */
final class AdEnvironment {
	static byte headerFlag = 1;
	static byte clientFlag = 1;
	static byte fsFlag = 0;
	static int[] revisions = {5, 0};
	static String siteId = null;
}
