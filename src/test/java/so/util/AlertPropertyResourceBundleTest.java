package so.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.MissingResourceException;

import org.junit.Test;

public class AlertPropertyResourceBundleTest {

	@Test(expected = MissingResourceException.class)
	public void readsPropertiesAndRefusesMissingKey() throws Exception {
		AlertPropertyResourceBundle b = new AlertPropertyResourceBundle(
				new ByteArrayInputStream("a=${b}/x\nb = 1\n".getBytes("ISO-8859-1")));
		assertEquals("${b}/x", b.getString("a"));
		assertEquals("1", b.getString("b"));
		b.getString("c");
	}
}
