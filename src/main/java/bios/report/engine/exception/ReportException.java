package bios.report.engine.exception;

/**
 * An error in a report's definition or data, found while the report is calculated.
 */
public class ReportException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ReportException(String message) {
		super(message);
	}
}
