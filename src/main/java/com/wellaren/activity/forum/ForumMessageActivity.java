/*
 * Lists the forum page at path "messages" for the given module.
 */
package com.wellaren.activity.forum;

public final class ForumMessageActivity extends ForumListActivity {
	@Override
	protected String getPath() {
		return "messages";
	}
}
