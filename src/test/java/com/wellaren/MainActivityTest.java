/*
 * Starts the app and checks the start screen's module list: three modules, the first titled Daily
 * Lessons. Position 0 opens a web screen for module 1 and hides the list until Back. Position 2
 * opens the forum account screen for module 3, which turns on the Up arrow, and Up shows the list
 * again.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;

import com.learn.chinese.daily.R;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class MainActivityTest extends AppTest {
	@Test
	public void listsModulesFromTheDatabaseAndOpensEachByType() {
		start();
		ListView modules = (ListView) activity.findViewById(R.id.modules);
		assertEquals(3, modules.getAdapter().getCount());
		assertEquals("Daily Lessons", modules.getAdapter().getItem(0).toString());

		WebFragment web = (WebFragment) open(0);
		assertEquals(1, web.getArguments().getLong("ModuleId"));
		assertEquals(View.GONE, modules.getVisibility());
		activity.onBackPressed();
		idle();
		assertEquals(View.VISIBLE, modules.getVisibility());

		ForumAccountFragment forum = (ForumAccountFragment) open(2);
		assertEquals(3, forum.getArguments().getLong("ARG_MODULE_ID"));
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// Up is simulated by passing a menu item with the home id straight to
		// onOptionsItemSelected.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		idle();
		assertEquals(View.VISIBLE, modules.getVisibility());
	}
}
