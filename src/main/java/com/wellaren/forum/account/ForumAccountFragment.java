/*
 * Shows a forum module's account screen as two cards, one with account actions and one with forum
 * links, filled in after a background load of the module's config and signed-in user.
 * onActivityCreated reads the module id and account, hides both cards and starts LoadForumTask.
 * That task's onPostExecute rebuilds both cards from the account's current state and fades out the
 * progress bar. The same load reruns from the refresh menu item and on activity result 111. Card
 * item clicks dispatch on a string action to start forum activities with the module id. Sign-out
 * clears local credentials before SignOutTask ends the server session in the background, and
 * account, moduleId and appContext are shared by the fragment, both tasks and every inner card
 * class.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.web.BaseFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.learn.chinese.daily.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SearchView listeners itself, so a query submitted in the action-bar search field
 * arrives in onQueryTextSubmit below.
 */
public final class ForumAccountFragment extends BaseFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * Holds the most recent load. onOptionsItemSelected checks its status before starting another,
	 * while onActivityCreated and onActivityResult replace it without checking.
	 */
	private LoadForumTask loadTask;
	private SearchView searchView;
	
	// config
	protected ApplicationContext appContext;
	/**
	 * Forum module id taken from the ARG_MODULE_ID argument; every intent this fragment starts
	 * passes it on under the same key.
	 */
	protected long moduleId;

	/**
	 * Kept so onQueryTextSubmit can collapse the search field after starting a search; it is set
	 * only once onCreateOptionsMenu has run.
	 */
	protected MenuItem searchItem = null;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Account for moduleId, fetched once in onActivityCreated. The load task fills its config and
	 * user in place, and every card and menu build reads it, so it must be set before either is
	 * built.
	 */
	private ForumAccount account;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu is never invoked, and no search or
		// refresh item appears.
		setHasOptionsMenu(true);

		// Cast once so the theme manager, forum data store and credential store are reachable from
		// every inner class.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Only a PrimaryBgColor of exactly "DARK" selects the dark layout; any other value falls
		// through to the light one. The same test picks item layouts and header colours further
		// down.
		if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
			return inflater.inflate(R.layout.forum_account_dark, null);

		return inflater.inflate(R.layout.forum_account_light, null);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// config
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		// The cards and menu read this object later, so state the load task adds to it shows up on
		// their next build.
		account = appContext.forumDataStore.getAccount(moduleId);

		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		// Both cards stay hidden until LoadForumTask.onPostExecute has given them content, so an
		// empty card never shows while loading.
		accountCard.setVisibility(View.GONE);

		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// do task
		loadTask = new LoadForumTask();
		// A load starts every time the host activity is created, not only on first display.
		loadTask.execute();

	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		// Inflate menu resource.
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

			searchItem = menu.findItem(R.id.menu_search);
			// Search shows only in a MainActivity host, and there only when guests may search or
			// the user is signed in; in every other case the item is hidden.
			if ((account.isGuestSearchEnabled() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);
				searchView = (SearchView) searchItem.getActionView();
				try {
					// Assumes current activity is the searchable activity
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					SearchManager searchManager = (SearchManager) appContext
							.getSystemService(Context.SEARCH_SERVICE);
					// getSystemService can return null; the field then still reports through the
					// listeners set below, only without searchable info.
					if (searchManager != null) {
						SearchableInfo searchInfo = searchManager
								.getSearchableInfo(getActivity()
										.getComponentName());
						searchView.setSearchableInfo(searchInfo);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);

				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// When the contrast colour for the action bar background is white, white refresh
				// and search icons are used; any other result picks black ones. Icons change only
				// inside this branch, where search is visible.
				if (ColorUtils.getContrastColor(Color
						.parseColor(appContext.themeManager.theme.ActionBarBgColor)) == Color.WHITE) {
					refreshItem
							.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem
							.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchItem.setVisible(false);
			}
		} catch (Exception e) {
			// A failure anywhere in menu setup is logged and leaves the inflated menu as it is,
			// rather than breaking the host.
			ErrorLogger.log(e);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		if (item.getItemId() == R.id.menu_refresh) {
			// Two quick refresh taps start only one load: the second sees a task whose status is
			// not FINISHED and does nothing.
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new LoadForumTask();
				loadTask.execute();
			}
		}

		// The refresh item is not reported as consumed here; the superclass result is returned for
		// every item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code and data are ignored, and any result for request 111 reloads without the
		// FINISHED check that refresh uses.
		if (requestCode == 111) {
			loadTask = new LoadForumTask();
			loadTask.execute();
		}
	}

	// Called when clicking on search button
	@Override
	public final boolean onQueryTextSubmit(String query) {

		// Passes the module id and raw query to the search screen, then collapses the field;
		// returning true tells SearchView the submit has been handled.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		startActivity(intent);

		searchItem.collapseActionView();

		return true;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// Returning false leaves each text change to the SearchView's default handling.
		return false;
	}

	@Override
	public final boolean onClose() {

		// Returning false lets SearchView carry out its default close behaviour.
		return false;
	}
	
	/**
	 * Loads missing forum data off the UI thread, then rebuilds both cards back on it.
	 */
	private final class LoadForumTask extends BackgroundTask
	{
		private LoadForumTask() {
			super();
		}

		@Override
		protected final Object doInBackground() {
			return loadAccountData();
		}

		/**
		 * Each step runs only when its data is missing, so a rerun with config and user already
		 * loaded does no network work. Example: with config null, user null and no session, it
		 * calls loadConfig, then signIn with the stored credentials, then loadUser. Returns true
		 * when every needed step finished, or false after logging the first exception, in which
		 * case later steps are skipped.
		 */
		private Boolean loadAccountData() {
			try {

				// information
				if (account.config == null)
					appContext.forumDataStore.loadConfig(moduleId);

				// profile
				if (account.user == null) {

					if (!appContext.forumDataStore.hasSession()) {
						String username = appContext.credentialStore
								.getUserName(account);
						String password = appContext.credentialStore
								.getPassword(account);
						appContext.forumDataStore.signIn(username, password);
					}

					appContext.forumDataStore.loadUser(moduleId);

				}

				return true;

			} catch (Exception ex) {
				ErrorLogger.log(ex);
				
			}

			return false;
		}

		@Override
		protected final void onPreExecute() {
			try {
				// getView returns null once the view is gone; the resulting exception is only
				// logged, so the load still runs.
				ProgressBar mProgressBar = (ProgressBar) getView().findViewById(
						R.id.progress);

				mProgressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The fragment may have been detached while the background work ran; getString and
			// getActivity below need it attached, so nothing happens otherwise. Cards are rebuilt
			// whatever loadAccountData returned, from the account's state at this moment.
			if (isAdded()) {
				// account card
				ForumAccountCard forumAccountCard = new ForumAccountCard(appContext);
				// A new card object is made on every load. A view with no card yet receives it
				// through setCard, and one that already has a card receives it through a(...).
				forumAccountCard.A();

				if (accountCard.getCard() == null) {
					accountCard.setCard(forumAccountCard);
				} else {
					accountCard.a(forumAccountCard);
				}
				accountCard.setVisibility(View.VISIBLE);

				// info card
				ForumInfoCard forumInfoCard = new ForumInfoCard(appContext);
				forumInfoCard.A();

				if (forumCard.getCard() == null) {
					forumCard.setCard(forumInfoCard);
				} else {
					forumCard.a(forumInfoCard);
				}
				forumCard.setVisibility(View.VISIBLE);

				try {
					// The bar is faded rather than hidden at once; HideProgressListener sets it
					// GONE when the fade ends.
					if (getView() != null) {
						ProgressBar mProgressBar = (ProgressBar) getView()
								.findViewById(R.id.progress);

						Animation anim = AnimationUtils.loadAnimation(
								getActivity(), R.anim.fade_out_fast);
						anim.setAnimationListener(new HideProgressListener(
								mProgressBar));
						mProgressBar.startAnimation(anim);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// Search visibility in onCreateOptionsMenu depends on account state this load may
				// have changed, so a MainActivity host is told through refreshMenu.
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).refreshMenu();
				}
			}

		}

		@Override
		protected final void onCancelled() {
			
		}
	}

	/**
	 * Sets the progress bar to GONE when its fade-out ends, so it leaves the layout instead of
	 * reappearing once the animation finishes.
	 */
	final class HideProgressListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

	}

	/** Card **/

	public final class ForumInfoCard extends a_2 {
		public ForumInfoCard(Context context) {
			super(context);
		}

		/**
		 * Replaced by a new list on each c() call, so items never accumulate across rebuilds.
		 */
		private List<c> items;

		@Override
		protected final i a() {
			// The header title is the forum string. imageUrl is not set here, so ForumInfoHeader
			// hides its icon.
			ForumInfoHeader header = new ForumInfoHeader(m());
			header.a(getString(R.string.forum));

			return header;
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<c> c() {

			items = new ArrayList<c>();

			// People
			boolean hasPeople;
			// Example: a guest sees People only when people are not hidden and guestPeopleVisible
			// is "1"; with "0" or null it appears only after signing in. A null config hides it in
			// every case. Statistics below is added unconditionally, so this list is never empty.
			hasPeople = account.config != null
					&& !account.isPeopleHidden()
					&& ((account.config.guestPeopleVisible != null && account.config.guestPeopleVisible
							.equals("1")) || account.isSignedIn());
			if (hasPeople) {
				ForumInfoItem peopleItem = new ForumInfoItem(this);
				peopleItem.label = getString(R.string.people);
				peopleItem.action = "PEOPLE";
				peopleItem.iconRes = R.drawable.ic_group_grey600_48dp;

				items.add(peopleItem);
			}

			// Statistics
			ForumInfoItem statisticsItem = new ForumInfoItem(this);
			statisticsItem.label = getString(R.string.statistics);
			statisticsItem.action = "STATISTICS";
			statisticsItem.iconRes = R.drawable.ic_view_list_grey600_18dp;

			items.add(statisticsItem);

			return items;
		}

		@Override
		public final View a(c cardItem, View view) {

			TextView mTitle = (TextView) view.findViewById(R.id.row_label);
			TextView mValue = (TextView) view.findViewById(R.id.row_value);
			ImageView mIcon = (ImageView) view.findViewById(R.id.icon);

			// c() never assigns value, so the value view is given null text.
			ForumInfoItem myCardItem = (ForumInfoItem) cardItem;
			mTitle.setText(myCardItem.label);
			mValue.setText(myCardItem.value);

			mIcon.setImageResource(myCardItem.iconRes);
			// Tints the icon blue at alpha 200 of 255, about 78% opaque; the account card uses the
			// same tint.
			mIcon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public final int d() {
			// Same theme test as onCreateView, choosing the row layout for each item.
			if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;

			return R.layout.forum_account_cardwithlist_item_light;
		}

		public final class ForumInfoItem extends a_3 {

			public String label;

			public String value;

			public int iconRes;

			public String action;

			/**
			 * Each item registers its own click handler, which compares action to STATISTICS or
			 * PEOPLE and starts that activity with the module id; any other action does nothing.
			 * action must be set before a click, since equals is called on it.
			 */
			public ForumInfoItem(b_2 parentCard) {
				super(parentCard);

				a(new d() {

					@Override
					public final void a(c cardItem) {
						ForumInfoItem myCardItem = (ForumInfoItem) cardItem;

						if (myCardItem.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext,
									ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							startActivity(intent);
						} else if (myCardItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							startActivity(intent);
						} 

					}

				});
			}

		}

		public final class ForumInfoHeader extends i {

			public String imageUrl;

			public ForumInfoHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(View view) {

				// A null view or a missing child view is skipped one at a time. An empty or null
				// imageUrl hides the icon; otherwise the URL is loaded, and any parse or build
				// failure is only logged so the title is still set.
				if (view != null) {
					SimpleDraweeView mImageView = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (mImageView != null) {
						if (TextUtils.isEmpty(imageUrl)) {
							mImageView.setVisibility(View.GONE);
						} else {
							try {
								com.facebook.drawee.a.a.c builder = com.facebook.drawee.a.a.a_2
										.a()
										.a(ImageRequestBuilder
												.a(Uri.parse(imageUrl)).a());
								builder.d = false;
								mImageView.setController(builder
										.a(mImageView.getController()).c());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}

					}

					TextView mHeaderText = (TextView) view
							.findViewById(R.id.card_header_title);
					if (mHeaderText != null) {
						mHeaderText.setText(A);

						// The title colour follows the same "DARK" test as the layouts.
						if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
							mHeaderText
									.setTextColor(appContext.getResources()
											.getColor(R.color.theme_dark_title));
						} else {
							mHeaderText
									.setTextColor(appContext.getResources()
											.getColor(R.color.theme_light_title));
						}

					}
				}

			}

		}
	}

	public final class ForumAccountCard extends a_2 {
		public ForumAccountCard(Context context) {
			super(context);
		}

		private List<c> items;

		@Override
		protected final i a() {
			ForumAccountHeader header = new ForumAccountHeader(m());
			// When signed in with a non-empty user name, the header shows that name and the avatar
			// URL; otherwise it shows the account string with no image.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				header.a(account.user.userName);
				header.imageUrl = account.user.avatarUrl;
			} else {
				header.a(getString(R.string.account));
			}

			return header;
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<c> c() {

			items = new ArrayList<c>();

			// Sign In
			if (!account.isSignedIn()) {
				ForumAccountItem signInItem = new ForumAccountItem(this);
				signInItem.label = getString(R.string.sign_in);
				signInItem.action = "SIGNIN";
				signInItem.iconRes = R.drawable.ic_person_grey600_18dp;

				items.add(signInItem);
			}

			// Sign Up
			if (!account.isSignedIn()
					&& account.config != null
					&& (account.config.signUpEnabled != null && account.config.signUpEnabled.equals("1"))) {
				ForumAccountItem signUpItem = new ForumAccountItem(this);
				signUpItem.label = getString(R.string.sign_up);
				signUpItem.action = "SIGNUP";
				signUpItem.iconRes = R.drawable.ic_person_grey600_18dp;

				items.add(signUpItem);
			}

			// Message
			if (account.isSignedIn() && account.supportsMessages()) {
				ForumAccountItem messageItem = new ForumAccountItem(this);
				messageItem.label = getString(R.string.messages);
				messageItem.action = "MESSAGE";
				messageItem.iconRes = R.drawable.ic_message_grey600_18dp;

				items.add(messageItem);
			}

			// Conversations
			if (account.isSignedIn() && account.supportsConversations()) {
				ForumAccountItem conversationItem = new ForumAccountItem(this);
				conversationItem.label = getString(R.string.conversations);
				conversationItem.action = "CONVERSATION";
				conversationItem.iconRes = R.drawable.ic_message_grey600_18dp;

				items.add(conversationItem);
			}

			// profile
			if (account.isSignedIn()) {
				ForumAccountItem profileItem = new ForumAccountItem(this);
				profileItem.label = getString(R.string.profile);
				profileItem.action = "PROFILE";
				profileItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(profileItem);
			}

			// logout
			if (account.isSignedIn()) {
				ForumAccountItem signOutItem = new ForumAccountItem(this);
				signOutItem.label = getString(R.string.sign_out);
				signOutItem.action = "SIGNOUT";
				signOutItem.iconRes = R.drawable.ic_person_grey600_18dp;

				items.add(signOutItem);
			}

			return items;
		}

		@Override
		public final View a(c cardItem, View view) {

			TextView mTitle = (TextView) view.findViewById(R.id.row_label);
			TextView mValue = (TextView) view.findViewById(R.id.row_value);
			ImageView mIcon = (ImageView) view.findViewById(R.id.icon);

			ForumAccountItem myCardItem = (ForumAccountItem) cardItem;
			mTitle.setText(myCardItem.label);
			// As on the info card, value is never assigned, so the value view is given null text.
			mValue.setText(myCardItem.value);

			mIcon.setImageResource(myCardItem.iconRes);
			mIcon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public final int d() {
			if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;

			return R.layout.forum_account_cardwithlist_item_light;
		}

		public final class ForumAccountItem extends a_3 {

			public String label;

			public String value;

			public int iconRes;

			public String action;

			/**
			 * The click handler compares action against each known string in turn and starts the
			 * matching activity with the module id. SIGNIN and SIGNUP go through the host activity
			 * for a result, and SIGNOUT asks for confirmation first.
			 */
			public ForumAccountItem(b_2 parentCard) {
				super(parentCard);

				a(new d() {

					@Override
					public final void a(c cardItem) {
						ForumAccountItem myCardItem = (ForumAccountItem) cardItem;

						if (myCardItem.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext,
									ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							startActivity(intent);
						} else if (myCardItem.action.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext,
									ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							startActivity(intent);
						} else if (myCardItem.action.equals("SETTINGS")) {
							Intent intent = new Intent(appContext,
									ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							startActivity(intent);
						} else if (myCardItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							startActivity(intent);
						} else if (myCardItem.action.equals("PROFILE")) {
							// Sign-in state is checked again at click time, since it may have
							// changed after the card was built.
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext,
										ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME",
										account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								startActivity(intent);

							}
						} else if (myCardItem.action.equals("SIGNIN")) {
							Intent intent = new Intent(appContext,
									ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started on the host activity rather than the fragment, with request
							// 3 for sign in and 7 for sign up.
							getActivity().startActivityForResult(intent, 3);
						} else if (myCardItem.action.equals("SIGNUP")) {
							Intent intent = new Intent(appContext,
									ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (myCardItem.action.equals("SIGNOUT")) {
							// Nothing is cleared until the user confirms; No only closes the
							// dialog.
							new AlertDialog.Builder(getActivity())
									.setIcon(
											android.R.drawable.ic_dialog_alert)
									.setMessage(
											getString(R.string.sign_out_prompt))
									.setPositiveButton(
											getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												@Override
												public final void onClick(
														DialogInterface dialog,
														int which) {
													// The local user and stored credentials are cleared
													// on the UI thread before the server sign-out is
													// queued, so the next menu and card build sees a
													// signed-out account. Only a MainActivity host
													// rebuilds its menu here.
													account.user = null;
													appContext.credentialStore
															.setUserName(account,
																	null);
													appContext.credentialStore
															.setPassword(account,
																	null);

													new SignOutTask()
															.execute();

													if (getActivity() instanceof MainActivity) {
														((MainActivity) getActivity())
																.refreshMenu();
													}
												}
											})
									.setNegativeButton(
											getString(R.string.no), null)
									.show();
						}

					}

				});
			}

		}

		public final class ForumAccountHeader extends i {

			public String imageUrl;

			public ForumAccountHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(View view) {

				// Unlike ForumInfoHeader, an empty imageUrl shows the default avatar for the
				// current theme instead of hiding the icon. Any failure building the image request
				// is logged, and the title is still set.
				if (view != null) {
					SimpleDraweeView mImageView = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (mImageView != null) {
						try {
							if (TextUtils.isEmpty(imageUrl)) {
								if (appContext.themeManager.theme.PrimaryBgColor
										.equals("DARK")) {
									com.facebook.drawee.a.a.c builder = com.facebook.drawee.a.a.a_2
											.a()
											.a(ImageRequestBuilder
													.a(com.facebook.common.util.e.a(R.drawable.default_avatar_dark))
													.a());
									builder.d = false;
									mImageView.setController(builder
											.a(mImageView.getController()).c());
								} else {
									com.facebook.drawee.a.a.c builder = com.facebook.drawee.a.a.a_2
											.a()
											.a(ImageRequestBuilder.a(
													com.facebook.common.util.e.a(R.drawable.default_avatar_light))
													.a());
									builder.d = false;
									mImageView.setController(builder
											.a(mImageView.getController()).c());
								}
							} else {
								com.facebook.drawee.a.a.c builder = com.facebook.drawee.a.a.a_2
										.a()
										.a(ImageRequestBuilder
												.a(Uri.parse(imageUrl)).a());
								builder.d = false;
								mImageView.setController(builder
										.a(mImageView.getController()).c());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}

					TextView mHeaderText = (TextView) view
							.findViewById(R.id.card_header_title);
					if (mHeaderText != null) {
						mHeaderText.setText(A);

						// The title colour follows the same "DARK" test as the layouts.
						if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
							mHeaderText
									.setTextColor(appContext.getResources()
											.getColor(R.color.theme_dark_title));
						} else {
							mHeaderText
									.setTextColor(appContext.getResources()
											.getColor(R.color.theme_light_title));
						}

					}
				}

			}

		}
	}

	/**
	 * Ends the server session off the UI thread after the dialog handler has already cleared the
	 * local user and stored credentials.
	 */
	private final class SignOutTask extends BackgroundTask {
		private boolean cleared;

		@Override
		protected final void onPostExecute(Object result) {
			try {
				// The menu was already refreshed in the dialog handler; this callback only checks
				// that the fragment is still attached.
				if (!isAdded()) {
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return;
			}

		}

		@Override
		protected final Object doInBackground() {

			// The session cookies and token are cleared after signOut returns, whatever it
			// reported, so the data store holds no session afterwards either way.
			cleared = appContext.forumDataStore.signOut(moduleId);

			// clear the stored session
			appContext.forumDataStore.sessionCookies = null;
			appContext.forumDataStore.sessionToken = null;

			return null;
		}

		@Override
		protected final void onPreExecute() {

		}

		@Override
		protected final void onCancelled() {

		}

	}
}
