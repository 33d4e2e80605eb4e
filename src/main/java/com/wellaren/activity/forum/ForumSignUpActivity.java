package com.wellaren.activity.forum;

import com.wellaren.data.ForumDataStore;

/** Creates an account on the forum, which signs it in; then as ForumSignInActivity. */
public final class ForumSignUpActivity extends ForumSignInActivity {
	@Override
	protected ForumDataStore.Result<?> submit(String userName, String password) {
		return app.forumDataStore.signUp(userName, password);
	}
}
