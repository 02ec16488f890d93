/*
 * Orders data records by one extracted key, or by several keys in turn, each optionally reversed,
 * and delegates value comparison to RunFlags.compare.
 */
package bios.report.engine.formula;

import bios.report.engine.utils.RunFlags;

import java.util.Comparator;

public class OrderComparator implements Comparator {
  protected ValueExtractor key;
  protected boolean descending;
  protected ValueExtractor[] keyExtractors;
  protected boolean[] descendingFlags;

  public OrderComparator(ValueExtractor key, boolean descending) {
    this.key = key;
    this.descending = descending;
  }

  public OrderComparator(ValueExtractor key) {
    this(key, false);
  }

  public OrderComparator(ValueExtractor[] keyExtractors, boolean[] descendingFlags) {
    this.keyExtractors = keyExtractors;
    this.descendingFlags = descendingFlags;
  }

  /**
   * With a key array, the first key whose values differ decides and only its own flag flips the
   * sign; if every key ties, 0 is returned. descendingFlags must be at least as long as
   * keyExtractors.
   */
  public int compare(Object a, Object b) {
    if (keyExtractors != null) {
      int cmp = 0;
      for (int i = 0; i < keyExtractors.length; i++) {
        cmp = RunFlags.compare(keyExtractors[i].extract((DataRecord) a), keyExtractors[i].extract((DataRecord) b));
        if (cmp != 0) {
          return descendingFlags[i] ? -cmp : cmp;
        }
      }
      return cmp;
    } else {
      int cmp = RunFlags.compare(key.extract((DataRecord) a), key.extract((DataRecord) b));
      return descending ? -cmp : cmp;
    }
  }
}
