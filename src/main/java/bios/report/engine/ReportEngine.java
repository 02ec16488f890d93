package bios.report.engine;

/**
 * Settings of the report engine.
 */
public class ReportEngine {

	/** Character encoding the engine decodes text with. */
	public static String encoding = "UTF-8";

	private static String mode = "";

	/** @return the engine's mode; empty by default */
	public static String getMode() {
		return mode;
	}
}
