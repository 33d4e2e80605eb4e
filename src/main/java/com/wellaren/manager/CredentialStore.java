/*
 * Stores a forum user name and password for each module in a private preferences file, under keys
 * built from the account's module id.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccount;

/** Keeps the sign-in of each forum module on the device. */
public final class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumAccount account) {
		// For module 5 the keys are user_5 and password_5; null means nothing was saved for that
		// module.
		return preferences.getString("user_" + account.moduleId, null);
	}

	public String getPassword(ForumAccount account) {
		return preferences.getString("password_" + account.moduleId, null);
	}

	public void setUserName(ForumAccount account, String userName) {
		// apply returns before the disk write, yet later reads already see the new value.
		preferences.edit().putString("user_" + account.moduleId, userName).apply();
	}

	public void setPassword(ForumAccount account, String password) {
		preferences.edit().putString("password_" + account.moduleId, password).apply();
	}
}
