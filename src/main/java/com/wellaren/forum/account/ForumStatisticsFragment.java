/*
 * Shows a forum account's statistics as a card list and lets the user reload them. Once the
 * activity is created, the account id from the arguments selects the stored account, both result
 * views start hidden, and a LoadStatisticsTask runs. That task loads the config if the account has
 * none and fetches the statistics off the UI thread. On completion it turns each present figure
 * into a labelled, formatted row, or it shows the empty view and any error message. The refresh
 * menu item and request code 111 start new tasks, and the progress bar shown before each load
 * fades out afterwards.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ForumDataStore;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.model.NameValue;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.learn.chinese.daily.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Set in onCreate from the activity's application context. Every later callback, including the
     * task and card classes, reads the theme and data store through it, so onCreate must run
     * first.
     */
    protected ApplicationContext appContext;

    /**
     * The most recent load. Refresh checks its status so that a second tap does not start another
     * load while one is running.
     */
    private LoadStatisticsTask loadTask;
    /**
     * Looked up once in onActivityCreated. If the store returns null, loadData fails on its config
     * check, the exception is caught, and the fragment shows the empty view.
     */
    private ForumAccount moduleData;
    protected long moduleId;

    // UI
    private it.gmariotti.cardslib.library.view.CardViewNative statsCard;
    private TextView emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any value other than exactly "DARK" selects the light layout, and a null PrimaryBgColor
        // would throw here.
        if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
            // Inflated without a parent, so layout parameters from the container are not applied.
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing argument gives 0, the default of Bundle.getLong, and that id is passed to the
        // store as it is.
        moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        moduleData = appContext.forumDataStore.getAccount(moduleId);

        // Views are found through the activity rather than the fragment's own view, so they must
        // be in the activity's hierarchy once onCreateView has returned.
        this.statsCard = (it.gmariotti.cardslib.library.view.CardViewNative) this.getActivity().findViewById(R.id.card_statistics_stats);
        // Both result views stay hidden until onPostExecute decides which one to show.
        this.statsCard.setVisibility(View.GONE);

        emptyView = (TextView) this.getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        this.loadTask = new LoadStatisticsTask();
        this.loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            MenuItem menuItem = menu.findItem(R.id.menu_refresh);
            // Color.parseColor throws IllegalArgumentException on an unparseable string. The catch
            // logs it, and the item keeps the icon from the menu resource.
            int color = Color.parseColor(appContext.themeManager.theme.ActionBarBgColor);
            // The icon follows the contrast colour: white when ColorUtils picks white against the
            // action bar colour, black otherwise.
            if (ColorUtils.getContrastColor(color) == Color.WHITE) {
                menuItem.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                menuItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // After onActivityCreated loadTask is never null, so in practice only a FINISHED
                // task allows another load, and taps during a load are ignored.
                if (this.loadTask == null || this.loadTask.status == BackgroundTask.Status.FINISHED) {
                    this.loadTask = new LoadStatisticsTask();
                    this.loadTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Reloads for this request code whatever the resultCode is. Unlike refresh, it does
            // not check whether a task is still running.
            case 111:
                this.loadTask = new LoadStatisticsTask();
                this.loadTask.execute();
                break;
        }
    }

    private final class LoadStatisticsTask extends BackgroundTask {

        @Override
        protected final Object doInBackground() {
            return loadData();
        }

        /**
         * Config is loaded only when the account has none, and before statistics are requested.
         * Any exception, including one from a null account, is logged and turned into null, which
         * onPostExecute treats as a failure without a toast.
         */
        private ForumDataStore.Result<ForumStatistics> loadData() {
            try {
                if (moduleData.config == null) {
                    appContext.forumDataStore.loadConfig(moduleId);
                }
                return appContext.forumDataStore.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return null;
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            ForumDataStore.Result<ForumStatistics> output = (ForumDataStore.Result<ForumStatistics>) result;
            // If the fragment is detached, getString and getActivity below would fail, so the
            // result is dropped and the progress bar is left as it is.
            if (!isAdded()) {
                return;
            }

            // Items
            if (output != null && output.success && output.data != null) {
                // Format
                DecimalFormat myFormatter = new DecimalFormat();

                // Rows follow a fixed order, and a null field is skipped rather than shown as
                // zero. The default DecimalFormat uses the default locale's grouping, so in a US
                // locale 1234567 becomes "1,234,567".
                List<NameValue> items = new ArrayList<NameValue>();
                if (output.data.totalThreads != null) {
                    NameValue item = new NameValue();
                    item.name = getString(R.string.total_threads);
                    item.value = myFormatter.format(output.data.totalThreads);
                    items.add(item);
                }

                if (output.data.totalPosts != null) {
                    NameValue item = new NameValue();
                    item.name = getString(R.string.total_posts);
                    item.value = myFormatter.format(output.data.totalPosts);
                    items.add(item);
                }

                if (output.data.totalMembers != null) {
                    NameValue item = new NameValue();
                    item.name = getString(R.string.total_members);
                    item.value = myFormatter.format(output.data.totalMembers);
                    items.add(item);
                }

                if (output.data.activeMembers != null) {
                    NameValue item = new NameValue();
                    item.name = getString(R.string.active_members);
                    item.value = myFormatter.format(output.data.activeMembers);
                    items.add(item);
                }

                if (output.data.totalOnline != null) {
                    NameValue item = new NameValue();
                    item.name = getString(R.string.total_online);
                    item.value = myFormatter.format(output.data.totalOnline);
                    items.add(item);
                }

                if (output.data.guestOnline != null) {
                    NameValue item = new NameValue();
                    item.name = getString(R.string.guest_online);
                    item.value = myFormatter.format(output.data.guestOnline);
                    items.add(item);
                }

                // When all six fields are null, the request counts as successful but the empty
                // view is shown, the same as for a failure.
                if (items.size() > 0) {
                    // Card content
                    StatisticsCardList card = new StatisticsCardList(appContext);
                    card.items = items;
                    card.A();
                    // The first result sets the card, and later loads pass the new card to the
                    // view's existing one instead.
                    if (statsCard.getCard() == null) {
                        statsCard.setCard(card);
                    } else {
                        statsCard.a(card);
                    }
                    statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                statsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // A toast appears only for a non-empty error message. A null result or a blank
                // message just shows the empty view.
                if (output != null && output.errorMessage != null && output.errorMessage.length() > 0) {
                    String error = output.errorMessage;
                    // Show Error Toast
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
            }

            try {
                // The bar is hidden by the listener when the fade ends, not here, so it stays laid
                // out while it fades.
                if (getView() != null) {
                    final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    final Animation hideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    hideAnim.setAnimationListener(new ProgressHideListener(progressBar));
                    progressBar.startAnimation(hideAnim);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onPreExecute() {
            try {
                // If the view is not yet created, getView returns null. The resulting exception is
                // logged and the load still runs.
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Built fresh for each successful load from the items assigned just before. c() iterates items
     * without a null check, so items must be set before the rows are built.
     */
    public final class StatisticsCardList extends it.gmariotti.cardslib.library.prototypes.a_2 {

        List<NameValue> items;
        private List<c> rows;

        public StatisticsCardList(Context context) {
            super(context);
        }

        @Override
        protected final List<c> c() {
            // rows is replaced on each call, so repeated calls do not pile up duplicate rows.
            rows = new ArrayList<c>();
            StatisticsRowCard row;
            for (NameValue item : items) {
                row = new StatisticsRowCard(this);
                row.label = item.name;
                row.value = item.value;
                // Every row uses the same list icon, and only the label and value differ.
                row.iconResId = R.drawable.ic_view_list_grey600_18dp;
                rows.add(row);
            }
            return rows;
        }

        public final class StatisticsRowCard extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

            public String label;
            public String value;
            public int iconResId;

            public StatisticsRowCard(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);

                // Tapping a row shows its full value in a long toast, which matters because the
                // row text may be cut off.
                this.a(new d() {
                    @Override
                    public final void a(c card) {
                        StatisticsRowCard myCard = (StatisticsRowCard) card;
                        Toast.makeText(appContext, myCard.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.a.i {

            public String iconUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView cardHeaderIco = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (cardHeaderIco != null) {
                        // A null or empty URL hides the icon instead of loading an image.
                        if (TextUtils.isEmpty(iconUrl)) {
                            cardHeaderIco.setVisibility(View.GONE);
                        } else {
                            try {
                                // Parse or request-building failures are logged and leave the icon
                                // view unchanged.
                                Uri uri = Uri.parse(iconUrl);
                                com.facebook.imagepipeline.request.ImageRequest imageRequest = ImageRequestBuilder
                                        .newBuilderWithSource(uri)
                                        .build();
                                com.facebook.drawee.a.a.c builder = com.facebook.drawee.a.a.a_2.a().a(imageRequest);
                                builder.d = false;
                                cardHeaderIco.setController(builder.a(cardHeaderIco.getController()).c());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView cardHeaderTitle = (TextView) view.findViewById(R.id.card_header_title);
                    if (cardHeaderTitle != null) {
                        cardHeaderTitle.setText(A);
                        // The title colour follows the same "DARK" test as the layouts.
                        if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                            cardHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            cardHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // The header title is the localized statistics string. No icon URL is assigned here,
            // so the header icon is hidden.
            StatisticsHeaderCard headerCard = new StatisticsHeaderCard(m());
            headerCard.a(ForumStatisticsFragment.this.getString(R.string.statistics));
            return headerCard;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        public final View a(c cardItem, View view) {
            TextView rowLabel = (TextView) view.findViewById(R.id.row_label);
            TextView rowValue = (TextView) view.findViewById(R.id.row_value);
            ImageView rowIcon = (ImageView) view.findViewById(R.id.icon);
            StatisticsRowCard mCard = (StatisticsRowCard) cardItem;
            rowLabel.setText(mCard.label);

            // Truncate long values with an ellipsis
            if (mCard.value.length() > 20) {
                rowValue.setText(mCard.value.substring(0, 19) + "...");
            } else {
                rowValue.setText(mCard.value);
            }

            rowIcon.setImageResource(mCard.iconResId);
            // The icon gets a fixed tint with alpha 200 of 255, whatever the theme.
            rowIcon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int d() {
            // The row layout is chosen with the same theme test as the fragment layout.
            if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }
    }

    /**
     * Holds the bar only for the length of one fade animation.
     */
    final class ProgressHideListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public final void onAnimationEnd(Animation animation) {
            // Hiding at the end lets the fade finish visibly before the bar leaves the layout.
            this.progressBar.setVisibility(View.GONE);
        }

        public final void onAnimationRepeat(Animation animation) {

        }

        public final void onAnimationStart(Animation animation) {

        }
    }

}
