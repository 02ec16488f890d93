/*
 * Prepares a grid for fill-in mode from a FillinSet, changing both the grid and the set in place.
 * For an ordinary set, it lists the grid's visible (top-left) cells and passes each operation to
 * expandOperation, which turns an operation whose fields list several cells into one sub-operation
 * per cell. Field references that name no visible cell are then expanded through RefExpander, and
 * visible ids are upper-cased. Last, every visible cell the fields reach is gathered, without
 * duplicates, into grid.fillinCells. For a custom set, fillinCells instead gets every visible cell
 * that has a control.
 */
package bios.report.engine;

import bios.report.core.model.fillin.FillinField;
import bios.report.core.model.fillin.FillinOperation;
import bios.report.core.model.fillin.FillinSet;
import bios.report.engine.utils.RefExpander;

import java.util.ArrayList;
import java.util.List;

public class FillinProcessor {
		
	protected static void applyFillin(FillinSet fs, ExtGrid grid) {
		// Fresh lists on each call, so cells from an earlier set never carry over; fillinValues is
		// only created here, not filled.
		grid.fillinMode = true;
		grid.fillinValues = new ArrayList();
		grid.fillinCells = new ArrayList();

		if ( !fs.isCustom() ) {
			// Holds upper-case ids, so all later contains checks must use upper-cased ids; rows
			// and columns are 1-based.
			ArrayList visibleCells = new ArrayList();
			
			//get all visible (top-left) cells
			for ( int i = 1; i <= grid.getRowCount(); i++ ) {
				for ( int j = 1; j <= grid.getColCount(); j++ ) {
					if ( grid.isTopLeft(i, j) ) {
						visibleCells.add(grid.getExtCell(i,j).getExcelId().toUpperCase());
					}
				}
			}

			//an operation whose fields list several cells is broken into several operations (one for each cell)
			ArrayList toBeAddedOps = new ArrayList();
			for ( int i = 0; i < fs.getOperations().size(); i++ ) {
				FillinOperation op = (FillinOperation)fs.getOperations().get(i);
				ArrayList ops = expandOperation(op, grid, visibleCells);
				if ( ops != null ) {
					toBeAddedOps.addAll(ops);
					// Removing and stepping i back keeps the element that shifts into slot i from
					// being skipped; the sub-operations are appended after the loop so they are
					// not expanded again.
					fs.getOperations().remove(op);
					i--;
				}
			}
			
			if ( toBeAddedOps.size() > 0 ) {
				fs.getOperations().addAll(toBeAddedOps);
			}
			
			//expand references to non-visible cells, make visible cell ids upper-case
			for ( int i = 0; i < fs.getOperations().size(); i++ ) {
				FillinOperation op = (FillinOperation)fs.getOperations().get(i);
				for ( int j = 0; j < op.getFillinFields().size(); j++ ) {
					FillinField field = (FillinField)op.getFillinFields().get(j);
					
					// Any id not found among the visible cells, in any letter case, is treated as
					// a reference to expand.
					if ( !visibleCells.contains(field.getCell().toUpperCase()) ) {
						String ref = field.getCell();
						ArrayList includedVisibleCells = new ArrayList();
						
						try {
							// RefExpander fills includedVisibleCells with the visible cells that
							// the reference covers.
							ref = (new RefExpander(ref, visibleCells, includedVisibleCells, 0)).toString();
							if ( !ref.startsWith("") ) {
								ref = "" + ref;
							}
							
							field.setCell(ref);
							// refCells is set only when the expansion reached at least one visible
							// cell; otherwise the field stays without refCells.
							if ( includedVisibleCells.size() > 0 ) {
								field.setRefCells((String[])includedVisibleCells.toArray(new String[includedVisibleCells.size()]));
							}
						} catch ( Exception e ) {
							// Any failure becomes an unchecked exception whose message is
							// strings[0] followed by the cause's message.
							throw new RuntimeException(strings[0] + e.getMessage());
						}
					} else {
						// Upper-casing here is what lets the later contains check on visibleCells
						// match this field.
						field.setCell(field.getCell().toUpperCase());
					}
				}
			}
			
			for ( int i = 0; i < fs.getOperations().size(); i++ ) {
				FillinOperation op = (FillinOperation)fs.getOperations().get(i);
				for ( int j = 0; j < op.getFillinFields().size(); j++ ) {
					FillinField field = (FillinField)op.getFillinFields().get(j);
					// Fields with refCells contribute those cells; others contribute their own
					// cell only if it is visible. Example: fields "A1" and a reference covering B2
					// and B3 give [A1, B2, B3].
					if ( field.getRefCells() != null ) {
						for ( int k = 0; k < field.getRefCells().length; k++ ) {
							if ( !grid.fillinCells.contains(field.getRefCells()[k]) ) {
								grid.fillinCells.add(field.getRefCells()[k]);
							}
						}
					} else if ( visibleCells.contains(field.getCell()) ) {
						if ( !grid.fillinCells.contains(field.getCell()) ) {
							grid.fillinCells.add(field.getCell());
						}
					}
				}
			}
		} else {
			//collect the upper-case ids of all visible cells that have a control
			for ( int i = 1; i <= grid.getRowCount(); i++ ) {
				for ( int j = 1; j <= grid.getColCount(); j++ ) {
					if ( !grid.isTopLeft(i, j) ) {
						continue;
					}
					
					// The cast assumes every visible cell of a grid used with a custom set is an
					// FExtCell.
					FExtCell cell = (FExtCell)grid.getExtCell(i,j);
					if ( cell.getControl() != null ) {
						grid.fillinCells.add(cell.getExcelId().toUpperCase());
					}
				}
			}
		}
	}
	
	//if an operation has one or more fill-in fields listing several cells,
	// it will be broken into several operations (one for each cell).
	private static ArrayList expandOperation(FillinOperation op, ExtGrid grid, List visibleCells) {
		List flds = op.getFillinFields();
		FillinField refFld = null;
		for ( int j = 0; j < flds.size(); j++ ) {
			FillinField fld = (FillinField)flds.get(j);
			
			String cell = fld.getCell();
			if ( cell == null || cell.trim().length() == 0 ) {
				flds.remove(fld);
				j--;
				continue;
			} else {
				cell = cell.trim();
				fld.setCell(cell);
			}
			
			String[] cells = cell.split("");
			if ( cells.length <= 1 ) {
				//this field refers to a single cell, keep it
				continue;
			}
			
			for ( int i = 0; i < cells.length; i++ ) {
				cells[i] = cells[i].trim();
				if ( cells[i].length() == 0 ) {
					// An item that is blank after trimming stops the whole fill-in with an error.
					throw new RuntimeException(strings[1]);
				}
			}
			
			fld.setCellItems(cells);
			
			//keep reference on the field with the most cells
			if ( refFld == null ) {
				refFld = fld;
				continue;
			}
			
			// Strictly greater, so on a tie the first such field stays the reference.
			if ( refFld.getCellItems().length < fld.getCellItems().length ) {
				refFld = fld;
			}
		}
		
		if ( refFld == null ) {
			//all fields are single cells
			return null;
		}
		
		int subOpCount = refFld.getCellItems().length;
		
		ArrayList subOps = new ArrayList();
		for ( int i = 0; i < subOpCount; i++ ) {
			// Sub-operation names are the operation's name plus the index, e.g. "save" gives
			// "save0", "save1", "save2".
			FillinOperation subOp = new FillinOperation(op.getName()+""+i, op.getDataSource());
			subOp.setFillinTable(op.getFillinTable());
			subOp.setFillinSql(op.getFillinSql());
			
			for ( int j = 0; j < flds.size(); j++ ) {
				FillinField fld = (FillinField)flds.get(j);

				String fldCellID = null;
				if ( fld.getCellItems() != null ) {
					// A field whose item count differs from the reference's is matched by position
					// in the grid: pick its item whose cell correspondsTo the reference's i-th
					// cell. Example: the reference has 3 items and this field 2; for sub-op 1 the
					// field item that matches reference item 1 is used, or an error if none
					// matches.
					if ( fld.getCellItems().length != subOpCount ) {
						String refCellID = refFld.getCellItems()[i].toUpperCase();
						if ( !visibleCells.contains(refCellID) ) {
							throw new RuntimeException(strings[1]);
						}
						
						ExtCell refCell = grid.getCell(refCellID);
						for ( int k = 0; k < fld.getCellItems().length; k++ ) {
							String cellID = fld.getCellItems()[k].toUpperCase();
							if ( !visibleCells.contains(cellID) ) {
								throw new RuntimeException(strings[1]);
							}
							ExtCell cell = grid.getCell(cellID);
							 
							if ( cell.correspondsTo( refCell ) ) {
								fldCellID = cellID;
								break;
							}
						}
						if ( fldCellID == null ) {
							throw new RuntimeException(strings[1]);
						}
					} else {
						// Same count as the reference: items pair up by index.
						fldCellID = fld.getCellItems()[i];
					}
				} else {
					// Single-cell fields are repeated unchanged in every sub-operation.
					fldCellID = fld.getCell();
				}
				
				subOp.addFillinField(fld.getDbField(), fldCellID, fld.isKey());
			}

			subOps.add(subOp);
		}
		
		return subOps;
	}

	private static String[] strings;

	static {
		String s2_0 = "";
		char ca[] = "".toCharArray();
		for ( int i = 0; i < ca.length; i++ ) {
			switch (i%5) {
				case 0:
					ca[i] ^= '\u001F';
					break;
				case 1:
					ca[i] ^= '0';
					break;
				case 2:
					ca[i] ^= '+';
					break;
				case 3:
					ca[i] ^= '\u0019';
					break;
				case 4:
					ca[i] ^= '4';
					break;
			}
		}
		s2_0 = new String(ca).intern();
		String s2_1 = "";
		ca = "".toCharArray();
		for ( int i = 0; i < ca.length; i++ ) {
			switch (i%5) {
				case 0:
					ca[i] ^= '\u001F';
					break;
				case 1:
					ca[i] ^= '0';
					break;
				case 2:
					ca[i] ^= '+';
					break;
				case 3:
					ca[i] ^= '\u0019';
					break;
				case 4:
					ca[i] ^= '4';
					break;
			}
		}
		s2_1 = new String(ca).intern();
		strings = new String[] {
			s2_0,
			s2_1
		};
	}
}
