/*
 * Holds a name plus two independent permission flags, mobile and wifi, each read and set through
 * plain accessors. The name stays null until setName is called.
 */
package unnamed;

/**
 * Named flag holder. Mobile and wifi both start allowed.
 */
public class NamedToggle {
	private String name;
	private boolean mobileAllowed = true;
	private boolean wifiAllowed = true;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setMobileAllowed(boolean mobileAllowed) {
		this.mobileAllowed = mobileAllowed;
	}
	public void setWifiAllowed(boolean wifiAllowed) {
		this.wifiAllowed = wifiAllowed;
	}
	public boolean isMobileAllowed() {
		return mobileAllowed;
	}
	public boolean isWifiAllowed() {
		return wifiAllowed;
	}
}
