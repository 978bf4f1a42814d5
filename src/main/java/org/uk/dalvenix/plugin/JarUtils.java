package org.uk.dalvenix.plugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * Extracts the libraries packed in the plugin jar and gives their class path URLs.
 *
 */
public class JarUtils {

	public static void extractFromJar(String name, String dest) throws IOException {
		// Leading slash: the name is relative to the jar root.
		InputStream in = JarUtils.class.getResourceAsStream("/" + name);
		if (in == null)
			throw new FileNotFoundException("'" + name + "' is not in the plugin jar.");
		try {
			// Fails if dest already exists; the stream is closed either way.
			Files.copy(in, new File(dest).toPath());
		} finally {
			in.close();
		}
	}

	public static URL getJarUrl(File file) throws IOException {
		return file.toURI().toURL();
	}
}
