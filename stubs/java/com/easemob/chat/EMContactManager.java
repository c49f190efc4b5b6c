// Stands in for Easemob's contact manager: the IM keeps no contacts here (friends live on the app's own server).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	/** No invitations or contact changes come in, so the listener is never called. */
	public void setContactListener(EMContactListener listener) {
	}

	public List<String> getContactUserNames() throws EaseMobException {
		return new ArrayList<String>();
	}

	public void deleteContact(String username) throws EaseMobException {
	}

	/**
	 * Ignored here; Easemob blacklists the user, blocking their messages.
	 */
	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
	}
}
