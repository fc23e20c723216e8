/*
 * A theme search screen. Typing three or more characters starts a 500 ms debounce timer, after
 * which a Retrofit request fetches grouped results from the catalog service. Shorter input cancels
 * pending work and shows the themes of the store's default category instead. Each response is
 * flattened into header rows and item rows for a two-column grid, where headers span both columns.
 * The fields loading and searchCall track the one request in flight, and callbacks drop any
 * response whose call is no longer searchCall. Tabs run preset queries, and a ViewedItemTracker
 * logs impressions, paused and resumed with the activity.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.search;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.annotations.SerializedName;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.main.StoreManager;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreCategory;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.app.views.ExtendedEditText;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;
import com.dramerio.redrawkeyboard.impressions.ViewedItemTracker;
import com.dramerio.redrawkeyboard.util.AppUtils;
import com.dramerio.redrawkeyboard.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class SearchActivity extends Activity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {
    private RecyclerView recyclerView;
    private ResultsAdapter adapter;
    private CountDownTimer searchTimer;
    private AppCompatImageView clearButton;
    private ExtendedEditText searchInput;
    private InputMethodManager inputMethodManager;
    private ViewedItemTracker impressionTracker;
    private TextView notFoundView;
    private ProgressWheel progressWheel;
    private boolean loading;
    private Call<List<SearchResult>> searchCall;
    /**
     * Reused by every showLocalThemes call, which clears it before refilling; the adapter copies
     * it in setItems, so clearing here never empties the grid by itself.
     */
    private List<SearchItem> themeItems = new ArrayList<>();
    /**
     * The empty first name becomes a blank placeholder tab that onCreate hides afterwards. Because
     * TabLayout selects the first tab added, every visible tab starts unselected, so tapping any
     * of them fires onTabSelected.
     */
    private String[] tabNames = new String[]{
            "",
            "Love",
            "Neon",
            "Blue",
            "Butterfly",
            "Emoji",
            "Gold",
            "Glitter",
            "Pink",
            "3D",
            "Heart",
            "Glow",
            "Water",
            "Led",
            "Red",
            "Skull",
            "Flower",
            "Black",
            "Fire",
            "Cute",
            "Electric",
            "Smoke",
            "Color",
            "White",
            "Rainbow",
            "Unicorn",
            "Green"
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // get keyboard handler
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Recolor the search box background
        try {
            // Retrieve wanted drawables
            LayerDrawable drawable = (LayerDrawable) getResources().getDrawable(R.drawable.search_box_background);
            GradientDrawable insideDrawable = (GradientDrawable) drawable.findDrawableByLayerId(R.id.inside_background);
            GradientDrawable outsideDrawable = (GradientDrawable) drawable.findDrawableByLayerId(R.id.outside_background);

            // set the colors
            insideDrawable.setColor(ColorUtils.darken(getResources().getColor(R.color.redraw_color_black), 0.4f));
            outsideDrawable.setStroke(ColorUtils.scaleByXdpi(this, 2), ColorUtils.lighten(getResources().getColor(R.color.redraw_color_black), 0.5));

            // apply to background
            findViewById(R.id.search_background).setBackground(drawable);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // back arrow
        final AppCompatImageView backButton = (AppCompatImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        // clear button
        clearButton = (AppCompatImageView) findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(this);
        // progress wheel
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);

        notFoundView = (TextView) findViewById(R.id.tv_not_found);

        // search input
        searchInput = (ExtendedEditText) findViewById(R.id.search_input);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);

        // results recycler
        recyclerView = (RecyclerView) findViewById(R.id.search_recycler);
        // Touching the results hides the soft keyboard. Returning false leaves the event
        // unconsumed, so scrolling and item clicks still work.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((inputMethodManager != null) && (inputMethodManager.isAcceptingText())) {
                    hideKeyboard();
                }

                return false;
            }
        });
        recyclerView.setHasFixedSize(true);

        // set grid manager
        final GridLayoutManager manager = new GridLayoutManager(this, 2);
        // Featured rows are the group headers built by showResults, so they span both columns of
        // the 2-column grid while theme items take one. The lookup reads adapter.items at layout
        // time, which works because the adapter is assigned before the layout manager is ever
        // asked for spans.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.items.get(position).isFeatured()) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        // set layout manager
        recyclerView.setLayoutManager(manager);

        // set adapter
        adapter = new ResultsAdapter();
        recyclerView.setAdapter(adapter);

        // tabs

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout_search);
        // Named tabs inflate custom_tab and carry their text in R.id.textView. The empty name gets
        // a bare View with no such child, so onTabSelected returns early for it.
        for (String tabName : tabNames) {
            View view;
            if (!TextUtils.isEmpty(tabName)) {
                view = getLayoutInflater().inflate(R.layout.custom_tab, null);
                TextView textView = (TextView) view.findViewById(R.id.textView);
                textView.setText(tabName);
            } else {
                view = new View(this);
            }
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(view);
            tabLayout.addTab(tab);
        }

        // The listener is added after all tabs exist, so the automatic selection of the
        // placeholder tab never triggers a search. A selected tab searches its own label directly,
        // bypassing the debounce timer and leaving the text in searchInput untouched.
        // onTabReselected does nothing, so tapping the current tab again does not repeat the
        // query.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view == null) {
                    return;
                }

                TextView textView = (TextView) view.findViewById(R.id.textView);
                if (textView == null) {
                    return;
                }

                String searchName = textView.getText().toString();
                search(searchName);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // This relies on the first child of TabLayout being the strip that holds the tab views,
        // and on its first child being the placeholder tab. If either lookup fails, the exception
        // is logged and the blank tab stays visible.
        try {
            ViewGroup viewGroup = (ViewGroup) (tabLayout.getChildAt(0));
            View tab = viewGroup.getChildAt(0);
            tab.setVisibility(View.GONE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // impressions
        impressionTracker = new ViewedItemTracker(this, manager) {
            @Override
            protected void onItemViewed(int pos) {
                try {
                    SearchItem item = ((ResultsAdapter) recyclerView.getAdapter()).getItems().get(pos);
                    Analytics.getInstance().logViewStoreItem("search", item.getId(), item.getLowQualityPreview(), pos);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

            @Override
            protected String getStorageKey() {
                return "search";
            }
        };

        // localThemes
        showLocalThemes();
    }

    @Override
    protected void onPause() {
        // Impression tracking stops before the activity pauses and restarts only after
        // super.onResume, so items are counted only while the screen is in the foreground.
        impressionTracker.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        impressionTracker.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, including a return from another app, so the keyboard comes
        // back each time the screen becomes visible.
        showKeyboard();
    }

    @Override
    protected void onDestroy() {
        // Once this is null, the keyboard animations' end actions and the recycler's touch
        // listener skip their keyboard calls, which may still fire after destruction.
        inputMethodManager = null;
        super.onDestroy();
    }

    /**
     * Method used to show the keyboard and request the focus to our search
     */
    private void showKeyboard() {
        if (AppUtils.isActivityAlive(this)) {
            // The animation changes no property and only serves as a 150 ms delay. After it, focus
            // is requested and the keyboard is shown with SHOW_IMPLICIT.
            searchInput.animate()
                    .setDuration(150)
                    .withLayer()
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (searchInput != null)
                                searchInput.requestFocus();

                            // show the keyboard if we can
                            if (inputMethodManager != null)
                                inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
        }
    }

    private void hideKeyboard() {
        if (AppUtils.isActivityAlive(this)) {
            // After the 150 ms animation, focus leaves the input through clearFocusRunnable, and
            // then the keyboard is hidden using the input's window token.
            searchInput.animate()
                    .translationX(0)
                    .setDuration(150)
                    .withLayer()
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (clearFocusRunnable != null)
                                clearFocusRunnable.run();

                            // hide the keyboard if we can
                            if (inputMethodManager != null)
                                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                        }
                    });
        }
    }

    /**
     * Empty queries are ignored, so a tab without text never reaches the network. Otherwise the
     * loading view shows at once, and any earlier call is cancelled before the new one replaces it
     * in searchCall.
     */
    private void search(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        showLoading();
        loading = true;

        // cancel the search still loading
        if (searchCall != null) {
            searchCall.cancel();
        }

        // A new Retrofit instance is built for every query, with the base URL taken from a string
        // resource. Because the @GET path starts with a slash, Retrofit resolves it against the
        // host root, so any path in that base URL is dropped.
        searchCall = new Retrofit.Builder()
                .baseUrl(getString(R.string.theme_catalog_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SearchResult.Service.class)
                .getNews(query);
        searchCall.enqueue(new Callback<List<SearchResult>>() {
                    @Override
                    public void onResponse(Call<List<SearchResult>> call, Response<List<SearchResult>> response) {
                        if (!AppUtils.isActivityAlive(SearchActivity.this)) {
                            return;
                        }

                        // A response for a query that is no longer current is dropped.
                        if (call != searchCall) {
                            return;
                        }

                        // if no list is returned - show not found
                        if (response.body() == null) {
                            showNotFound();
                        } else if (response.body() != null && response.body().isEmpty()) {
                            showNotFound();
                        } else {
                            showResults(response.body());
                        }

                        // not loading anymore
                        loading = false;
                    }

                    @Override
                    public void onFailure(Call<List<SearchResult>> call, Throwable t) {
                        // Cancelled calls also land here. A call is only cancelled just before
                        // searchCall is reassigned or set to null, so this identity check drops
                        // them silently.
                        if (call != searchCall) {
                            return;
                        }

                        // request failed - show not found
                        showNotFound();

                        // not loading anymore
                        loading = false;
                    }
                });
    }

    /**
     * Each store item is converted into a non-featured SearchItem with only a name, package and
     * preview, with no id and no market URL. So clicks on these fall back to the generic market
     * link, and impressions log id 0. If the default category or its items are missing, the grid
     * is made visible but keeps whatever rows it showed before.
     */
    private void showLocalThemes() {
        if (!AppUtils.isActivityAlive(this)) {
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.INVISIBLE);
        notFoundView.setVisibility(View.INVISIBLE);
        StoreCategory storeCategory = StoreManager.getInstance().getDefaultTheme();
        if (storeCategory == null || storeCategory.items == null) {
            return;
        }
        themeItems.clear();
        for (StoreItem storeItem : storeCategory.items) {
            SearchItem newSearchItem = new SearchItem();
            newSearchItem.setName(storeItem.name);
            newSearchItem.setPackageName(storeItem.packageName);
            newSearchItem.setLowQualityPreview(storeItem.lowResPreviewUri.toString());
            themeItems.add(newSearchItem);
        }
        adapter.setItems(themeItems);
    }

    /**
     * The response list is modified in place. The first group whose index is 2 moves to the front
     * and the others keep their order, so indexes [0, 1, 2, 3] become [2, 0, 1, 3]. The list is
     * then flattened: groups A with 3 themes and B with 2 give 7 rows, namely header A, three
     * themes, header B and two themes. The grid then scrolls back to the first row.
     */
    private void showResults(List<SearchResult> results) {
        if (!AppUtils.isActivityAlive(this)) {
            return;
        }

        // show results view
        recyclerView.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.INVISIBLE);
        notFoundView.setVisibility(View.INVISIBLE);

        // create the list to hold our items
        List<SearchItem> items = new ArrayList<>();
        // move the result with index 2 to the front
        SearchResult movedResult = null;
        for (ListIterator<SearchResult> it = results.listIterator(); it.hasNext(); ) {
            SearchResult result = it.next();
            if (result.index == 2) {
                movedResult = result;
                it.remove();
                break;
            }
        }
        if (movedResult != null) {
            results.add(0, movedResult);
        }
        // iterate through all of retrieved results
        for (SearchResult result : results) {
            // create header item and add it to the list
            SearchItem searchHeaderItem = new SearchItem();
            searchHeaderItem.setFeatured(true);
            searchHeaderItem.setName(result.name);
            items.add(searchHeaderItem);
            // now we can add the items
            items.addAll(result.items);
        }

        // add our items to the adapter
        adapter.setItems(items);

        // scroll back to the top
        recyclerView.scrollToPosition(0);
    }

    /**
     * The loading view, the results grid and the not-found view share one area. Each of these show
     * methods makes exactly one of them visible.
     */
    private void showLoading() {
        if (!AppUtils.isActivityAlive(this)) {
            return;
        }
        progressWheel.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        notFoundView.setVisibility(View.INVISIBLE);
    }

    private void showNotFound() {
        if (!AppUtils.isActivityAlive(this)) {
            return;
        }
        notFoundView.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the focus from the search input
     */
    private Runnable clearFocusRunnable = new Runnable() {
        @Override
        public void run() {
            if (searchInput != null)
                searchInput.clearFocus();
        }
    };


    // ----------------------------------------------
    // TextWatcher Methods
    // ----------------------------------------------

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Input of three or more characters restarts a single 500 ms timer. For example, if "neo" is
     * typed and then "n" within 500 ms, the timer for "neo" is cancelled and only "neon" is
     * searched. Shorter input, including the empty text set by the clear button, cancels both the
     * timer and the request and restores the local themes. The clear button is shown for any
     * non-empty text.
     */
    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        final String query = s.toString();

        // see what we want to do depending on length
        if (s.length() >= 3) {
            // cancel if already running
            if (searchTimer != null)
                searchTimer.cancel();

            searchTimer = new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // ensure that activity is active
                    if (!AppUtils.isActivityAlive(SearchActivity.this)) {
                        return;
                    }

                    // cancel the search still loading
                    if (loading && searchCall != null) {
                        searchCall.cancel();
                    }

                    // execute search
                    search(query);
                }
            };

            // execute the timer
            searchTimer.start();
        } else {
            // cancel if already running
            if (searchTimer != null) {
                searchTimer.cancel();
                searchTimer = null;
            }
            if (searchCall != null) {
                searchCall.cancel();
                searchCall = null;
            }
            loading = false;
            showLocalThemes();
        }


        // update the clear button
        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    // ----------------------------------------------
    // View.OnClickListener Methods
    // ----------------------------------------------

    @Override
    public void onClick(View view) {
        // Clearing the text goes back through onTextChanged with length 0. That stops any pending
        // search and shows the local themes again.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_clear:
                searchInput.setText("");
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Returning false leaves the editor action to the default handling. Searches start only
        // from the debounce timer or from a tab.
        return false;
    }

    // ----------------------------------------------
    // Adapter
    // ----------------------------------------------

    static class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<SearchItem> items = new ArrayList<>();

        void setItems(List<SearchItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public List<SearchItem> getItems() {
            return items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            switch (viewType) {
                case 0:
                    return new HeaderViewHolder(inflater.inflate(R.layout.search_item_header, parent, false));

                case 1:
                    return new ItemViewHolder(inflater.inflate(R.layout.search_item, parent, false));

                default:
                    // we should never get to this place in code
                    throw new IllegalArgumentException("view type not defined");
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // the context that we need to retrieve stuff
            final Context context = holder.itemView.getContext();
            final SearchItem item = items.get(position);

            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).titleView.setText(item.getName());
            } else if (holder instanceof ItemViewHolder) {
                // A theme counts as installed only if it has a package name and that app is
                // enabled. The ads marker is shown for every theme that is not installed.
                boolean isInstalled = !TextUtils.isEmpty(item.getPackageName()) && AppUtils.isAppEnabled(context, item.getPackageName());
                ((ItemViewHolder) holder).adsMarkerView.setVisibility(isInstalled ? View.GONE : View.VISIBLE);

                // set preview
                Picasso.with(context)
                        .load(item.getLowQualityPreview())
                        .into(((ItemViewHolder) holder).previewView);

                ((ItemViewHolder) holder).nameView.setText(item.getName());

                final boolean finalIsInstalled = isInstalled;
                // For a theme that is not installed, the click logs a download event and opens the
                // market URI. If no app handles that URI, it falls back to the Play Store web
                // page, and only if some activity can resolve it. For an installed theme, it opens
                // the app's launch intent, and any failure there, including a missing launch
                // intent, is only logged.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!finalIsInstalled) {
                            // The position is read when the click happens, so it matches the row's
                            // current place in the adapter rather than the position it was bound
                            // at.
                            trackDownload(item.getId(), holder.getAdapterPosition(), "Search");
                            Uri marketUri = buildUri(item);
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
                            } catch (ActivityNotFoundException anfe) {
                                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + item.getPackageName()));

                                if (webIntent.resolveActivity(context.getPackageManager()) != null) {
                                    //Start Activity
                                    context.startActivity(webIntent);
                                }
                            }
                        } else {
                            try {
                                Intent intent = context.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    }
                });
            }
        }

        // ----------------------------------------------
        // Track
        // ----------------------------------------------

        private void trackDownload(int themeId, int position, String searchInput) {
            Bundle params = new Bundle();
            params.putString("themeId", "" + themeId);
            params.putString("pos", "" + position);
            params.putString("From", searchInput);

            Analytics.getInstance().logEventWithParams("DownloadPromotedTheme", params);
        }

        private Uri buildUri(SearchItem item) {
            return !TextUtils.isEmpty(item.getMarketUrl()) ?
                    // use the url provided by the server
                    Uri.parse(item.getMarketUrl()) :
                    // default generic market url
                    Uri.parse("market://details?id=" + item.getPackageName());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).isFeatured() ? 0 : 1;
        }

        // ----------------------------------------------
        // ViewHolders
        // ----------------------------------------------

        static class HeaderViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;

            public HeaderViewHolder(View itemView) {
                super(itemView);

                // the textview for the header
                titleView = (TextView) itemView.findViewById(R.id.tv_type);
            }
        }

        static class ItemViewHolder extends RecyclerView.ViewHolder {
            public ImageView previewView;
            public TextView nameView;
            public ImageView adsMarkerView;

            public ItemViewHolder(View itemView) {
                super(itemView);

                previewView = (ImageView) itemView.findViewById(R.id.image_preview);
                nameView = (TextView) itemView.findViewById(R.id.text_name);
                adsMarkerView = (ImageView) itemView.findViewById(R.id.ads_marker);
            }
        }
    }

    // ----------------------------------------------
    // Model
    // ----------------------------------------------

    /**
     * To parse the data that comes from search
     */
    private static class SearchResult {
        @SerializedName("name")
        public String name;

        @SerializedName("index")
        public int index;

        @SerializedName("list")
        public ArrayList<SearchItem> items;

        public interface Service {
            @GET("/searchCrossPromoApps")
            Call<List<SearchResult>> getNews(@Query("q") String query);
        }

    }
}
