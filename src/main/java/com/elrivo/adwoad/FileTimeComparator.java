/*
 * Ranks files by lastModified, ascending; a missing file reports 0 and sorts first.
 */
package com.elrivo.adwoad;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files oldest first.
 */
final class FileTimeComparator implements Comparator<File> {
	public final int compare(File a, File b) {
		return Long.compare(a.lastModified(), b.lastModified());
	}
}
