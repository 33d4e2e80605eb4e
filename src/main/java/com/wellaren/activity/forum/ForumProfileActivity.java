package com.wellaren.activity.forum;

/** The profile of the member in ARG_USER_ID, titled with ARG_USER_NAME. */
public final class ForumProfileActivity extends ForumListActivity {
	@Override
	protected String getPath() {
		setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
		return "profile?user=" + getIntent().getLongExtra("ARG_USER_ID", 0);
	}
}
