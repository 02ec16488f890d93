/*
 * Base class for user formula functions. calculate reads each argument's value, converts it
 * through RunFlags.convert and passes the resulting array to the subclass's calc. getCellSize lets
 * a subclass size its output to the grid's current cell.
 */
package bios.report.engine.api;

import bios.report.engine.ExtCell;
import bios.report.engine.formula.Argument;
import bios.report.engine.formula.Expression;
import bios.report.engine.formula.FunctionBase;
import bios.report.engine.utils.RunFlags;

public abstract class CustomFunction extends FunctionBase {

    public final Object calculate() {
        boolean b = UserContext.dispatchFlag;
        Object[] args = new Object[this.args.size()];
        Object obj = null;
        boolean stopped = false;
        for (int i = 0; i < this.args.size(); i++) {
            Argument argument = this.args.get(i);
            if (b) {
                obj = argument;
                stopped = true;
                break;
            }
            Object value = null;
            // A null argument slot reaches calc as null and is not evaluated.
            if (argument != null) {
                value = RunFlags.convert(argument.getValue());
            }
            args[i] = value;
        }
        if (!stopped) {
            obj = calc(args);
        }
        if (Expression.flipped) {
            UserContext.dispatchFlag = !b;
        }
        return obj;
    }

    public abstract Object calc(Object[] args);

    /**
     * Returns {width, height} of the grid's current cell, or {0, 0} when there is no grid or no
     * current cell.
     */
    protected final int[] getCellSize() {
        ExtCell cell = null;
        if (grid != null) {
            cell = grid.getCurrent();
        }
        if (cell != null) {
            return new int[]{cell.getWidth(), cell.getHeight()};
        }

        return new int[]{0, 0};
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    protected boolean canOptimized() {
        return false;
    }
}
