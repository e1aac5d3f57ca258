package so.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

/**
 * A resource bundle read from a properties stream; a missing key throws
 * java.util.MissingResourceException.
 */
public class AlertPropertyResourceBundle extends PropertyResourceBundle {

	/**
	 * @param stream the properties text
	 * @throws IOException when the stream can't be read
	 */
	public AlertPropertyResourceBundle(InputStream stream) throws IOException {
		// The stream is read here, in full; closing it is left to the caller.
		super(stream);
	}
}
