package com.elrivo.adwoad;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the ".tmp" records of unfinished downloads.
 */
final class TmpFileFilter implements FileFilter {
	TmpFileFilter(PendingRequestRunner runner) {
	}

	public final boolean accept(File file) {
		return file.getName().endsWith(".tmp");
	}
}
