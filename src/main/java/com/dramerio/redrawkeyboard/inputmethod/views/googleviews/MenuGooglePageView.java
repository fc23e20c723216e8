/*
 * Menu page that shows the user's Drive files in a grid or, in their place, one of three panels: a
 * message panel for no internet, connection errors or no files, a request-access panel, or a
 * progress wheel. updateState picks the panel from the network state, a forced-error flag and
 * GoogleApiHelper's connection state, and starts a fetch through the shared DocsCallback when
 * loading is allowed. The callback fills ownedFiles and sharedFiles separately, and updateFileList
 * merges them into the adapter each time either list arrives. The connect button first asks for
 * email consent through an overlay dialog, then launches account setup and notifies each entry in
 * listeners.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.api.services.drive.model.File;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuGooglePageView extends FrameLayout {

    private ProgressWheel progressWheel;
    /**
     * Reused for three messages: no internet, connection error and no files; retryButton and
     * signOutLayout inside it are shown or hidden per message.
     */
    private ViewGroup noInternetContainer;
    private ViewGroup requestAccessContainer;
    private RecyclerView recyclerView;
    private TextView retryButton;
    private TextView connectionErrorText;
    private RelativeLayout signOutLayout;

    private DriveFilesAdapter adapter;

    /**
     * Notified each time account setup is launched, whether from the connect button or from the
     * consent dialog.
     */
    private final List<SetupListener> listeners = new ArrayList<>();

    /**
     * Kept apart from sharedFiles so each callback can replace its own half without losing the
     * other; in the merged list, owned entries always come first.
     */
    private final List<File> ownedFiles = new ArrayList<>();
    private final List<File> sharedFiles = new ArrayList<>();

    /**
     * A single callback instance serves every getGoogleDocs call, so all results land in the same
     * two lists.
     */
    private final DocsCallback docsCallback = new DocsCallback();

    public MenuGooglePageView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * If the field is unset, the adapter is read back from the RecyclerView; the listener is
     * handed to the adapter, which keeps it.
     */
    public void setAppendLinkListener(AppendLinkListener listener) {
        if(adapter == null)
            adapter = (DriveFilesAdapter) recyclerView.getAdapter();
        adapter.setListener(listener);
    }

    public void setKeyboardTheme(KeyboardThemeResources resources) {
        progressWheel.setBarColor(resources.colorPalette.accentColor);
        connectionErrorText.setTextColor(resources.colorPalette.textColor);
    }

    /**
     * Follows the same path as the retry button: re-checks the network and, when connected and
     * reconnection is allowed, reloads the files.
     */
    public void refresh() {
        updateState(true, false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Must run before any other method, since it assigns every view field and the adapter; several
     * views are looked up inside noInternetContainer or requestAccessContainer rather than in the
     * whole page.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.kbd_menu_google_page, this);

        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);

        noInternetContainer = (ViewGroup) findViewById(R.id.no_internet_container);
        connectionErrorText = (TextView) noInternetContainer.findViewById(R.id.connection_error_text);

        requestAccessContainer = (ViewGroup) findViewById(R.id.request_access_container);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new DriveFilesAdapter();
        recyclerView.setAdapter(adapter);

        retryButton = (TextView) noInternetContainer.findViewById(R.id.button_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateState(true, false);
            }
        });

        signOutLayout = (RelativeLayout) noInternetContainer.findViewById(R.id.layout_sign_out);
        Button signOutButton = (Button) noInternetContainer.findViewById(R.id.sign_out_google);
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleApiHelper.getInstance().signOutGoogleApi();
            }
        });

        Button switchAccount = (Button) noInternetContainer.findViewById(R.id.switch_account_google);
        switchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleApiHelper.getInstance().switchGoogleAccount();
            }
        });

        Button connectGoogleButton = (Button) requestAccessContainer.findViewById(R.id.connectGoogle);
        connectGoogleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without stored consent, the dialog is tried first. Setup is launched here only
                // when showConsentDialog returns false; otherwise the dialog's agree button
                // launches it.
                if(!AppSettings.getInstance().hasEmailConsent()) {
                    if (!showConsentDialog(true)) {
                        GoogleApiHelper.getInstance().launchSetupGoogleAccountApp(false);
                        for (SetupListener listener : listeners) {
                            listener.onSetupRequested();
                        }
                    }
                } else {
                    GoogleApiHelper.getInstance().launchSetupGoogleAccountApp(false);
                    for (SetupListener listener : listeners) {
                        listener.onSetupRequested();
                    }
                }
            }
        });
    }

    /**
     * Builds a grid of 3 columns in landscape and 2 otherwise. View type 1 spans the whole row,
     * while type 0 or any other type takes one column. For example, in landscape a type 1 item
     * fills all 3 spans and the type 0 items after it sit three per row.
     */
    private RecyclerView.LayoutManager createLayoutManager() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        final int spanCount;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = 3;
        } else {
            spanCount = 2;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                switch (adapter.getItemViewType(pos)) {
                    case 0:
                        return 1;
                    case 1:
                        return spanCount;
                    default:
                        return 1;

                }
            }
        });

        return layoutManager;
    }

    /**
     * Called as (true, false) from refresh and retry, (false, true) on a load failure and (false,
     * false) on sign-out. No network takes priority over everything else. With a network,
     * forceShowError shows the connection error with retry. Otherwise autoLoad decides between
     * fetching, which happens only when Drive is connected and reconnection is allowed, and
     * showing the request-access panel.
     */
    private void updateState(boolean autoLoad, boolean forceShowError) {
        boolean hasInternet = AppUtils.isNetworkConnected(getContext());
        if (!hasInternet) {
            requestAccessContainer.setVisibility(View.GONE);
            noInternetContainer.setVisibility(View.VISIBLE);
            connectionErrorText.setText(getResources().getString(R.string.no_internet_msg));
            progressWheel.setVisibility(View.GONE);
            signOutLayout.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            if (forceShowError) {
                recyclerView.setVisibility(View.GONE);
                requestAccessContainer.setVisibility(View.GONE);
                progressWheel.setVisibility(View.GONE);
                noInternetContainer.setVisibility(View.VISIBLE);
                connectionErrorText.setText(getResources().getString(R.string.connection_error_msg));
                signOutLayout.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
            } else {
                noInternetContainer.setVisibility(View.GONE);
                if (autoLoad) {
                    GoogleApiHelper apiHelper = GoogleApiHelper.getInstance();
                    if(apiHelper.isDriveConnected() && apiHelper.shouldAutoReconnectGoogleApi()) {
                        progressWheel.setVisibility(View.VISIBLE);
                        requestAccessContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        GoogleApiHelper.getInstance().getGoogleDocs(docsCallback);
                    } else {
                        progressWheel.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        requestAccessContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    noInternetContainer.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    requestAccessContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns true when the dialog was shown or when the overlay-permission settings screen was
     * opened instead. Returns false if any exception is thrown on the way, and callers then launch
     * setup directly. setupAfterConsent decides what agreeing does: launch account setup and
     * notify listeners, or load the documents.
     */
    public boolean showConsentDialog(final boolean setupAfterConsent) {
        try {
            final Dialog dialog = new Dialog(getContext());
            // The window type is chosen by API level because TYPE_APPLICATION_OVERLAY exists only
            // from API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            // if you haven't given permission to app to display above other apps , start an intent to open the settings
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    // Returns true without showing the dialog, so the caller does not launch
                    // setup, and nothing resumes the flow once the permission is granted.
                    return true;
                }
            }
            dialog.setContentView(R.layout.dialog_email_consent_view);

            TextView gdprInfoView = (TextView) dialog.findViewById(R.id.gdpr_info);
            gdprInfoView.setText(getContext().getString(R.string.gdpr_docs_consent));

            Button button = (Button) dialog.findViewById(R.id.btn_agree_consent);
            button.setText(getContext().getString(R.string.gdpr_ok));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Consent is stored before continuing, so later taps on connect skip the
                    // dialog.
                    AppSettings.getInstance().setEmailConsent(true);
                    if (setupAfterConsent) {
                        GoogleApiHelper.getInstance().launchSetupGoogleAccountApp(false);
                        for (SetupListener listener : listeners) {
                            listener.onSetupRequested();
                        }
                    } else {
                        loadDocs();
                    }
                }
            });
            dialog.show();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows the spinner and the list, then fetches; results and failures come back through
     * docsCallback.
     */
    public void loadDocs() {
        progressWheel.setVisibility(View.VISIBLE);
        requestAccessContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        GoogleApiHelper.getInstance().getGoogleDocs(docsCallback);
    }

    /**
     * An empty merged list reuses the message panel as a no-files notice, with retry hidden and
     * signOutLayout shown; a non-empty list hides that panel.
     */
    private void updateFileList() {
        DriveFilesAdapter adapter = (DriveFilesAdapter) recyclerView.getAdapter();
        List<File> files = new ArrayList<>();
        files.addAll(ownedFiles);
        files.addAll(sharedFiles);
        adapter.setFiles(files);
        if(files.size() == 0) {
            noInternetContainer.setVisibility(View.VISIBLE);
            connectionErrorText.setText(R.string.google_docs_no_files_text);
            retryButton.setVisibility(View.GONE);
            signOutLayout.setVisibility(View.VISIBLE);
        } else {
            noInternetContainer.setVisibility(View.GONE);
        }
    }

    public interface SetupListener {
        void onSetupRequested();
    }

    /**
     * Each file callback hides the spinner and replaces one list. If one result arrives empty
     * before the other has come, the no-files notice can show until the second result hides it.
     */
    private class DocsCallback implements DriveListener {
        @Override
        public void onFilesLoaded(List<File> files) {
            progressWheel.setVisibility(View.GONE);
            ownedFiles.clear();
            ownedFiles.addAll(files);
            updateFileList();
        }

        @Override
        public void onFilesAdded(List<File> files) {
            progressWheel.setVisibility(View.GONE);
            sharedFiles.clear();
            sharedFiles.addAll(files);
            updateFileList();
        }

        /**
         * Both kinds of load failure show the connection error panel with retry, not the
         * request-access panel.
         */
        @Override
        public void onDocsLoadFailed() {
            updateState(false, true);
        }

        @Override
        public void onSheetsLoadFailed() {
            updateState(false, true);
        }

        /**
         * Sends the page back to the request-access panel without fetching.
         */
        @Override
        public void onSignedOut() {
            updateState(false, false);
        }

        /**
         * Translation results are not used by this page.
         */
        @Override
        public void onTranslateFailed(String message, String detectedLanguage) {

        }

        @Override
        public void onTranslated(List<String> translations, String detectedLanguage) {

        }
    }

}
