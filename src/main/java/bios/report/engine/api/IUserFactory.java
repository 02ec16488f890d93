/*
 * A pluggable source of report resources: templates, brf and brd streams, database connection
 * settings, XML and web-service data sources, business models, toolbar HTML and spreadsheet
 * processing. Several capabilities have a matching supports query that a caller can check before
 * it calls the method.
 */
package bios.report.engine.api;

import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface IUserFactory {

    boolean supportsLoadReportTemplate();

    InputStream loadReportTemplate(String codeStr);

    boolean supportsBuildToolbarHtml();

    String buildToolbarHtml(HttpServletRequest req, String path, String clickid, String commandid, int smallstep,
                            int bigstep, Map torder);

    InputStream loadBrf(String brfname, boolean dbname);

    InputStream loadBrd(String brfname, boolean path);

    boolean supportsGetDataSource();

    Map getDbConnection(String brfname);

    String[] getXmlDataSource(String path, String url);

    String getWsDataSource(String path);

    boolean supportsLoadBizModel();

    InputStream loadBizModel(String brfname);

    boolean supportsProcessXls();

    void processXls(Map brfpath);
}
