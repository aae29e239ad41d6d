package unnamed;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RuleParser {

	/**
	 * Makes one entry per uid text, such as "app_123", from lines that jump to droidwall-reject. A
	 * line in the 3g chain clears mobileAllowed, and a line in the wifi chain clears wifiAllowed; a uid
	 * found in both chains gets both.
	 */
	public static HashMap<String, NamedToggle> parseRules(String rulesOutput) {
		HashMap<String, NamedToggle> ret = new HashMap<String, NamedToggle>();

		Pattern p = Pattern.compile("-A (droidwall-3g|droidwall-wifi) -m owner --uid-owner app_[0-9]* -j droidwall-reject");
		Matcher m = p.matcher(rulesOutput);
		while (m.find()) {
			String uid = null;
			String ln = m.group();
			int spos = ln.indexOf("--uid-owner ");
			if (spos != -1)
				spos = ln.indexOf(" ", spos + "--uid-owner ".length());
			if (spos != -1)
				uid = ln.substring(ln.indexOf("--uid-owner ") + "--uid-owner ".length(), spos);
			if (uid != null) {
				NamedToggle toggle = ret.get(uid);
				if (toggle == null) {
					toggle = new NamedToggle();
					toggle.setName(uid);
					ret.put(uid, toggle);
				}
				if (ln.indexOf("droidwall-3g") > -1)
					toggle.setMobileAllowed(false);
				if (ln.indexOf("droidwall-wifi") > -1)
					toggle.setWifiAllowed(false);
			}
		}
		return ret;
	}

}
