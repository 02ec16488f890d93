/*
 * Receives the submitted fill-in data as a single map.
 */
package bios.report.engine.api;

import java.util.Map;

public interface IFillinHandler {

    public void commitData(Map commitData);
}
