/*
 * Supplies a single computed value that formula evaluation can read.
 */
package bios.report.engine.formula;

public interface CalcValueSource {
    Object getCalcValue();
}
