/*
 * Base for store screens whose content comes from the network. Each instance joins the shared
 * InternetRecheckListener list from onCreate to onDestroy, and a recheck forces a reload.
 * onCreateView wires the retry button and swipe refresh to a ping check and starts a non-forced
 * load through the subclass's fetchContent. The ping result shows either the list or the
 * no-network view, and onLoadFinished stops the spinner and reports when nothing new arrived.
 */
package com.dramerio.redrawkeyboard.app.main.store.main.online;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.main.StoreManager;
import com.dramerio.redrawkeyboard.app.main.store.main.BaseStoreFragment;
import com.dramerio.redrawkeyboard.util.UiUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class OnlineStoreFragment extends BaseStoreFragment implements InternetRecheckListener {

    protected Button retryButton;
    protected SwipeRefreshLayout swipeRefresh;

    // view to be shown when there is no internet
    protected View noNetLayout;
    /**
     * Weak so this field does not keep a finished task alive; it holds only the latest ping task,
     * which onPause cancels.
     */
    protected WeakReference<AsyncTask> loadTask = new WeakReference<>(null);

    @Override
    protected int getLayout() {
        return R.layout.fragment_online;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each instance added here must be removed in onDestroy, since the list is static and
        // would otherwise keep destroyed fragments.
        InternetRecheckListener.listeners.add(this);
    }

    @Override
    public void onDestroy() {
        InternetRecheckListener.listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        noNetLayout = rootView.findViewById(R.id.layout_no_net);
        if (noNetLayout != null) {
            // Starts invisible, keeping its layout space, until a failed check shows it.
            noNetLayout.setVisibility(View.INVISIBLE);
        }
        retryButton = (Button) rootView.findViewById(R.id.button_retry);
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkNetworkAndLoad();
                }
            });
        }
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_swipe_refresh);
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    checkNetworkAndLoad();
                }
            });
        }

        // try to load content
        loadContent(false);
        return rootView;
    }

    public void showContent() {
        // Expects both noNetLayout and mRecyclerView to exist, as it uses them without null
        // checks.
        noNetLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        StoreManager.getInstance().refreshIfSignedIn();
        onContentShown();
    }

    public void showNoNetwork() {
        // Skips all UI work once the activity is gone or finishing, since the toast needs a
        // context.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        Toast.makeText(getContext(), R.string.generic_no_internet_connection, Toast.LENGTH_SHORT).show();
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        if (noNetLayout != null) {
            noNetLayout.setVisibility(View.VISIBLE);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        AsyncTask task = loadTask.get();
        if (task != null) {
            // cancel(true) interrupts the ping thread, and AsyncTask then skips onPostExecute, so
            // a paused fragment does not switch views.
            task.cancel(true);
        }
        super.onPause();
    }

    public abstract void onContentShown();

    public void checkNetworkAndLoad() {
        // check the internet connection by pinging the host set in the resources
        final String host = getString(R.string.connectivity_check_host);
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return ping();
            }

            @Override
            protected void onPostExecute(Boolean isOnline) {
                handleResult(isOnline);
            }

            protected Boolean ping(Void... params) {
                Runtime runtime = Runtime.getRuntime();
                try {
                    // Sends one echo request; exit code 0 means a reply arrived, and any failure
                    // to run or wait counts as offline.
                    Process mIpAddrProcess = runtime.exec("/system/bin/ping -c 1 " + host);
                    return mIpAddrProcess.waitFor() == 0;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return false;
            }

            protected void handleResult(Boolean isOnline) {
                if (isOnline) {
                    showContent();
                } else {
                    showNoNetwork();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        loadTask = new WeakReference<AsyncTask>(task);
    }

    public void loadContent(boolean force) {
        // The fragment title is passed as the content class argument.
        this.fetchContent(force, this.getTitle());
    }

    protected abstract void fetchContent(boolean force, String themeClass);

    protected abstract int getNoDataMessageId();

    @Override
    public void onInternetRecheck() {
        loadContent(true);
    }

    public void onLoadFinished(boolean hasNewContent) {
        // hide swipe /spinner
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        // New content hides the no-network view; otherwise a snackbar shows the subclass's no-data
        // message, but only while the fragment still has a context.
        if(hasNewContent) {
            if(noNetLayout != null) {
                noNetLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            if (getContext() != null) {
                UiUtils.showSnackbar(getActivity(), getContext().getString(getNoDataMessageId()));
            }
        }
    }
}
