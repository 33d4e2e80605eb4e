/*
 * Lists the forum page at path "conversations" for the given module.
 */
package com.wellaren.activity.forum;

public final class ForumConversationActivity extends ForumListActivity {
	@Override
	protected String getPath() {
		return "conversations";
	}
}
