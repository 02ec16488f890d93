/*
 * Selects records from a copy of the data set's record list by an optional condition and orders
 * them by any number of extra sort keys, each with its own direction, followed by the main
 * expression. parseArgs splits the argument text on commas, keeps the first two pieces as the
 * expression and condition in args, and turns each later piece into an entry of pairs, which
 * calculate reads. calculate filters, sorts by all pairs at once with sortByMultiple, then sorts
 * by the main expression. It returns an empty result, the single record, or the list.
 */
package bios.report.engine.functions;

import bios.report.engine.exception.ReportException;
import bios.report.engine.formula.Argument;
import bios.report.engine.formula.CellEvaluator;
import bios.report.engine.formula.ConditionFilter;
import bios.report.engine.formula.FunctionBase;
import bios.report.engine.formula.RecordList;
import bios.report.engine.utils.ParamsTokenizer;
import bios.report.engine.utils.RunFlags;

import java.util.ArrayList;
import java.util.List;

public class MultiCriteriaFunction extends FunctionBase
{
  //----------------------< Attributes >----------------------//
  //пары (выражение сортировки; признак направления)
  private List pairs = new ArrayList (5);

  //----------------------< Constants >-----------------------//
  private static String[] messages = null;
  
  static {
    String[] m = new String[2];
    String s = "";
    String s5 = "";
    for (int i = 0, l = s.length (); i < l; i ++) s5 += (char) (s.charAt (i) ^ (i % 5 == 0 ? 51 : i % 5 == 1 ? 103 : i % 5 == 2 ? 6 : i % 5 == 3 ? 31 : 64));
    m[0] = s5.intern ();
    
    s = "";
    s5 = "";
    for (int i = 0, l = s.length (); i < l; i ++) s5 += (char) (s.charAt (i) ^ (i % 5 == 0 ? 51 : i % 5 == 1 ? 103 : i % 5 == 2 ? 6 : i % 5 == 3 ? 31 : 64));
    m[1] = s5.intern ();
    
    messages = m;
  }

  //-----------------------------------------------------------------------
  //разбор строки аргументов: первые два - выражение и условие, далее - пары сортировки
  protected void parseArgs (String argsText)
  {
    if (argsText != null) argsText = argsText.trim ();
    ParamsTokenizer tokenizer =
            new ParamsTokenizer (argsText, ',');

    int ind = 0;
    while (tokenizer.hasMoreElements ())
    {
      String element = tokenizer.nextToken ().trim ();
      if (element.length () > 0)
      {
        // ind counts every piece, empty ones too, so in "a,,b;true" the expression is a, the
        // condition slot gets null, and b;true becomes the first pair.
        if (ind < 2)
        {
          Argument arg = null;
          if (grid != null) arg = new Argument (grid, dataSet, element);
          else arg = new Argument (context, dataSet, element);
          //add argument into arguments list
          args.add (arg);
        }
        else
        {
          Object[] pair = new Object[2];
          pairs.add (pair);
          // The direction defaults to false, and a piece like "x" or "x;" leaves it so. A piece
          // like "x;flag" replaces it with an Argument that is evaluated later in calculate; parts
          // after the second semicolon-separated one are ignored.
          pair[1] = new Boolean (false);
          
          ParamsTokenizer t = new ParamsTokenizer (element, ';');
          for (int i = 0; t.hasMoreElements () && i < 2; i++)
          {
            String sorting = t.nextToken ().trim ();
            if (sorting.length () > 0)
            {
              Argument arg = null;
              if (grid != null) arg = new Argument (grid, dataSet, sorting);
              else arg = new Argument (context, dataSet, sorting);
              //add argument into pair
              pair[i] = arg;
            }
          }
        }
      }
      else
      {
        // An empty piece after the first two adds a null pair, which calculate rejects with
        // messages[0].
        if (ind < 2) args.add (null);
        else pairs.add (null);
      }
      ind ++;
    }
  }

  public Object calculate ()
  {
    Argument argExpr = null, condArg = null;

    int argCount = args.size ();
    if (argCount == 0) throw new ReportException (messages[1]);
    else argExpr = args.get (0);

    if (argCount > 1) condArg = args.get (1);

    RecordList records = (RecordList) dataSet.getRecordList ().clone ();

    //условие отбора записей
    if (condArg != null) records.filter (new ConditionFilter (condArg));
    
    int pairsCount = pairs.size ();

    if (pairsCount > 0)
    {
      CellEvaluator[] sortKeys = new CellEvaluator[pairsCount];
      boolean[] descending = new boolean[pairsCount];
      for (int i = 0; i < pairsCount; i++)
      {
        Object[] pair = (Object[]) pairs.get (i);
        // A null pair, or a pair with no sort expression, gives nothing to sort on, so either one
        // stops the calculation with messages[0].
        if (pair == null) throw new ReportException (messages[0]);
        Object obj = pair[0];
        
        if (obj instanceof Argument)
        {
          sortKeys[i] = new CellEvaluator ((Argument) pair[0]);
        }
        else throw new ReportException (messages[0]);
        
        if (pair[1] instanceof Boolean)
        {
          descending[i] = ((Boolean) pair[1]).booleanValue ();
        }
        else
        {
          obj = pair[1];
          // A direction Argument is evaluated here on each call; if RunFlags.toBoolean does not
          // turn its value into a Boolean, descending stays false for that key.
          if (obj instanceof Argument)
          {
            Object param1Value = ((Argument) pair[1]).getValue();
            param1Value = RunFlags.toBoolean (param1Value);
            if (param1Value instanceof Boolean) descending[i] = ((Boolean) param1Value).booleanValue ();
          }
        }
      }
      records.sortByMultiple (sortKeys, descending);
    }
    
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
