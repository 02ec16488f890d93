/*
 * Contract for a user cell that renders HTML or image bytes at a given size and computes a value.
 */
package bios.report.engine.api;

public interface CustomCell {
    String renderHtml(int w, int h);

    Object calculate(Object[] objs);

    byte[] getImage(int w, int h);
}
