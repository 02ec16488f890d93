/*
 * Returns the first record in list order that passes the optional condition in the second
 * argument, after storing the value of the first argument on that record. calculate walks the data
 * set's record list once and stops at the first match. It returns null when no record matches or
 * the list is empty.
 */
package bios.report.engine.functions;

import bios.report.engine.exception.ReportException;
import bios.report.engine.formula.Argument;
import bios.report.engine.formula.CellFilter;
import bios.report.engine.formula.ConditionFilter;
import bios.report.engine.formula.DataRecord;
import bios.report.engine.formula.FunctionBase;
import bios.report.engine.formula.RecordList;

/**
 * Этот класс предназначен для поиска первой записи, которая удовлетворяет
 * условию (при этом поиск осуществляется по порядку следования записей).
 * Аргументы:
 * expr1 - значение записи
 * expr2 - условие выборки записей
 */
public class FindFirstFunction extends FunctionBase
{
  //----------------------< Constants >-----------------------//
  private static String errorMessage;
  
  static {
    String s = "";
    String s5 = "";
    for (int i = 0, l = s.length (); i < l; i ++) s5 += (char) (s.charAt (i) ^ (i % 5 == 0 ? 106 : i % 5 == 1 ? 122 : i % 5 == 2 ? 84 : i % 5 == 3 ? 110 : 125));
    errorMessage = s5.intern ();
  }

  //---------------------------------------------------------//
  public Object calculate ()
  {
    Argument argExpr = null, condArg = null;

    int argCount = args.size ();
    if (argCount == 0) throw new ReportException (errorMessage);
    else argExpr = args.get (0);

    if (argCount > 1) condArg = args.get (1);

    RecordList records = dataSet.getRecordList ();

    int recordsCount = records.size ();
    CellFilter cellFilter = null;
    if (condArg != null) cellFilter = new ConditionFilter (condArg);

    for (int i = 0; i < recordsCount; i++)
    {
      DataRecord currentRec = records.get (i);
      if (cellFilter != null && !cellFilter.accept (currentRec)) continue;
      
      // The first argument is evaluated without a record being passed to it, so the matched record
      // is made the data set's current one before getValue is called.
      dataSet.setCurrent (currentRec);
      currentRec.setCalcValue (argExpr.getValue());
      return currentRec;
    }

    return null;
  }

  protected boolean canOptimized ()
  {
    return false;
  }
}
