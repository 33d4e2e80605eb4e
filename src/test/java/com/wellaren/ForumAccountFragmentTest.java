/*
 * Drives the forum module's account screen against the ForumServer that ForumTest starts for each
 * test, and checks what the account and forum cards show for guests and members, along with
 * sign-in, sign-up, sign-out, the screens the rows open, the search item and reloads. Each test
 * opens the module through openForum, taps card rows with tapRow, and then builds the started
 * activity itself from the recorded intent, because Robolectric only records a start. Loads finish
 * on background threads and post to the main looper, so checks wait through waitFor rather than a
 * single idle. Account 3 matches the module id 3 that the forum screen receives, and credentials,
 * session fields, config and user are seeded or cleared on it before the screen opens.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.learn.chinese.daily.R;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;
import com.wellaren.model.forum.ForumAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

public class ForumAccountFragmentTest extends ForumTest {
	/**
	 * Looked up on each call rather than kept in a field, so setting config or user to null
	 * through it acts on whatever object the store holds at that moment.
	 */
	private ForumAccount account() {
		return app.forumDataStore.getAccount(3);
	}

	/**
	 * Seeds the credential store before openForum, so the first load signs in with these values;
	 * passing null for both leaves the account without stored credentials.
	 */
	private void storeSignIn(String user, String password) {
		app.credentialStore.setUserName(app.forumDataStore.getAccount(3), user);
		app.credentialStore.setPassword(app.forumDataStore.getAccount(3), password);
	}

	/** The list that a forum screen shows once its load is done. */
	private static String[] listed(Class<? extends Activity> screen, Intent intent) throws Exception {
		// setup() runs the lifecycle through resume, so the screen has already begun its load
		// before waitFor starts polling.
		Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
		// Takes the list as the first child of the content frame, which holds only while the
		// screen uses a ListView as its whole content view.
		ListView list = (ListView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		// The adapter is set only when the background load posts its result, so null here means
		// the load is still running.
		waitFor(() -> list.getAdapter() != null);
		String[] items = new String[list.getAdapter().getCount()];
		for (int i = 0; i < items.length; i++) {
			// The cast holds only while these screens back their lists with strings.
			items[i] = (String) list.getAdapter().getItem(i);
		}
		return items;
	}

	/** Fills in and submits a sign-in or sign-up screen; returns it once it has answered. */
	private static Activity submit(Class<? extends Activity> screen, Intent intent, String user, String password)
			throws Exception {
		// Builds a fresh screen for each attempt from the same intent, so a finished state from an
		// earlier call never carries over.
		Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
		((EditText) shown.findViewById(R.id.user_name)).setText(user);
		((EditText) shown.findViewById(R.id.password)).setText(password);
		// Clearing toasts first lets the wait below tell a new toast from one left by an earlier
		// attempt; without it a second failing submit would return before the screen had answered.
		ShadowToast.reset();
		shown.findViewById(R.id.submit).performClick();
		// The screen answers either by finishing on success or by a toast on failure; the caller
		// reads the outcome from the result code or the toast text.
		waitFor(() -> shown.isFinishing() || ShadowToast.getLatestToast() != null);
		return shown;
	}

	@Test
	public void loadsSettingsStoredSignInAndUserThenShowsCards() throws Exception {
		storeSignIn("laoshi", "nihao123");
		CardViewNative accountCard = openForum();
		// One openForum with stored credentials runs the whole chain: settings, where
		// signUpEnabled arrives as the string "1", then a session from the stored sign-in, then
		// laoshi's user record with userId 1.
		assertEquals("1", account().config.signUpEnabled);
		assertTrue(app.forumDataStore.hasSession());
		assertEquals(1, account().user.userId);
		assertNotNull(findText(accountCard, "laoshi"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.card_forum).getVisibility());
		// Advances the main looper clock by a second before checking the progress view, so any
		// delayed hide posted along with the cards has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void cardsShowGuestOrMemberItems() throws Exception {
		CardViewNative accountCard = openForum();
		assertNotNull(findText(accountCard, "Account"));
		assertNotNull(findText(accountCard, "Sign In"));
		assertNotNull(findText(accountCard, "Sign Up"));
		assertNull(findText(accountCard, "Sign Out"));
		View forumCard = activity.findViewById(R.id.card_forum);
		assertNotNull(findText(forumCard, "People"));
		assertNotNull(findText(forumCard, "Statistics"));

		// The server's settings change after the first load, so config is set to null below so the
		// next openForum cannot reuse the settings it already holds.
		server.signUpEnabled = false;
		server.guestPeopleVisible = false;
		storeSignIn("xuesheng", "xiexie456");
		account().config = null;
		accountCard = openForum();
		for (String item : new String[] { "xuesheng", "Messages", "Conversations", "Profile", "Sign Out" }) {
			assertNotNull(item, findText(accountCard, item));
		}
		assertNull(findText(accountCard, "Sign In"));
		// With guestPeopleVisible off, People still shows because a member is signed in.
		assertNotNull(findText(activity.findViewById(R.id.card_forum), "People"));
		ImageView avatar = (ImageView) accountCard.findViewById(R.id.card_header_ico);
		// xuesheng was added with no avatar URL, so the header falls back to the light default
		// avatar.
		assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());

		// User, session token, cookies and credentials are all cleared, so the third open is a
		// guest under the new settings and gets neither Sign Up nor People.
		account().user = null;
		app.forumDataStore.sessionToken = null;
		app.forumDataStore.sessionCookies = null;
		storeSignIn(null, null);
		accountCard = openForum();
		assertNull(findText(accountCard, "Sign Up"));
		assertNull(findText(activity.findViewById(R.id.card_forum), "People"));
	}

	@Test
	public void signInChecksCredentialsThenShowsSignedInState() throws Exception {
		CardViewNative accountCard = openForum();
		tapRow(accountCard, "Sign In");
		// Sign-in is started for a result, here with request code 3.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Intent signIn = started.intent;
		assertEquals(ForumSignInActivity.class.getName(), signIn.getComponent().getClassName());
		assertEquals(3, started.requestCode);

		// The three attempts reuse one intent, and each submit builds its own screen: a wrong
		// password and then empty fields each end in a toast.
		submit(ForumSignInActivity.class, signIn, "laoshi", "wrong");
		assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
		submit(ForumSignInActivity.class, signIn, "", "");
		assertEquals("Enter your user name and password.", ShadowToast.getTextOfLatestToast());
		Activity done = submit(ForumSignInActivity.class, signIn, "laoshi", "nihao123");
		// Only the correct pair finishes with RESULT_OK and writes the user name to the credential
		// store.
		assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
		assertEquals("laoshi", app.credentialStore.getUserName(account()));

		// The result is delivered by hand because the screen built in submit is not the one the
		// activity started. The card then reloads in the background, hence the wait.
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
		waitFor(() -> findText(accountCard, "Sign Out") != null);
		assertNotNull(findText(accountCard, "laoshi"));
	}

	@Test
	public void signUpCreatesTheForumAccountAndSignsIn() throws Exception {
		openForum();
		tapRow(activity.findViewById(R.id.card_account), "Sign Up");
		Intent signUp = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ForumSignUpActivity.class.getName(), signUp.getComponent().getClassName());
		// laoshi is already a member, so the first sign-up is refused and leaves no session.
		submit(ForumSignUpActivity.class, signUp, "laoshi", "zaijian789");
		assertEquals("That user name is taken.", ShadowToast.getTextOfLatestToast());
		assertFalse(app.forumDataStore.hasSession());
		Activity done = submit(ForumSignUpActivity.class, signUp, "pengyou", "zaijian789");
		assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
		assertTrue(app.forumDataStore.hasSession());
		assertEquals("pengyou", app.credentialStore.getUserName(account()));
		// The new member is third in the people list, after the two that ForumTest adds; the
		// module id is passed directly because this screen is built without the card.
		assertEquals("pengyou", listed(ForumPeopleActivity.class, new Intent().putExtra("ARG_MODULE_ID", 3L))[2]);
	}

	@Test
	public void signOutAsksThenClearsUserCredentialsAndSession() throws Exception {
		storeSignIn("laoshi", "nihao123");
		CardViewNative accountCard = openForum();
		tapRow(accountCard, "Sign Out");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button dismisses the dialog and leaves the account signed in.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(account().isSignedIn());

		assertTrue(menu().findItem(R.id.menu_search).isVisible());
		// With GuestSearch off, the search item's visibility depends on being signed in, so it can
		// be seen to hide after sign-out.
		account().settings.GuestSearch = false;
		tapRow(accountCard, "Sign Out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Account state and credentials are checked right after one idle, but the session is
		// dropped in the background and is waited for.
		assertFalse(account().isSignedIn());
		assertNull(app.credentialStore.getUserName(account()));
		waitFor(() -> !app.forumDataStore.hasSession());
		assertNull(app.forumDataStore.sessionCookies);
		assertFalse(menu().findItem(R.id.menu_search).isVisible());
	}

	@Test
	public void forumScreensListWhatTheForumReturns() throws Exception {
		storeSignIn("xuesheng", "xiexie456");
		CardViewNative accountCard = openForum();
		tapRow(accountCard, "Messages");
		// These rows start activities without a result, so the plain getNextStartedActivity is
		// read.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ForumMessageActivity.class.getName(), intent.getComponent().getClassName());
		// A message is listed as sender, a colon, then its text, taken from the one that ForumTest
		// sends from laoshi to xuesheng.
		assertEquals("laoshi: Please read lesson 2.", listed(ForumMessageActivity.class, intent)[0]);
		tapRow(accountCard, "Conversations");
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("Homework (1)", listed(ForumConversationActivity.class, intent)[0]);
		tapRow(accountCard, "Profile");
		intent = shadowOf(activity).getNextStartedActivity();
		// The profile screen receives the signed-in member's name as ARG_USER_NAME.
		assertEquals("xuesheng", intent.getStringExtra("ARG_USER_NAME"));
		assertEquals("xuesheng", listed(ForumProfileActivity.class, intent)[0]);
		tapRow(activity.findViewById(R.id.card_forum), "People");
		intent = shadowOf(activity).getNextStartedActivity();
		// People lists the two members that ForumTest adds.
		assertEquals(2, listed(ForumPeopleActivity.class, intent).length);
	}

	@Test
	public void searchOpensResultsForTheQuery() throws Exception {
		openForum();
		assertTrue(menu().findItem(R.id.menu_search).isVisible());
		// With the default theme the search item uses the white icon.
		assertEquals(R.drawable.ic_search_white_24dp,
				shadowOf(menu().findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
		// A yellow action bar switches the icons to their black forms once refreshMenu rebuilds
		// the menu, and the refresh item is used to see this.
		app.themeManager.theme.ActionBarBgColor = "#FFEB3B";
		activity.refreshMenu();
		assertEquals(R.drawable.ic_refresh_black_24dp,
				shadowOf(menu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
		// The item is expanded before its SearchView is used, and setQuery with submit set to true
		// starts the search screen.
		menu().findItem(R.id.menu_search).expandActionView();
		((SearchView) menu().findItem(R.id.menu_search).getActionView()).setQuery("third tone", true);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
		// A result is listed as the thread title, a colon, then the post text.
		assertEquals("Tones: Practise the third tone slowly.", listed(ForumSearchActivity.class, intent)[0]);

		// With GuestSearch off a guest loses the search item; signing in below is expected to
		// bring it back.
		account().settings.GuestSearch = false;
		activity.refreshMenu();
		assertFalse(menu().findItem(R.id.menu_search).isVisible());
		tapRow(activity.findViewById(R.id.card_account), "Sign In");
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		submit(ForumSignInActivity.class, signIn, "laoshi", "nihao123");
		// Holding the store keeps the reload from loading the user until the menu has been rebuilt.
		synchronized (app.forumDataStore) {
			shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
			assertFalse(menu().findItem(R.id.menu_search).isVisible());
		}
		// Once the lock is released, the reload loads the user and the rebuilt menu shows search
		// again.
		waitFor(() -> menu().findItem(R.id.menu_search).isVisible());
	}

	@Test
	public void statisticsItemOpensStatisticsScreen() throws Exception {
		openForum();
		tapRow(activity.findViewById(R.id.card_forum), "Statistics");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ForumStatisticsActivity.class.getName(), intent.getComponent().getClassName());
		ForumStatisticsActivity statistics = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup()
				.get();
		ForumStatisticsFragment fragment = (ForumStatisticsFragment) statistics.getSupportFragmentManager()
				.findFragmentById(R.id.content);
		// The statistics fragment receives module id 3 under ARG_MODULE_ID.
		assertEquals(3, fragment.getArguments().getLong("ARG_MODULE_ID"));
	}

	@Test
	public void refreshAndResult111Reload() throws Exception {
		CardViewNative accountCard = openForum();
		// The card object is compared by identity: a new one in its place means the reload has
		// ended.
		b_2 first = accountCard.getCard();
		menu().performIdentifierAction(R.id.menu_refresh, 0);
		waitFor(() -> accountCard.getCard() != first);
		b_2 second = accountCard.getCard();
		// Request code 111 goes straight to the fragment's onActivityResult with result code 0 and
		// no data, and that alone is expected to reload the cards.
		activity.getSupportFragmentManager().findFragmentById(R.id.content).onActivityResult(111, 0, null);
		waitFor(() -> accountCard.getCard() != second);
	}
}
