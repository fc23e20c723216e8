package com.dramerio.redrawkeyboard.app.main.languages;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.components.BaseRecyclerFragment;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.online.InternetRecheckListener;
import com.dramerio.redrawkeyboard.language.LanguageItem;
import com.dramerio.redrawkeyboard.language.LanguageManager;
import com.dramerio.redrawkeyboard.util.AppUtils;

import java.util.List;

/**
 * Shows the keyboard language list, or a no-network view when there is nothing to list.
 */
public class LanguagesFragment extends BaseRecyclerFragment implements
        InternetRecheckListener {

    private View noNetView;
    private Button retryButton;

    /**
     * Gets a new language fragment initialized with the given screen path.
     * @param screenRoot The screen path that launched this fragment.
     * @return A new fragment.
     */
    public static LanguagesFragment newInstance(String screenRoot) {
        LanguagesFragment fragment = new LanguagesFragment();

        // Set fragment arguments.
        Bundle arguments = new Bundle();
        // This key must match the one read in trackScreen.
        arguments.putString("arg_screen_root", screenRoot);
        fragment.setArguments(arguments);

        // Return the new fragment.
        return fragment;
    }

    /**
     * Callback for first created the fragment. Adds this as a listener for net recheck callbacks.
     * @param savedInstanceState The previous state of this fragment or null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener list is static, so this fragment must leave it in onDestroy. Otherwise the
        // list keeps holding the fragment after it is gone.
        InternetRecheckListener.listeners.add(this);
    }

    /**
     * Removes the fragment as a listener for net recheck callbacks.
     */
    @Override
    public void onDestroy() {
        InternetRecheckListener.listeners.remove(this);
        super.onDestroy();
    }

    /**
     * Callback for when the fragment is resumed and starts tracking analytics.
     */
    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, but trackScreen logs nothing unless languages is the current
        // nav item.
        trackScreen();
    }

    /**
     * Tracks the arguments that launched this fragment.
     */
    public void trackScreen() {
        // Make sure the layout fragment is currently in view.
        if (!((MainActivity) getActivity()).isCurrentFragment(R.id.nav_languages)) return;

        // Track analytics depending on the arguments.
        Bundle arguments = getArguments();
        // With a non-empty screen root, the path is logged under that root; otherwise it is logged
        // as a top-level screen.
        if (arguments != null && !TextUtils.isEmpty(arguments.getString(
                "arg_screen_root"))) {
            Analytics.getInstance().logScreenPath(arguments.getString(
                    "arg_screen_root"), "keyboard-languages");
        } else {
            Analytics.getInstance().logScreenPath("keyboard-languages");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup the toolbar.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setToolbarState(false, false, false, false);
    }

    /**
     * Called to have the fragment instantiate its user interface view. Hides the no network view
     * and registers this fragment with the language manager.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Call super to get the recycler view.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // Make sure the no network view is initially invisible.
        noNetView = view.findViewById(R.id.layout_no_net);
        if (noNetView != null) noNetView.setVisibility(View.INVISIBLE);

        retryButton = (Button) view.findViewById(R.id.button_retry);
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry notifies every registered listener, including this fragment and any
                    // other live listener.
                    for (InternetRecheckListener listener : InternetRecheckListener.listeners) {
                        listener.onInternetRecheck();
                    }
                }
            });
        }

        // Register this fragment as an observer.
        LanguageManager.getInstance().setObserver(LanguagesFragment.this);

        // Return the resulting view.
        return view;
    }

    /**
     * Creates an adapter for the language recycler view.
     * @return The language adapter.
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The adapter receives the manager's list itself and sorts it in place.
        return new LanguageAdapter(getActivity(),
                LanguageManager.getInstance().getLanguages());
    }

    /**
     * Creates a grid layout manager for the language recycler view.
     * @return The layout manager.
     */
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // A single span makes this a plain one-column list.
        return new GridLayoutManager(getActivity(), 1);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_languages;
    }

    /**
     * Called when the network status is rechecked. Registers this fragment with the language
     * manager again when connected, otherwise updates the no network view.
     */
    @Override
    public void onInternetRecheck() {
        // When online, the fragment registers with the language manager again. When offline, only
        // the no-network view is refreshed.
        if (AppUtils.isNetworkConnected(getContext())) {
            LanguageManager.getInstance().setObserver(this);
        } else {
            updateNetworkView();
        }
    }

    /**
     * Updates the recycler view to show the given languages.
     * @param languages A list containing languages.
     */
    public void showLanguages(List<LanguageItem> languages) {
        // A null or empty list is handled as a network failure, so connectivity decides which view
        // shows.
        if (languages == null || languages.size() == 0) {
            updateNetworkView();
            return;
        }

        // Only a LanguageAdapter can take the new list, and it stores a copy.
        if (getRecyclerView().getAdapter() instanceof LanguageAdapter) {
            noNetView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            ((LanguageAdapter) getRecyclerView().getAdapter()).setLanguages(languages);
        }
    }

    /**
     * Shows either the no network view or the language list, depending on connectivity.
     */
    public void updateNetworkView() {
        // Does nothing until onCreateView has looked up the view, or when the layout has none.
        if (noNetView == null) return;

        if (!AppUtils.isNetworkConnected(getContext())) {
            noNetView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            noNetView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }
}
