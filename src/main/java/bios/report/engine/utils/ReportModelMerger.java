/*
 * Merges a business model into a report in one pass: it scans the report grid for cells whose view
 * starts with a marker string and turns each into a CellBinding. It then groups bindings with
 * matching keys into DataSetGroups, adds one data set per group to the report, applies the
 * bindings and copies the model's parameters. The two marker strings sit XOR-encoded in a static
 * array and are decoded in place by the static initializer when the class loads.
 */
package bios.report.engine.utils;

import bios.report.core.model.Report;
import bios.report.core.model.bizmodel.BizModel;
import bios.report.core.model.bizmodel.BizModelRef;
import bios.report.core.model.core.ICell;
import bios.report.core.model.core.IGrid;
import bios.report.core.model.docket.Parameter;
import bios.report.engine.ReportEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges a business object model into a report definition: the cell bindings of the
 * report grid are grouped, one data set per group is added to the report, and the
 * parameters of the model are copied into the report.
 */
public class ReportModelMerger {
    /**
     * Applies the model to the report. Nothing is done if the model or the report is missing.
     */
    public static void applyBizModel(BizModel model, Report originalReport) {
        // Returns before touching the report when the model or report is null, or when the engine
        // mode differs from the compared literal.
        if (model == null || originalReport == null || !ReportEngine.getMode().equals(""))
            return;
        // Collect the cell bindings, skipping the cells covered by a column span.
        List bindings = new ArrayList();
        BizModelRef bizModelRef = originalReport.getBizModelRef();
        IGrid grid = originalReport.getGrid();
        for (int r = 1; r <= grid.getRowCount(); r++) {
            for (int c = 1; c <= grid.getColCount(); c++) {
                ICell cell = grid.getCell(r, c);
                if (cell == null)
                    continue;
                String view = cell.getProps()[0];
                if (view.startsWith(decodeStrings[0])) {
                    // The first two characters of the view are dropped before the rest goes to the
                    // binding, and only bindings that report themselves bound are kept.
                    CellBinding binding = new CellBinding(cell, view.substring(2), model);
                    if (binding.isBound())
                        bindings.add(binding);
                }
                // Skips the columns covered by a span: a cell at column 2 with span 3 sets c to 4,
                // and the loop increment then moves on to column 5.
                if (cell.getColSpan() > 1)
                    c += cell.getColSpan() - 1;
            }

        }
        // Assign every binding to a matching data set group, creating groups as needed.
        List groups = new ArrayList();
        DataSetGroup group = null;
        // Grouping works on a copy, so bindings still holds every binding for the apply step
        // below; each outer pass removes at least the first pending binding, so the loop ends.
        List pending = new ArrayList(bindings);
        while (pending.size() > 0) {
            CellBinding binding = (CellBinding) pending.get(0);
            boolean found = false;
            int index = 0;
            do {
                if (index >= groups.size())
                    break;
                group = (DataSetGroup) groups.get(index);
                if (group.matches(binding.getBindingKey())) {
                    found = true;
                    break;
                }
                index++;
            } while (true);

            if (!found) {
                // A new group's name is the second marker followed by the number of groups so far,
                // so the first group gets suffix 0 and the next 1, keeping names distinct.
                group = new DataSetGroup(model, new StringBuffer().append(decodeStrings[1]).append(groups.size()).toString(), binding.getBindingKey());
                groups.add(group);
            }
            binding.setDataSetName(group.getName());
            pending.remove(binding);
            // Assign the remaining bindings that match an existing group.
            for (int j = 0; j < pending.size();) {
                CellBinding binding2 = (CellBinding) pending.get(j);
                for (int k = 0; k < groups.size(); k++) {
                    group = (DataSetGroup) groups.get(k);
                    if (group.matches(binding2.getBindingKey())) {
                        binding2.setDataSetName(group.getName());
                        pending.remove(binding2);
                        // Removing an element shifts the rest left; this decrement cancels the j++
                        // below so the element that moved into slot j is examined next.
                        j--;
                        break;
                    }
                }

                j++;
            }
        }

        // Data sets are added only after every binding has its data set name, and the bindings are
        // applied afterwards, in grid order.
        for (int i = 0; i < groups.size(); i++) {
            group = (DataSetGroup) groups.get(i);
            originalReport.getDataSets().addChild(group.createDataSet(bizModelRef.getFilterRefs()));
        }

        for (int i = 0; i < bindings.size(); i++)
            ((CellBinding) bindings.get(i)).apply();

        List params = model.getParams();
        for (int i = 0; i < params.size(); i++) {
            Parameter param = (Parameter) params.get(i);
            // Each parameter is rebuilt with the constructor from its six fields rather than
            // adding the model's instance itself.
            originalReport.getParameters().addChild(new Parameter(param.getName(),
                                                                  param.getType(),
                                                                  param.getDateFormat(),
                                                                  param.getDefaultVal(),
                                                                  param.getDesc(),
                                                                  param.getSource()));
        }
    }

    private static String[] decodeStrings = new String [] {
        "",
        "",
    };
    
    static {
        // The array initializer runs before this block because it comes first in the source, so
        // both entries are replaced before any method reads them.
        decodeStrings[0] = _decodeString(decodeStrings[0]);
        decodeStrings[1] = _decodeString(decodeStrings[1]);
    }
    
    private static String _decodeString(String str) {
        char[] chars = str.toCharArray();
        
        for(int i = 0; i < chars.length; i++)
        {
            char key;
            
            // The key cycles through five values by position, so characters 0 and 5 share a key;
            // XOR with the same key undoes itself.
            switch(i % 5)
            {
                case 0:
                    key = 0xB;
                    break;
                
                case 1:
                    key = 0x7D;
                    break;
                
                case 2:
                    key = 0x3D;
                    break;
                
                case 3:
                    key = 0x52;
                    break;
                
                default:
                    key = 0x6B;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        
        // intern returns the pooled canonical instance of the decoded string.
        return new String(chars).intern();
    }
}
