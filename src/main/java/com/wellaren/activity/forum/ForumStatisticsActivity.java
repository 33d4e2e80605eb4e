/*
 * Gives the statistics fragment a titled screen of its own, a bare frame that it fills once.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.learn.chinese.daily.R;
import com.wellaren.forum.account.ForumStatisticsFragment;

/** Shows ForumStatisticsFragment for the module in ARG_MODULE_ID. */
public final class ForumStatisticsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.statistics);
		FrameLayout content = new FrameLayout(this);
		// The frame takes the id R.id.content so the fragment can be added to it by that id.
		content.setId(R.id.content);
		setContentView(content);
		// After a recreation the fragment manager restores the fragment itself, so adding it again
		// would put a second copy on top.
		if (savedInstanceState == null) {
			ForumStatisticsFragment fragment = new ForumStatisticsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
	}
}
