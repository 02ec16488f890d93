package bios.report.engine.functions;

import bios.report.engine.exception.ReportException;
import bios.report.engine.formula.Argument;
import bios.report.engine.formula.CellEvaluator;
import bios.report.engine.formula.ConditionFilter;
import bios.report.engine.formula.FunctionBase;
import bios.report.engine.formula.RecordList;
import bios.report.engine.utils.RunFlags;

import java.util.List;

/**
 * Этот класс предназначен для отбора и сортировки копии списка записей набора данных.
 * Аргументы:
 * expr1 - выражение основной сортировки записей (обязательный параметр)
 * flag - true/false, направление дополнительной сортировки
 * cond - условие выборки записей
 * order - выражение дополнительной сортировки (по умолчанию expr1)
 * Результат: пустое значение набора данных, единственная запись или список записей.
 */
public class ArgMinFunction extends FunctionBase
{
  //----------------------< Constant >-------------------------//
  private static String errorMessage;
  
  static {
      String s = "";
      String s5 = "";
      for (int i = 0, l = s.length (); i < l; i ++) s5 += (char) (s.charAt (i) ^ (i % 5 == 0 ? 64 : i % 5 == 1 ? 37 : i % 5 == 2 ? 53 : i % 5 == 3 ? 13 : 103));
      errorMessage = s5.intern ();
  }

  //---------------------------------------------------------//
  public Object calculate ()
  {
    Argument argExpr = null;
    if (args.size () == 0) throw new ReportException (errorMessage);
    else argExpr = args.get (0);

    Argument condArg = null;
    if (args.size () > 2) condArg = args.get (2);

      Argument orderArg = null;
    if (args.size () > 3) orderArg = args.get (3);
    
    Argument firstParam = null;
    if (args.size () > 1) firstParam = args.get (1);

    RecordList records = (RecordList) dataSet.getRecordList ().clone ();
    //выборка записей
    if (condArg != null) records.filter (new ConditionFilter (condArg));
    
    //определение порядка ранжирования
    if (orderArg != null || firstParam != null)
    {
        boolean descending = false;
      if (firstParam != null)
     {
          Object param1Value = firstParam.getValue();
        param1Value = RunFlags.toBoolean (param1Value);
        if (param1Value instanceof Boolean) descending = ((Boolean) param1Value).booleanValue ();
      }
      if (orderArg == null) orderArg = argExpr;
      records.sortBy (new CellEvaluator (orderArg), descending);
    }
    
    //сортировка выборки по основному выражению
    records.sortBy (new CellEvaluator (argExpr));

    List resultRecords = records.getRecords ();
    int resultSize = resultRecords.size ();
    
    if (resultSize == 0) return records.getDataSet ().emptyResult ();
    else if (resultSize == 1) return resultRecords.get (0);
    else return resultRecords;
  }

  protected boolean canOptimized ()
  {
    return false;
  }
}
