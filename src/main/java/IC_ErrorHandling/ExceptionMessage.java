/*
 * Turns an exception into text for the console and the error dialog.
 */
package IC_ErrorHandling;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionMessage {

	/**
	 * The exception's class and message followed by its stack trace.
	 */
	public static String toString(Exception e) {
		StringWriter stackTrace = new StringWriter();
		e.printStackTrace(new PrintWriter(stackTrace));
		return stackTrace.toString();
	}
}
