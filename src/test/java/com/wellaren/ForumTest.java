package com.wellaren;

import android.view.View;

import com.learn.chinese.daily.R;
import com.wellaren.context.ApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import forum.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

/** Runs the forum's stand-in on a free loopback port, with the forum module's setting pointing at it. */
public abstract class ForumTest extends AppTest {
	protected static final int FORUM = 2;
	protected ForumServer server;

	@Before
	public void startForum() throws Exception {
		server = new ForumServer(0);
		server.addMember("laoshi", "nihao123", "https://example.com/laoshi.png");
		server.addMember("xuesheng", "xiexie456", null);
		server.addPost("Tones", "laoshi", "Practise the third tone slowly.");
		server.addMessage("laoshi", "xuesheng", "Homework", "Please read lesson 2.");
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		app.moduleConfigManager.getModuleConfig("forum").ForumUrl = server.url();
	}

	@After
	public void stopForum() {
		server.stop();
	}

	/** Opens the forum module and waits for its first load; returns the account card. */
	protected CardViewNative openForum() throws Exception {
		start();
		open(FORUM);
		final CardViewNative card = (CardViewNative) activity.findViewById(R.id.card_account);
		waitFor(() -> card.getVisibility() == View.VISIBLE);
		return card;
	}

	/** Taps the card row with this label. */
	protected static void tapRow(View card, String label) {
		((View) findText(card, label).getParent()).performClick();
		idle();
	}
}
