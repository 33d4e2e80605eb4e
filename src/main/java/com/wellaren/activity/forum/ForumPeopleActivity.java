/*
 * Lists the forum page at path "people" for the given module.
 */
package com.wellaren.activity.forum;

public final class ForumPeopleActivity extends ForumListActivity {
	@Override
	protected String getPath() {
		return "people";
	}
}
