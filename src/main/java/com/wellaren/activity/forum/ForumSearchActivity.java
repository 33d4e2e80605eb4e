/*
 * Searches the forum for the query extra, which becomes the title and is URL-encoded into the
 * page's q parameter.
 */
package com.wellaren.activity.forum;

import android.net.Uri;

/** The forum's posts that match ARG_SEARCH_QUERY. */
public final class ForumSearchActivity extends ForumListActivity {
	@Override
	protected String getPath() {
		String query = getIntent().getStringExtra("ARG_SEARCH_QUERY");
		setTitle(query);
		return "search?q=" + Uri.encode(query);
	}
}
