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
 * Этот класс предназначен для отбора и сортировки записей.
 * Аргументы:
 * expr1 - выражение основной сортировки записей (обязательный параметр)
 * flag - true/false, направление дополнительной сортировки
 * cond - условие выборки записей
 * order - выражение дополнительной сортировки (по умолчанию expr1)
 * Результат: пустое значение набора данных, единственная запись или список записей.
 */

public class RankFunction extends FunctionBase
{
  private static String errorMessage;
  
  static {
    String s = "";
    String s5 = "";
    for (int i = 0, l = s.length (); i < l; i ++) s5 += (char) (s.charAt (i) ^ (i % 5 == 0 ? 93 : i % 5 == 1 ? 80 : i % 5 == 2 ? 124 : i % 5 == 3 ? 118 : 81));
    errorMessage = s5.intern ();
  }

  //-----------------------------------------------------------------------
  //создание дочерней коллекции записей
  RecordList newGroup ()
  {
    return (RecordList) dataSet.getRecordList ().clone ();
  }
  
  public Object calculate ()
  {
    //получение аргументов вызова; при их отсутствии - исключительная ситуация
    Argument argExpr = null;
    if (args.size () == 0) throw new ReportException (errorMessage);
    else argExpr = args.get (0);

    //признак направления дополнительной сортировки
      Argument firstParam = null;
    if (args.size () > 1) firstParam = args.get (1);
    if (firstParam != null && firstParam.getValue () == null) firstParam = null;

      Argument condArg = null;
    if (args.size () > 2) condArg = args.get (2);

      Argument orderArg = null;
      if (args.size () > 3) orderArg = args.get (3);

    RecordList records = newGroup ();

      //выборка записей
    if (condArg != null) records.filter (new ConditionFilter (condArg));
    
    if (orderArg != null || firstParam != null)
    {
      //определение порядка ранжирования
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
}
