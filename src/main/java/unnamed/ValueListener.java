/*
 * Callbacks that report an index when position, focus or size changes.
 */
package unnamed;

public interface ValueListener {
	public void onPositionChanged(int index);
	public void onFocusChanged(int index);
	public void onSizeChanged(int index);
}
