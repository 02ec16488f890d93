package bios.report.core.model.utils;

/**
 * Sizes of the standard papers by paper code: code "n" is ISO A<n>.
 */
public class PaperUtil {

	/** {height, width} in millimetres, indexed by paper code. */
	private static final double[][] SIZES = { { 1189, 841 }, { 841, 594 }, { 594, 420 },
			{ 420, 297 }, { 297, 210 }, { 210, 148 }, { 148, 105 } };

	/**
	 * @return {height, width} in millimetres of the paper; A4 for an unknown code
	 */
	public static double[] getPaperSize(String code) {
		int i = 4;
		try {
			i = Integer.parseInt(code.trim());
		} catch (NumberFormatException e) {
		}
		double[] size = SIZES[i >= 0 && i < SIZES.length ? i : 4];
		return new double[] { size[0], size[1] };
	}
}
