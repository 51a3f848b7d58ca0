package com.syverio.messaging;

import android.os.AsyncTask;

import com.galnetra.yip.persistence.UserProfile;
import com.galnetra.yip.usergroup.UserGroup;

/**
 * Runs one XMPP job of MConnManager off the UI thread once the connection is up. args[0] is the
 * user, args[1] the job ("register" connects without logging in; every other job logs in
 * first), the rest are the job's arguments.
 */
public class ConnectionTask extends AsyncTask<Object, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Object... args) {
		if (!MConnManager.connect(args))
			return false;
		String job = args[1].toString();
		if (job.equals("register")) {
			UserProfile user = (UserProfile) args[0];
			MConnManager.registerUser(user.getOyeUserId(), user.getOyeUserId());
		} else if (job.equals("comeOnline")) {
			MConnManager.goOnline();
		} else if (job.equals("createRoaster")) {
			MConnManager.addRosterEntries();
		} else if (job.equals("createGroup")) {
			MConnManager.createGroupChat((UserGroup) args[2]);
		} else if (job.equals("updateGroup")) {
			MConnManager.inviteMembers((UserGroup) args[2]);
		} else if (job.equals("sendMessageWithConn")) {
			MConnManager.sendChatMessage((String) args[2], (String) args[3], true,
					(String) args[4], Long.parseLong((String) args[5]), (String) args[6]);
		}
		return true;
	}
}
