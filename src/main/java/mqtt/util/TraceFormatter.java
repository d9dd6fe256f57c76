package mqtt.util;

import org.eclipse.paho.client.mqttv3.logging.Logger;
import org.eclipse.paho.client.mqttv3.logging.LoggerFactory;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Formats log data
 */
public class TraceFormatter {

	private final static String className = TraceFormatter.class.getName();
	private final static Logger logger = LoggerFactory.getLogger(
			"org.eclipse.paho.client.mqttv3.internal.nls.logcat", className);
	/**
	 * Falls back to "\n" when the property is not set.
	 */
	private final static String lineSeperator = System.getProperty("line.separator", "\n");

	/**
	 * Formats the specified properties as a titled list of padded
	 * names and their values.
	 */
	public static String formatProperties(Properties props, String title) {

		StringBuffer buffer = new StringBuffer();

		// propertyNames also lists keys that exist only in the defaults; getProperty reads those
		// from the defaults.
		Enumeration keys = props.propertyNames();

		buffer.append(lineSeperator+"==============" + " " + title + " " + "==============" +lineSeperator);
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// Names are padded to 28 columns and longer names are kept whole. The order follows
			// the enumeration, which Hashtable does not fix.
			buffer.append(padRight(key, 28, ' ') + ":  "
					+ props.getProperty(key) + lineSeperator);
		}
		buffer.append("==========================================" + lineSeperator);
		return buffer.toString();
	}

	/**
	 * Really simple method to pad a String on the right to a given length
	 * @param stringToPad String to pad
	 * @param toLength the String will be padded to this length (if it's shorter)
	 * @param padChar the padding character
	 * @return a new String of the required length
	 */
	public static String padRight(String stringToPad, int toLength, char padChar) {
		// Never truncates. For example padRight("ab", 5, '.') gives "ab...", and a 6-character
		// string is returned unchanged.
		if (stringToPad.length() >= toLength) {
			return stringToPad;
		}
		StringBuffer stringBuffer = new StringBuffer(toLength);
		stringBuffer.append(stringToPad);
		for (int i = toLength - stringToPad.length(); i > 0; i--) {
			stringBuffer.append(padChar);
		}
		return stringBuffer.toString();
	}
}
