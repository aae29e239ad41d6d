package unnamed;

/**
 * Named flag holder. Enabled and visible both start true.
 */
public class NamedToggle {
	private String name;
	private boolean enabled = true;
	private boolean visible = true;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public boolean isVisible() {
		return visible;
	}
}
