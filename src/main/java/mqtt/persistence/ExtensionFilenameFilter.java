package mqtt.persistence;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter for selecting all files that match a particular
 * file extension.
 */
public class ExtensionFilenameFilter implements FilenameFilter {

	private final String extension;

	public ExtensionFilenameFilter(String extension) {
		this.extension = extension;
	}

	@Override
	public boolean accept(File file, String filename) {
		// Case-sensitive suffix match. With ".msg" it accepts "7.msg" but not "7.msg.bup".
		return filename.endsWith(this.extension);
	}

}
