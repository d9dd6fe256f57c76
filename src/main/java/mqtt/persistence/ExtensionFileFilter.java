package mqtt.persistence;

import java.io.File;
import java.io.FileFilter;

/**
 * Filename filter for selecting all files that match a particular
 * file extension.
 */
public class ExtensionFileFilter implements FileFilter {
	private final String extension;

	public ExtensionFileFilter(String extension) {
		this.extension = extension;
	}

	@Override
	public boolean accept(File file) {
		// Case-sensitive suffix match on the name only; directories with that ending are accepted
		// too.
		return file.getName().endsWith(extension);
	}
}
