/*
 * Tests one data record and answers whether it is accepted.
 */
package bios.report.engine.formula;

public interface CellFilter {
  public boolean accept(DataRecord record);
}
