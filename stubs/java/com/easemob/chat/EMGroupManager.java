// Stands in for Easemob's group manager: no groups exist.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>();
	}
}
