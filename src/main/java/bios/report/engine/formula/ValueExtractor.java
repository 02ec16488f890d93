/*
 * Maps one data record to the single value used as its key.
 */
package bios.report.engine.formula;

/**
 * 排序时抽取比较值的接口
 */
public interface ValueExtractor {
  public Object extract(DataRecord record);
}
