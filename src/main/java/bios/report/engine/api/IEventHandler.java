/*
 * Callback contract for report data updates and printing. onUpdateData receives one field's new
 * value with the report key, template path, dataset and parameters, and returns a boolean. A
 * separate call marks a dataset's update as finished. The print pair receives the user and the
 * request, and onPrintEnd also receives a message.
 */
package bios.report.engine.api;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IEventHandler {

    public static final String EVENT_PRINT_BEGIN = "0";

    public static final String EVENT_PRINT_END = "1";

    public void onUpdateDataFinished(String reportKey, String brfPath, String dataSetName);

    public boolean onUpdateData(String reportKey, String brfPath, String datasetName,
                                String fieldName, String value, List params);

    public String onPrintBegin(String userID, String reportKey, String brfPath, HttpServletRequest req);

    public String onPrintEnd(String userID, String reportKey, String brfPath, HttpServletRequest req, String message);
}
