// Stands in for a ShareSDK sign-in platform: showUser signs in the account that stubs/sharesdk.properties names for it, else fails.
package cn.sharesdk.framework;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Properties;

public class Platform {

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		db.platform = name;
	}

	public boolean isValid() {
		return db.userId != null;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing here; in ShareSDK this switches single sign-on through the platform's client
	 * app off or on.
	 */
	public void SSOSetting(boolean disabled) {
	}

	/**
	 * The account argument is ignored here; ShareSDK looks up that account, or the signed-in user
	 * when it is null.
	 */
	public void showUser(String account) {
		Properties settings = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream("stubs/sharesdk.properties"), "UTF-8")) {
			settings.load(in);
		} catch (IOException e) {
			// no settings: no account
		}
		String prefix = db.platform + ".";
		HashMap<String, Object> res = new HashMap<String, Object>();
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				res.put(key.substring(prefix.length()), settings.getProperty(key));
			}
		}
		if (res.get("userId") == null) {
			listener.onError(this, 0, new Exception("no " + db.platform + " account in stubs/sharesdk.properties"));
			return;
		}
		db.userId = (String) res.get("userId");
		db.userName = (String) res.get("userName");
		db.userIcon = (String) res.get("userIcon");
		db.userGender = (String) res.get("userGender");
		listener.onComplete(this, 0, res);
	}
}
