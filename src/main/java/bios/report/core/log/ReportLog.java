package bios.report.core.log;

/**
 * The report engine's log; it writes to standard error.
 */
public class ReportLog {

	public static void error(String message, Exception e) {
		System.err.println("ERROR " + message);
		if (e != null) {
			e.printStackTrace();
		}
	}
}
