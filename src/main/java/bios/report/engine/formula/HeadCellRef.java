/*
 * Represents a reference to a template cell that is resolved against the expanded report grid
 * through left and top head cells. calculate reads the grid's current cell, or its saved current
 * cell when useSaved is set, and stores the expanded heads it shares with the base cell.
 * resolveCell and getCalcValue then walk down from those heads to one matching expanded cell,
 * while collectCells gathers every expanded instance of the base cell the heads cover. leftHead
 * and topHead are mutable state shared by these steps, so calculate or the setters must run before
 * resolving.
 */
package bios.report.engine.formula;

import bios.report.engine.ExtCell;
import bios.report.engine.FExtCell;

import java.util.ArrayList;
import java.util.List;

public class HeadCellRef extends Expression implements CalcValueSource {
  private ExtCell baseCell;
  private ExtCell leftHead;
  private ExtCell topHead;
  /**
   * When true, calculate and collectCells read the grid's saved current cell instead of the live
   * one; the three-head constructor leaves it false.
   */
  private boolean useSaved;

  public HeadCellRef(ExtCell baseCell, boolean useSaved) {
    this.baseCell = baseCell;
    this.useSaved = useSaved;
  }

  public HeadCellRef(ExtCell baseCell) {
    this(baseCell, false);
  }

  public HeadCellRef(ExtCell baseCell, ExtCell leftHead, ExtCell topHead) {
    this.baseCell = baseCell;
    this.leftHead = leftHead;
    this.topHead = topHead;
  }

  protected boolean canOptimized() {
    return false;
  }

  public ExtCell getLeft() {
    return baseCell;
  }

  public ExtCell getRight() {
    return leftHead;
  }

  public void setLeftHead(ExtCell head) {
    leftHead = head;
  }

  public ExtCell getTopHead() {
    return topHead;
  }

  public void setTopHead(ExtCell head) {
    topHead = head;
  }

  /**
   * For each direction, the head common to the base cell and the current cell's template source is
   * looked up; if one exists, the current cell's expanded copy of that head replaces the stored
   * head, otherwise the earlier head is kept. Returning this lets callers use the result as a
   * CalcValueSource.
   */
  public Object calculate() {
    ExtCell current;
    if (useSaved) {
      current = baseCell.getExtGrid().getSavedCurrent();
    } else {
      current = baseCell.getExtGrid().getCurrent();
    }

    ExtCell head = baseCell.getCommonLeftHead(current.getSource());
    if (head != null) {
      leftHead = current.getLeftHead(head);
    }
    head = baseCell.getCommonTopHead(current.getSource());
    if (head != null) {
      topHead = current.getTopHead(head);
    }
    return this;
  }

  /**
   * Returns the id of the referenced cell.
   */
  public String toExpression() {
    return baseCell.getExcelId();
  }

  public ExtCell resolveCell() {
    return findCell(leftHead, topHead);
  }

  /**
   * Descends recursively: with no left head it follows top's sub cells that are top heads of the
   * base cell; with a left head it follows left's sub cells that are left heads of the base cell
   * and lie under top. Only the first matching sub cell is followed. The result is an instance
   * whose source is the base cell, the base cell itself when both heads are null, or null when no
   * path matches.
   */
  private ExtCell findCell(ExtCell left, ExtCell top) {
    if (left == null) {
      if (top == null) {
        return baseCell;
      }
      if (top.getSource() == baseCell) {
        return top;
      }
      for (int i = 0; i < top.getSubSize(); i++) {
        ExtCell t = top.getSubCell(i);
        if (t.getSource().isTopHeadOf(baseCell)) {
          return findCell(null, t);
        }
      }
    } else {
      if (left.getSource() == baseCell) {
        return left;
      }
      for (int i = 0; i < left.getSubSize(); i++) {
        ExtCell l = left.getSubCell(i);
        if (l.getSource().isLeftHeadOf(baseCell)
                && (top == null || top.isTopHeadOf(l))) {
          return findCell(l, top);
        }
      }
    }
    return null;
  }

  public Object getCalcValue() {
    ExtCell cell = resolveCell();
    // A reference that resolves to no cell yields null rather than a value.
    return cell != null ? cell.getCalcValue() : null;
  }

  /**
   * Creates a new list when given null; otherwise appends to the given list and returns it.
   */
  public List collectCells(List cellList) {
    if (cellList == null) {
      cellList = new ArrayList();
    }

    ExtCell cur;
    if (useSaved) {
      cur = baseCell.getExtGrid().getSavedCurrent();
    } else {
      cur = baseCell.getExtGrid().getCurrent();
    }

    // When both stored heads are the current cell itself, instances are gathered around the
    // current cell instead of by descending from the heads.
    if (leftHead == cur && topHead == cur) {
      // For extend "2" or "3", every expanded copy of the current cell is taken directly.
      if ("2".equals(baseCell.getExtend())
              || "3".equals(baseCell.getExtend())) {
        for (int i = 0; i < cur.extCellSize(); i++) {
          cellList.add(cur.getExtCell(i));
        }
      } else {
        // Each pair of top-head and left-head copies is crossed, falling back to the current cell
        // when it has no head. A sub cell of the left copy is kept only if it is an instance of
        // the base cell directly under that top copy.
        ExtCell curTopHead = cur.getTopHead();
        if (curTopHead == null) {
          curTopHead = cur;
        }
        ExtCell curLeftHead = cur.getLeftHead();
        if (curLeftHead == null) {
          curLeftHead = cur;
        }
        for (int t = 0; t < curTopHead.extCellSize(); t++) {
          ExtCell top = curTopHead.getExtCell(t);
          for (int l = 0; l < curLeftHead.extCellSize(); l++) {
            ExtCell left = curLeftHead.getExtCell(l);
            for (int i = 0; i < left.getSubSize(); i++) {
              ExtCell tmpCell = left.getSubCell(i);
              if (tmpCell.getSource() == baseCell
                      && top.isDirectTopHeadOf(tmpCell)) {
                cellList.add(tmpCell);
              }
            }
          }
        }
      }
    } else {
      collectCellsFrom(cellList, leftHead, topHead);
    }

    return cellList;
  }

  /**
   * Recursively appends instances of the base cell found below the given heads. Extend "2" and "3"
   * follow one direction at a time. With no heads, "3" starts from the root left head's copies and
   * "2" from the root top head's copies. A given head that is itself an instance is added;
   * otherwise the descent continues through the copies of the sub cell that heads the base cell.
   * Passing both heads under these extends adds nothing.
   */
  private void collectCellsFrom(List cellList, ExtCell left, ExtCell top) {
    if ("2".equals(baseCell.getExtend()) || "3".equals(baseCell.getExtend())) {
      if (left == null && top == null) {
        if ("3".equals(baseCell.getExtend())) {
          ExtCell head = baseCell.getRootLeftHead();
          for (int i = 0; i < head.extCellSize(); i++) {
            collectCellsFrom(cellList, head.getExtCell(i), null);
          }
        } else {
          ExtCell head = baseCell.getRootTopHead();
          for (int i = 0; i < head.extCellSize(); i++) {
            collectCellsFrom(cellList, null, head.getExtCell(i));
          }
        }
      } else if (left != null && top == null) {
        if (left.getSource() == baseCell) {
          cellList.add(left);
        } else {
          // first sub cell heading the base cell, otherwise the last one
          ExtCell tmpCell = null;
          for (int i = 0; i < left.getSubSize(); i++) {
            tmpCell = left.getSubCell(i);
            if (tmpCell.getSource().isLeftHeadOf(baseCell)) {
              break;
            }
          }
          for (int i = 0; i < tmpCell.extCellSize(); i++) {
            collectCellsFrom(cellList, tmpCell.getExtCell(i), null);
          }
        }
      } else if (top != null && left == null) {
        if (top.getSource() == baseCell) {
          cellList.add(top);
        } else {
          ExtCell tmpCell = null;
          for (int i = 0; i < top.getSubSize(); i++) {
            tmpCell = top.getSubCell(i);
            if (tmpCell.getSource().isTopHeadOf(baseCell)) {
              break;
            }
          }
          for (int i = 0; i < tmpCell.extCellSize(); i++) {
            collectCellsFrom(cellList, null, tmpCell.getExtCell(i));
          }
        }
      }
    } else if (left != null) {
      // When left directly heads the base cell, its sub cells that are base-cell instances are
      // taken, filtered by top when one is given. Otherwise the descent passes through each copy
      // of the intermediate left head and keeps top.
      if (left.getSource().isDirectLeftHeadOf(baseCell)) {
        for (int i = 0; i < left.getSubSize(); i++) {
          ExtCell tmpCell = left.getSubCell(i);
          if (tmpCell.getSource() == baseCell
                  && (top == null || top.isTopHeadOf(tmpCell))) {
            cellList.add(tmpCell);
          }
        }
      } else {
        ExtCell tmpCell = null;
        for (int i = 0; i < left.getSubSize(); i++) {
          tmpCell = left.getSubCell(i);
          if (tmpCell.getSource().isLeftHeadOf(baseCell)) {
            break;
          }
        }
        for (int i = 0; i < tmpCell.extCellSize(); i++) {
          collectCellsFrom(cellList, tmpCell.getExtCell(i), top);
        }
      }
    } else if (top != null) {
      // With only a top head, the same descent runs down the top side, and instances under a
      // direct top head are added without further filtering.
      if (top.getSource().isDirectTopHeadOf(baseCell)) {
        for (int i = 0; i < top.getSubSize(); i++) {
          ExtCell tmpCell = top.getSubCell(i);
          if (tmpCell.getSource() == baseCell) {
            cellList.add(tmpCell);
          }
        }
      } else {
        ExtCell tmpCell = null;
        for (int i = 0; i < top.getSubSize(); i++) {
          tmpCell = top.getSubCell(i);
          if (tmpCell.getSource().isTopHeadOf(baseCell)) {
            break;
          }
        }
        for (int i = 0; i < tmpCell.extCellSize(); i++) {
          collectCellsFrom(cellList, null, tmpCell.getExtCell(i));
        }
      }
    } else {
      // With no heads, the descent starts from every copy of the root left head, or else from the
      // root top head's copies; a base cell that is its own root in both directions is added as
      // is.
      ExtCell head = baseCell.getRootLeftHead();
      top = baseCell.getRootTopHead();
      if (head != baseCell) {
        for (int i = 0; i < head.extCellSize(); i++) {
          collectCellsFrom(cellList, head.getExtCell(i), null);
        }
      } else if (top != baseCell) {
        for (int i = 0; i < top.extCellSize(); i++) {
          collectCellsFrom(cellList, null, top.getExtCell(i));
        }
      } else {
        cellList.add(baseCell);
      }
    }
  }

  /**
   * Resolves against the current position and returns that cell's expression; the resolved cell is
   * cast to FExtCell, so it must be one.
   */
  public String getExpression() {
    HeadCellRef ref = (HeadCellRef) calculate();
    FExtCell cell = (FExtCell) ref.resolveCell();
    return cell.getExp();
  }
}
