package bios.report.engine.utils;

import bios.report.core.model.core.ICell;
import bios.report.core.model.core.IGrid;
import bios.report.engine.ExtCell;
import bios.report.engine.ReportColumn;
import bios.report.engine.ReportRow;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Cell auto-fit support for report cells.
 * It calculates the necessary cell track sizes (extended columns and rows), cell font size
 * and image size (scaled images) if the corresponding auto-fit cell styles are set.
 */
public class CellAutoFit {
    
    // Utility method to fit the properties of all cells in the given grid.
    public static void fitAllCells(IGrid grid, boolean skipWidths, boolean skipHeights) {
        for (int r = 1; r <= grid.getRowCount(); r++) {
            for (int c = 1; c <= grid.getColCount(); c++) {
                if (grid.isTopLeft(r,c)) {
                    fitCell(grid.getCell(r,c), skipWidths, skipHeights);
                }
            }
        }
    }

    // Fits a single cell according to its auto-fit property.
    private static void fitCell(ICell cell, boolean skipWidths, boolean skipHeights) {
        // Get auto-fit parameter.
        String autoFit = cell.getPropValue(28);
        // If cell doesn't require auto-fit, exit the method faster.
        if ("".equals(autoFit))
            return;
        if (skipHeights && "".equals(autoFit))
            return;

        if (cell.getType() == 0) {
            String view = cell.getView();
            if (view == null)
                return;
            if (view.trim().length() == 0)
                return;

            if ("".equals(cell.getPropValue(33))) {
                // Create the font properties.
                int style = 0;
                if ("".equals(cell.getPropValue(9)))
                    style |= Font.BOLD;
                if ("".equals(cell.getPropValue(10)))
                    style |= Font.ITALIC;
                int size = Math.round(1.3333334F * Integer.parseInt(cell.getPropValue(7)));

                Font font = new Font(cell.getPropValue(6), style, size);
                FontMetrics fmetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);

                if ("".equals(autoFit)) {
                    expandCellTrack(cell, 0, measureTextHeight(view, fmetrics, cell.getHeight()-1, cell.getWidth()-1));
                } else if ("".equals(autoFit)) {
                    int newsize = fitFontSize(view, fmetrics, cell.getHeight()-1, cell.getWidth()-1);
                    if (newsize != size)
                        ((ExtCell) cell).setPropValue(7, String.valueOf(Math.round(0.75F * newsize)));
                } else if ("".equals(autoFit)) {
                    expandCellTrack(cell, measureOverflowWidth(view, fmetrics, cell.getHeight()-1, cell.getWidth()-1), 0);
                }
            } else {
                fitImage(cell, autoFit);
            }
        } else if (cell.getType() == 3 || cell.getType() == 4 || cell.getType() == 6) {
            // These cell types only get their image fitted.
            fitImage(cell, autoFit);
        }

        if (skipWidths)
            ((ExtCell) cell).setPropValue(28, "");
    }
    
    // Fits an image larger than the cell: it either scales the image down
    // or enlarges the cell's column and row to the image size.
    private static void fitImage(ICell cell, String autoFit) {
        Object imageObj = cell.getImage();
        if (!(imageObj instanceof byte[]))
            return;
        
        try {
            byte[] imageBytes = (byte[]) imageObj;
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageBytes));
            // Treat only images larger than the cell area.
            int iw = image.getWidth();
            int ih = image.getHeight();
            int cw = cell.getWidth();
            int ch = cell.getHeight();
            if (iw <= cw && ih <= ch)
                return;

            if ("".equals(autoFit)) { // Scale the image down, preserving its aspect ratio.
                float scalingFactor = Math.max(iw / (float) cw, ih / (float) ch);
                int siw = Math.round((iw / scalingFactor));
                int sih = Math.round((ih / scalingFactor));
                BufferedImage scaledImage = new BufferedImage(siw, sih, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = scaledImage.createGraphics();
                g.drawImage(image, 0, 0, siw, sih, 0, 0, iw, ih, null);
                g.dispose();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ImageIO.write(scaledImage, decodedStrings[0], baos);
                ((ExtCell) cell).setImage(baos.toByteArray());
            }
            else { // Otherwise enlarge the column and row to fit the image.
                expandCellTrack(cell, iw - cw, ih - ch);
            }
        } catch (Exception e){
            // Images that can't be processed are left unchanged.
            return;
        }
    }

    // Expand the columns and/or rows tracks.
    private static void expandCellTrack(ICell cell, int widthInc, int heightInc) {
        if (widthInc > 0) {
            ReportColumn col = (ReportColumn) cell.getGrid().getCol(cell.getColIndex());
            col.setPropValue(2, String.valueOf(col.getColWidth() + widthInc));
        }
        if (heightInc > 0) {
            ReportRow row = (ReportRow) cell.getGrid().getRow(cell.getRowIndex());
            row.setPropValue(2, String.valueOf(row.getRowHeight() + heightInc));
        }
    }

    // Utility method to compute the extra cell height needed by the wrapped text view.
    // It returns a positive number if the height of the wrapped text exceeds that of the cell,
    // otherwise 0.
    private static int measureTextHeight(String view, FontMetrics fmetrics, int cellHeight, int cellWidth) {
        int lineHeight = fmetrics.getHeight();
        // Get the paragraphs list.
        String[] paras = view.split(decodedStrings[1]);
        List<String> lines = new ArrayList<String>(paras.length);
        for (int i = 0, off = 0; i < paras.length; off = 0, i++) {
            while (true) {
                String line = paras[i].substring(off);
                // Fit the longest substring of this line to cell width and add it to lines list.
                int m = fitTextLength(fmetrics, line, cellWidth);
                lines.add(line.substring(0, m));
                off += m;
                // Pass any whitespace at the line end.
                while (off < paras[i].length() && Character.isWhitespace(paras[i].charAt(off)))
                    off++;
                if (off < paras[i].length()) // Process the remaining line content.
                    continue;
                break;
            }
        }
        int totalLinesHeight = (lines.size() * lineHeight);
        return (totalLinesHeight > cellHeight ? (totalLinesHeight - cellHeight + 4) : 0);
    }

    // Utility method to compute the extra cell width needed by the text view.
    // It returns a positive number if the text doesn't fit into the cell, otherwise 0.
    private static int measureOverflowWidth(String view, FontMetrics fmetrics, int cellHeight, int cellWidth) {
        int lineHeight = fmetrics.getHeight();
        // Get the paragraphs list.
        String[] paras = view.split(decodedStrings[1]);
        // When the paragraphs alone exceed the cell height, widen the cell to the longest paragraph.
        if (lineHeight * paras.length > cellHeight) {
            int max = 0;
            int sl;
            // Search the longest line.
            for (int i = 0; i < paras.length; i++)
                if (max < (sl = fmetrics.stringWidth(paras[i])))
                    max = sl;
            // We found the extra horizontal space necessary as cells merge to the right.
            return (max > cellWidth ? (max - cellWidth) : 0);
        }

        // Otherwise wrap the text and check whether the wrapped lines exceed the cell height.
        int cellLines = cellHeight / lineHeight;
        List<String> lines = new ArrayList<String>(paras.length);
        int fits = 0;

        for (int i = 0, off = 0; fits == 0 && i < paras.length; off = 0, i++) {
            while (fits == 0) {
                // Check for amount of text that appertains to this cell only.
                if (lines.size() >= cellLines) {
                    fits = 1;
                    break;
                }
                String line = paras[i].substring(off);
                // Fit the longest substring of this line to cell width and add it to lines list.
                int m = fitTextLength(fmetrics, line, cellWidth);
                lines.add(line.substring(0, m));
                off += m;
                // Pass any whitespace at the line end.
                while (off < paras[i].length() && Character.isWhitespace(paras[i].charAt(off)))
                    off++;
                if (off >= paras[i].length())
                    break; // Pass to the next paragraph.
            }
        }

        if (fits != 0) {
            int cellSize = cellWidth + lineHeight;
            // Widen the text area step by step until all the paragraphs fit into the cell height.
            while (!textFits(paras, fmetrics, cellHeight, cellSize))
                cellSize += lineHeight;
            // We found the extra horizontal space necessary as cells merge to the right.
            return (cellSize > cellWidth ? (cellSize - cellWidth) : 0);
        }
        
        return 0;
    }
    
    // Utility method to compute the font size that best accommodate a text view in a given cell geometry.
    // It scales the font size by the ratio of text area to cell area and then decreases it
    // until the view fits entirely into cell dimensions.
    private static int fitFontSize(String view, FontMetrics fmetrics, int cellHeight, int cellWidth) {
        Font font = fmetrics.getFont();
        int size = font.getSize();
        int fits = 0;
        int lineHeight = fmetrics.getHeight();
        // First of all verify that a text line height is not larger
        // than the cell area where text will be drawn.
        if (lineHeight > cellHeight)
            fits = 1;
        int cellLines = cellHeight / lineHeight;
        
        String[] paras = view.split(decodedStrings[1]);
        // Process the lines of all paragraphs to check whether they exceed the cell height.
        List<String> lines = new ArrayList<String>(paras.length);

        for (int i = 0, off = 0; fits == 0 && i < paras.length; off = 0, i++) {
            while (fits == 0) {
                // Check for amount of text that appertains to this cell only.
                if (lines.size() >= cellLines) {
                    fits = 1;
                    break;
                }
                String line = paras[i].substring(off);
                // Fit the longest substring of this line to cell width and add it to lines list.
                int m = fitTextLength(fmetrics, line, cellWidth);
                lines.add(line.substring(0, m));
                off += m;
                // Pass any whitespace at the line end.
                while (off < paras[i].length() && Character.isWhitespace(paras[i].charAt(off)))
                    off++;
                if (off >= paras[i].length())
                    break; // Pass to the next paragraph.
            }
        }

        if (fits != 0) {
            int cellArea = (cellWidth - 6) * (cellHeight - 6);
            double textArea = 0.0;
            // Compute the total area used by the text with the current font size.
            for (int i = 0; i < paras.length; i++)
                textArea += lineHeight * fmetrics.stringWidth(paras[i]);
            
            // Compute a font size corresponding to the sqrt ratio of text area to cell area.
            float fulfillingRatio = (float) Math.sqrt(textArea / cellArea);
            if (fulfillingRatio > 1) {
                size = Math.round(size / fulfillingRatio);
            }
            if (size < 2)
                size = 2;
            // Force the font size downward until all paragraphs fit into cell dimensions.
            while (!textFits(paras, fmetrics, cellHeight, cellWidth) && size > 2) {
                size--;
                fmetrics = Toolkit.getDefaultToolkit().getFontMetrics(new Font(font.getName(), font.getStyle(), size));
            }
        }
        return size;
    }
    
    // Utility method to fit the paragraphs of text in a given cell geometry.
    // It returns false if the view doesn't fit entirely into given the geometry.
    private static boolean textFits(String[] paras, FontMetrics fmetrics, int cellHeight, int cellWidth) {
        int lineHeight = fmetrics.getHeight();
        // Number of lines that fit into the cell height.
        int linesCount = cellHeight / lineHeight;
        List<String> lines = new ArrayList<String>(paras.length);

        for (int i = 0, off = 0; i < paras.length; off = 0, i++) {
            while (true) {
                // Check for amount of text that appertains to this cell only.
                if (lines.size() >= linesCount)
                    return false; // Greedy text doesn't fit.
                String line = paras[i].substring(off);
                // Fit the longest substring of this line to cell width and add it to lines list.
                int m = fitTextLength(fmetrics, line, cellWidth);
                lines.add(line.substring(0, m));
                off += m;
                // Pass any whitespace at the line end.
                while (off < paras[i].length() && Character.isWhitespace(paras[i].charAt(off)))
                    off++;
                if (off < paras[i].length()) // Process the remaining line content.
                    continue;
                break;
            }
        }
        return true;
    }
    
    // Utility method to scale the size of a given font.
    private static Font scaleFont(Font font, float scalingFactor) {
        int newsize = Math.round(font.getSize() * scalingFactor);
        return new Font(font.getName(), font.getStyle(), newsize);
    }
    
    // Returns the length of the longest prefix of the line that fits the cell width, at least one
    // character, so that wrapping always moves on.
    // The prefix is found by binary search and then moved back to a whitespace break if there is one.
    static private int fitTextLength(FontMetrics fmetrics, String line, int cellWidth) {
        int beg = 0;
        int end = line.length();
        
        if (fmetrics.stringWidth(line) <= cellWidth) // The whole line fits.
            return end;
        while (beg < end) {
            int mid = (beg + end + 1) >>> 1;
            int linewidth = fmetrics.stringWidth(line.substring(0, mid));
            if (linewidth < cellWidth)
                beg = mid;
            else if (linewidth > cellWidth)
                end = mid - 1;
            else {
                end = mid;
                beg = mid;
            }
        }
        return findBreakIndex(line, Math.max(beg, Math.min(line.length(), 1)));
    }
    
    // Returns the index of the last whitespace after the line start at or before the given index,
    // or the index itself if there is none or it is the line end.
    static private int findBreakIndex(String line, int index) {
        if (index == line.length())
            return index;

        for (int i = index; i > 0; i--) {
            if (Character.isWhitespace(line.charAt(i)))
                return i;
        }

        return index;
    }
    
    private static String[] decodedStrings = new String[] {
        "",
        "",
    };
}
