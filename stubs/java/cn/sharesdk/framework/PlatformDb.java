// Stands in for ShareSDK's store of the signed-in account of a platform.
package cn.sharesdk.framework;

public class PlatformDb {

	String platform;
	String userId;
	String userName;
	String userIcon;
	String userGender;

	public String getPlatformNname() {
		return platform;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserGender() {
		return userGender;
	}
}
