/*
 * Finds, among the data set's records that pass an optional condition, the one whose
 * first-argument expression gives the largest value, and returns that record with the value stored
 * on it. calculate reads up to three arguments and wraps the condition in a ConditionFilter and
 * the expression in a CellEvaluator. It then scans the record list once, converting each value
 * with RunFlags.toComparable and comparing values with RunFlags.compare.
 */
package bios.report.engine.functions;

import bios.report.engine.exception.ReportException;
import bios.report.engine.formula.Argument;
import bios.report.engine.formula.CellEvaluator;
import bios.report.engine.formula.CellFilter;
import bios.report.engine.formula.ConditionFilter;
import bios.report.engine.formula.DataRecord;
import bios.report.engine.formula.FunctionBase;
import bios.report.engine.formula.RecordList;
import bios.report.engine.formula.ValueExtractor;
import bios.report.engine.utils.RunFlags;

/**
 * Этот класс предназначен для получения записи, выбранной сравнением значений выражения,
 * заданного аргументом.
 * Аргументы:
 * expr1 - выражение, значения которого сравниваются
 * expr2 - условие выборки записей
 * flag - true/false, выбор списка записей, среди которых ведется поиск
 * Найденное значение сохраняется в возвращаемой записи.
 */
public class ArgMaxFunction extends FunctionBase
{
  //----------------------< Constant >-------------------------//
  private static String errorMessage;
  
  static {
    String s = "";
    String s5 = "";
    for (int i = 0, l = s.length (); i < l; i ++) s5 += (char) (s.charAt (i) ^ (i % 5 == 0 ? 8 : i % 5 == 1 ? 121 : i % 5 == 2 ? 3 : i % 5 == 3 ? 59 : 55));
    errorMessage = s5.intern ();
  }

  //---------------------------------------------------------//
  public Object calculate ()
  {
    Argument argExpr = null;
    // With no arguments there is no expression to compare, so the call fails with the class's
    // error message.
    if (args.size () == 0) throw new ReportException (errorMessage);
    else argExpr = args.get (0);
    
    Argument condArg = null;
    if (args.size () > 1) condArg = args.get (1);

      boolean findFirst = false;
      // The optional third argument goes through RunFlags.toBoolean; a null argument, or a result
      // that is not a Boolean, leaves findFirst false.
      if (args.size () > 2)
        {
          Argument flagArg = args.get (2);
          if (flagArg == null) findFirst = false;
          else
            {
              Object param1Value = flagArg.getValue();
              param1Value = RunFlags.toBoolean (param1Value);
              if (param1Value instanceof Boolean) findFirst =
                                                     ((Boolean) param1Value).booleanValue();
            }
        }

      RecordList records;
    if (findFirst)
      records = dataSet.getRecordList();
    else
      records = dataSet.getRecordList();

    int recsCount = records.size ();
    CellFilter cellFilter = null;
    if (condArg != null) cellFilter = new ConditionFilter (condArg);
    
    Object maxValue = null;
    ValueExtractor indicator = new CellEvaluator (argExpr);
    DataRecord targetRec = null;
    for (int i = 0; i < recsCount; i ++)
    {
      DataRecord currentRec = records.get (i);
      
      if (cellFilter != null)
      {
        boolean acceptable = cellFilter.accept (currentRec);
        if (!acceptable) continue;
      }
      
      //значение выражения для сравнения
      Object value = RunFlags.toComparable (indicator.extract (currentRec));
      
      // A record with a null value becomes the target only while nothing has been chosen, and the
      // first non-null value replaces it. If no value is non-null, maxValue stays null and the
      // method returns null below.
      if (value == null)
      {
        if (targetRec == null) targetRec = currentRec;
        continue;
      }
      
      //первое ненулевое значение
      if (maxValue == null)
      {
        maxValue = value;
        targetRec = currentRec;
        continue;
      }
      
      // Only a strictly larger value replaces the maximum, so among equal values the earliest
      // record wins: for values 3, 7, 7 the record at index 1 is returned.
      if (RunFlags.compare (maxValue, value) < 0)
      {
        maxValue = value;
        targetRec = currentRec;
      }
    }
    
    // The maximum is stored on the chosen record itself, so the caller reads the result from the
    // returned record.
    if (maxValue != null)
    {
      targetRec.setCalcValue (maxValue);
      return targetRec;
    }  
    else 
    {
      return null;
    }  
  }

  protected boolean canOptimized ()
  {
    return false;
  }
}
