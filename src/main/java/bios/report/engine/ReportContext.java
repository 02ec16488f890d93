package bios.report.engine;

/**
 * The context a report is calculated in; formulas without a grid are given it.
 */
public class ReportContext {
}
