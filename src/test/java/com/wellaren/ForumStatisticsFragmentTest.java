/*
 * Opens the forum's statistics screen from the forum card, against the ForumServer from ForumTest,
 * and checks which figures the card lists, how long values are cut, and when the empty view shows
 * in place of the card. openStatistics keeps the built screen and its card in fields that rows and
 * fragment then read, so it must run before either one. rows turns every child of the card after
 * the first into a label=value string, and the first child holds the title.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.learn.chinese.daily.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;
import com.wellaren.model.NameValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

public class ForumStatisticsFragmentTest extends ForumTest {
	private ForumStatisticsActivity screen;
	private CardViewNative card;

	/** Opens the statistics from the forum's card and waits for the first load to end. */
	private void openStatistics() throws Exception {
		openForum();
		tapRow(activity.findViewById(R.id.card_forum), "Statistics");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		screen = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		card = (CardViewNative) screen.findViewById(R.id.card_statistics_stats);
		// A load ends either with the card shown or with the empty view, so waiting on both also
		// covers a failed or empty load.
		waitFor(() -> card.isShown() || screen.findViewById(R.id.empty).isShown());
	}

	private ForumStatisticsFragment fragment() {
		return (ForumStatisticsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private String[] rows() {
		String[] rows = new String[card.getChildCount() - 1];
		for (int i = 0; i < rows.length; i++) {
			View row = card.getChildAt(i + 1);
			rows[i] = ((TextView) row.findViewById(R.id.row_label)).getText() + "="
					+ ((TextView) row.findViewById(R.id.row_value)).getText();
		}
		return rows;
	}

	@Test
	public void figuresShowInOrderGroupedAndLongValuesCut() throws Exception {
		// These 1233 posts plus the one that ForumTest adds make 1,234, which is shown with a
		// thousands separator.
		for (int i = 0; i < 1233; i++) {
			server.addPost("Tones", "xuesheng", "Post " + i);
		}
		// Hiding activeMembers removes its row, which leaves five figures.
		server.hiddenFigures.add("activeMembers");
		openStatistics();
		assertNotNull(findText(card, "Statistics"));
		assertEquals(Arrays.asList("Threads=1", "Posts=1,234", "Members=2", "Online now=1", "Guests online=1"),
				Arrays.asList(rows()));
		((View) findText(card, "1,234").getParent()).performClick();
		// Tapping a row toasts its full value.
		assertEquals("1,234", ShadowToast.getTextOfLatestToast());

		// A list built by hand with one very long value tests the cut without a server round trip;
		// items is private, hence ReflectionHelpers.
		ForumStatisticsFragment.StatisticsCardList list = fragment().new StatisticsCardList(screen);
		NameValue figure = new NameValue();
		figure.name = "Posts";
		figure.value = "9,223,372,036,854,775,807";
		ReflectionHelpers.setField(list, "items", Arrays.asList(figure));
		list.A();
		card.a(list);
		// The 25-character value is cut to its first 19 characters followed by "...", 22 in all,
		// while tapping the row still toasts the whole value.
		assertEquals("Posts=9,223,372,036,854,7...", rows()[0]);
		tapRow(card, "Posts");
		assertEquals("9,223,372,036,854,775,807", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noFiguresOrFailureShowEmptyView() throws Exception {
		// With every figure hidden the load succeeds with nothing to list: the empty view shows,
		// the card is gone and no toast appears.
		server.hiddenFigures.addAll(Arrays.asList("totalThreads", "totalPosts", "totalMembers", "activeMembers",
				"totalOnline", "guestOnline"));
		openStatistics();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, card.getVisibility());
		assertNull(ShadowToast.getLatestToast());

		// A members-only forum refuses a guest, which also ends in the empty view, this time with
		// a toast asking to sign in.
		server.statisticsForMembersOnly = true;
		openStatistics();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
		assertEquals("Sign in to see the forum's statistics.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshAndResult111Reload() throws Exception {
		openStatistics();
		b_2 first = card.getCard();
		// Refresh is an options item of the statistics activity, clicked through its shadow.
		shadowOf(screen).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> card.getCard() != first);
		b_2 second = card.getCard();
		// Request code 111 with result code 0 is expected to reload the card, as on the account
		// screen.
		fragment().onActivityResult(111, 0, null);
		waitFor(() -> card.getCard() != second);
	}
}
