/*
 * Implements the range(base, left, top) report formula: parseArgs splits the argument text into
 * left and top head references, parseRef turns each one into a HeadPosition holding a head cell
 * plus an absolute, relative or current location, and calculate walks the grid from the current
 * cell through those positions to build a HeadCellRef. parseArgs must run before calculate,
 * because calculate only reads the leftRefs and topRefs lists that parseArgs fills. calculate also
 * writes a default head cell into any HeadPosition that has none, so a choice made from the first
 * call's base stays in the lists for later calls. Error texts come from the messages table, which
 * decode builds once.
 */
package bios.report.engine.range;

import bios.report.engine.ExtCell;
import bios.report.engine.ReportGrid;
import bios.report.engine.exception.ReportException;
import bios.report.engine.formula.FunctionBase;
import bios.report.engine.formula.HeadCellRef;
import bios.report.engine.utils.ParamsTokenizer;

import java.util.ArrayList;

public class CellRangeFunction extends FunctionBase
{
    /*
     * V=range(base, left, top)
     *              base: base cell (HeadCellRef)
     *              left: reference to the left part
     *              top: reference to the top part
     */

    protected ArrayList leftRefs;
    /**
     * Both lists hold HeadPosition entries in argument order, and each entry moves the left or top
     * head one more level in calculate.
     */
    protected ArrayList topRefs;

    /**
     * The lists start empty so parseArgs can append to them; localeIndex is inherited from
     * FunctionBase.
     */
    public CellRangeFunction()
    {
        localeIndex = 14;
        leftRefs = new ArrayList();
        topRefs = new ArrayList();
    }

    /**
     * The text is split on ';' into a left and a top part, and each part is split on ',' into
     * references. Empty pieces are skipped, a missing top part leaves topRefs empty, and any ';'
     * part after the second is ignored. Entries are appended to the lists already held, which are
     * never cleared here.
     */
    public void parseArgs(String str)
    {
        /* two parameters, left header and top header
         * left headers and top headers are parsed int to List one by one */
        ParamsTokenizer st1 = new ParamsTokenizer(str, ';');
        String left = null;
        String top = null;

        if (st1.hasMoreTokens())
            left = st1.nextToken();

        if (st1.hasMoreTokens())
            top = st1.nextToken();

        if (left != null && left.length() > 0)
        {
            st1 = new ParamsTokenizer(left, ',');

            while (st1.hasMoreTokens())
            {
                String elem = st1.nextToken();

                if (elem.length() > 0)
                {
                    leftRefs.add(parseRef(elem));
                }
            }
        }

        if (top != null && top.length() > 0)
        {
            st1 = new ParamsTokenizer(top, ',');

            while (st1.hasMoreTokens())
            {
                String elem = st1.nextToken();

                if (elem.length() > 0)
                {
                    topRefs.add(parseRef(elem));
                }
            }
        }
    }

    /**
     * Examples: "B2:+1" gives mode 1 with offset 1 and the cell from grid.getSource("B2"). "3" has
     * no leading letter, so it becomes the location, giving mode 0 with offset 2 and no cell. "B2"
     * alone gives mode 2.
     */
    protected HeadPosition parseRef(String str)
    {
        /* one head reference string parse to HeadPosition
         * <REF>:<LOC>
         *             REF: cell ref, the reference of the real head
         *             LOC: location
         *               omitted: current cell in this head level
         *               -n: backwards n cell in this head level
         *               +n: forwards n cell in this head level
         *               n: nth cell in this head level
         */

        ParamsTokenizer st1 = new ParamsTokenizer(str, ':');
        String ref = null;
        String loc = null;
        HeadPosition result;

        if (st1.hasMoreTokens())
            ref = st1.nextToken();

        if (st1.hasMoreElements())
            loc = st1.nextToken();

        /* if only one parameter, assume it is loc instead of ref */
        if (ref != null && ref.length() > 0 && !Character.isLetter(ref.charAt(0)))
        {
            // A single part that starts with a digit, a sign or another non-letter is a location.
            // The reference is dropped, so calculate later fills the head cell from the base.
            loc = ref;
            ref = null;
        }

        result = new HeadPosition();

        if (ref != null)
        {
            // An unknown reference name fails at parse time, with messages[5] followed by the
            // name.
            result.cell = grid.getSource(ref);

            if (result.cell == null)
                throw new ReportException(messages[5] + ref);
        }

        if (loc != null)
        {
            try
            {
                /* mode: 0 = absolute, 1 = relative, 2 = current */
                switch (loc.charAt(0))
                {
                    case '+': result.mode = 1;
                              result.offset = Integer.parseInt(loc.substring(1));

                              break;

                    case '-': result.mode = 1;
                              result.offset = -Integer.parseInt(loc.substring(1));

                              break;

                    // Any location that starts with '0' is relative zero, the same as the current
                    // position, whatever digits follow.
                    case '0': result.mode = 1;
                              result.offset = 0;

                              break;

                    default : result.mode = 0;
                              // A plain number is 1-based in the text, so "1" addresses index 0.
                              result.offset = Integer.parseInt(loc) - 1;

                              break;

                }
            }
            catch (NumberFormatException e)
            {
                // A sign or number that fails to parse is reported as messages[4].
                throw new ReportException(messages[4]);
            }
        }
        else
        {
            // Without a location, mode 2 takes the current cell's own index in that head level.
            result.mode = 2;
        }

        return result;
    }

    /**
     * The param expression must yield a HeadCellRef, and its left cell is the base. The result
     * pairs that base with the resolved left and top heads. Null is returned as soon as any step
     * runs out of cells.
     */
    public Object calculate()
    {
        if (param == null)
            throw new ReportException(messages[1]);

        Object obj = param.calculate();

        if (!(obj instanceof HeadCellRef))
            throw new ReportException(messages[3]);

        ExtCell left = null;
        ExtCell top = null;
        boolean src_left = false;
        boolean src_top = false;

        /* specialized arithmetic decomposition for case one parameter
           and that parameter is the source fact
         */

        ExtCell sourceCell = grid.getSource(messages[2]);

        // When the only left reference is the cell named by messages[2], the left side is not
        // resolved and stays null in the result. The top check below works the same way.
        if (leftRefs.size() == 1 && ((HeadPosition)leftRefs.get(0)).cell == sourceCell)
            src_left = true;

        if (topRefs.size() == 1 && ((HeadPosition)topRefs.get(0)).cell == sourceCell)
            src_top = true;

        HeadCellRef ref = (HeadCellRef)(obj);

        /* get left */
        ExtCell currentCell = grid.getCurrent();
        ExtCell base = ref.getLeft();

        if (!src_left)
        {

            // Resolution starts at the current cell's left head. The left == null branch below
            // applies only when the current cell has no left head; otherwise each reference moves
            // up or down from here.
            left = currentCell.getLeftHead();

            for (int i=0; i<leftRefs.size(); i++)
            {
                HeadPosition r = (HeadPosition)leftRefs.get(i);
                int offset = 0;
                // non-zero when a relative offset runs past the current head
                int overflow = 0;

                // A reference without a cell of its own is filled from the base. A base with ext
                // cells is used as it is, or its left head in arithmetic mode; any other base
                // gives its left head. The choice is stored in the shared HeadPosition.
                if (r.cell == null)
                {
                    if (base.getExtCells() != null)  // leaf header
                    {
                        r.cell = base;

                        if (ReportGrid.arithmeticMode)
                        {
                            r.cell = base.getLeftHead();
                        }
                    }
                    else
                    {
                        r.cell = base.getLeftHead();
                    }
                }

                // stCell is the current cell's position within the referenced head level. Relative
                // and current modes need it and fail with messages[0] when the current cell has
                // none.
                ExtCell stCell = currentCell.getLeftHead(r.cell);

                switch (r.mode)
                {
                    case 0:  // absolute
                             offset += r.offset;
                             break;

                    case 1:  // relative
                             if (stCell == null)
                             {
                                 throw new ReportException(messages[0]);
                             }

                             offset += stCell.getExtInex();
                             offset += r.offset;

                             // Overflow counts how far the target runs past this level. Example:
                             // index 1 in a head of 3 cells with +4 gives offset 5 and overflow 5
                             // - 3 + 1 = 3, while index 0 with -2 gives offset -2 and overflow -2.
                             if (offset < 0)
                             {
                                 overflow = offset;
                             }
                             else
                             {
                                 if (offset >= stCell.extCellSize())
                                 {
                                     overflow = offset - stCell.extCellSize();
                                     overflow++;
                                 }
                             }

                             break;

                    case 2:  // current
                             if (stCell == null)
                             {
                                 throw new ReportException(messages[0]);
                             }

                             offset += stCell.getExtInex();
                             break;
                }

                // If the reference head sits above the current left's source, move up to it;
                // otherwise descend into its sub cell.
                if (left == null)
                {
                    left = r.cell;
                }
                else if (r.cell.isLeftHeadOf(left.getSource()))
                {
                    left = left.getLeftHead(r.cell);
                }
                else
                {
                    left = left.getSubCell(r.cell);
                }

                if (left == null)
                    return null;

                if (overflow != 0)
                {
                    ExtCell targetHead = left.getLeftHead();

                    if (targetHead != null)
                    {
                        int extCellSize = targetHead.extCellSize();

                        // Overflow is carried into sibling heads only when the parent level has
                        // more than one ext cell; otherwise the offset stays as computed.
                        if (extCellSize > 1)
                        {
                            int n = overflow;
                            int subIndex = targetHead.getExtInex();

                            if (n < 0)
                            {
                                /* move backwards into the preceding heads */
                                while (subIndex > 0)
                                {
                                    // Each earlier sibling adds its size to the negative overflow
                                    // until it reaches zero or more. Example: overflow -2 into a
                                    // previous sibling of 4 cells gives n = 2, its third cell, and
                                    // overflow -1 gives 3, its last cell.
                                    subIndex--;
                                    targetHead = targetHead.getExtCell(subIndex);
                                    left = targetHead.getSubCell(left.getSource());
                                    n += left.extCellSize();

                                    if (n >= 0)
                                        break;
                                }
                            }
                            else if (subIndex >= extCellSize - 1)
                            {
                                // At the last sibling there is nowhere forward to go, so the
                                // offset becomes -1.
                                n = -1;
                            }
                            else
                            {
                                /* move forwards into the following heads */
                                while (subIndex < extCellSize - 1)
                                {
                                    subIndex++;
                                    targetHead = targetHead.getExtCell(subIndex);
                                    left = targetHead.getSubCell(left.getSource());

                                    // The overflow n is 1-based here. If the sibling holds at
                                    // least n cells, the target is index n - 1; otherwise its size
                                    // is subtracted and the next sibling is tried. Example:
                                    // overflow 3 into a sibling of 5 cells gives index 2.
                                    if (n <= left.extCellSize())
                                    {
                                        n--;
                                        break;
                                    }

                                    n -= left.extCellSize();

                                    // Running out of siblings ends with an offset of -1.
                                    if (subIndex >= extCellSize - 1)
                                        n = -1;
                                }
                            }

                            offset = n;
                        }
                    }
                }

                // The head at this level is tested before its ext cell at the computed offset is
                // taken, and a missing cell returns null.
                left.testValue();
                left = left.getExtCell(offset);

                if (left == null)
                    return null;

            }
        }

        /* get top */

        if (!src_top)
        {
            // Top heads follow the same steps as the left ones, but a relative top offset is used
            // as computed, with no carry into sibling heads.
            top = currentCell.getTopHead();

            for (int i=0; i<topRefs.size(); i++)
            {
                HeadPosition r = (HeadPosition)topRefs.get(i);
                int offset = 0;

                if (r.cell == null)
                {
                    if (base.getExtCells() != null)
                    {
                        r.cell = base;

                        if (ReportGrid.arithmeticMode)
                        {
                            r.cell = base.getTopHead();
                        }
                    }
                    else
                    {
                        r.cell = base.getTopHead();
                    }
                }

                ExtCell stCell = currentCell.getTopHead(r.cell);

                switch (r.mode)
                {
                    case 0:  // absolute
                             offset += r.offset;
                             break;

                    case 1:  // relative
                             if (stCell == null)
                             {
                                 throw new ReportException(messages[0]);
                             }

                             offset += stCell.getExtInex();
                             offset += r.offset;

                             break;

                    case 2:  // current
                             if (stCell == null)
                             {
                                 throw new ReportException(messages[0]);
                             }

                             offset += stCell.getExtInex();
                             break;
                }

                if (top == null)
                {
                    top = r.cell;
                }
                else if (r.cell.isTopHeadOf(top.getSource()))
                {
                    top = top.getTopHead(r.cell);
                }
                else
                {
                    top = top.getSubCell(r.cell);
                }

                if (top == null)
                    return null;

                top.testValue();
                top = top.getExtCell(offset);

                if (top == null)
                    return null;

            }
        }

        /* return result */
        return new HeadCellRef(base, left, top);
    }


    /**
     * Always false, so the engine treats this function as one it cannot optimize; calculate reads
     * the grid's current cell on every call.
     */
    protected boolean canOptimized()
    {
        return false;
    }


    /**
     * Indexes used above: 0 for a missing current position in a head level, 1 for a missing
     * parameter, 2 as the source cell's name, 3 for a parameter that isn't a HeadCellRef, 4 for a
     * bad location number, and 5 as the prefix for an unknown reference.
     */
    private static final String[] messages = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Each character is XORed with a mask that cycles through five values by position, so decoding
     * twice returns the input. The result is interned.
     */
    private static String decode(String str)
    {
        char[] chars = str.toCharArray();

        for (int i = 0; i < chars.length; i++)
        {
            int mask;

            switch (i % 5)
            {
                case 0:  mask = 8;
                         break;
                case 1:  mask = 118;
                         break;
                case 2:  mask = 2;
                         break;
                case 3:  mask = 29;
                         break;
                default: mask = 68;
                         break;
            }

            chars[i] = (char) (chars[i] ^ mask);
        }

        return new String(chars).intern();
    }

}
