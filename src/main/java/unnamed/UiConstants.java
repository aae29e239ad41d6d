/*
 * Four opaque ARGB colors and four repeat-interval labels for display.
 */
package unnamed;

public class UiConstants {
	public static final int COLORS[] = { 0xff616161, 0xff3d3d3d, 0xff000000, 0xffffffff };

	public static final String[] REPEAT_OPTIONS = {
		"每天", "隔一天", "隔两天", "隔五天"
	};
	
}
