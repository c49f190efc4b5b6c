// Stands in for Easemob's chat group.
package com.easemob.chat;

public class EMGroup {

	private String groupId;

	/**
	 * Always null here; Easemob returns the group's id.
	 */
	public String getGroupId() {
		return groupId;
	}
}
