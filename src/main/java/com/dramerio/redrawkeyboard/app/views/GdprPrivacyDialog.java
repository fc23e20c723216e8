/*
 * A full-screen dialog offering three data-privacy actions: delete data, withdraw consent and
 * download data, all keyed by an advertising id that is requested asynchronously when the dialog
 * is created. Delete and download each POST the JSON {"user_hash": id} with OkHttp to a URL taken
 * from string resources. While a request runs, the content is swapped for a progress panel, which
 * is restored when the callback arrives. Callbacks run on OkHttp threads, so toasts go through
 * runOnUiThread and hideProgress goes through the handler created in onCreate. A successful delete
 * continues into withdrawConsent, which opens GdprActivity and finishes the host activity.
 */
package com.dramerio.redrawkeyboard.app.views;

import okio.BufferedSink;
import okio.Okio;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.setup.GdprActivity;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.tmelib.AdvertisingIdProvider;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GdprPrivacyDialog extends Dialog {
    private ViewGroup scrollView;
    private ViewGroup progressView;
    private Activity activity;
    /**
     * Null until the AdvertisingIdProvider callback fires, so each button checks it with
     * TextUtils.isEmpty before starting a request.
     */
    private String advertisingId;
    private View backButton;
    /**
     * Created in onCreate, so it is bound to that thread's looper; hideProgress posts through it
     * to leave OkHttp's callback thread.
     */
    private Handler handler;
    /**
     * Kept as a field because showProgress clears the back button's listener and hideProgress must
     * reattach this same listener.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isShowing())
                dismiss();
        }
    };

    /**
     * When the context is not an Activity, activity stays null until onAttachedToWindow finds an
     * owner; until then isActivityAlive reports false, so the guarded helpers do nothing.
     */
    public GdprPrivacyDialog(Context context) {
        super(context, R.style.FullScreenDialogTheme);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An owner activity, when set, replaces whatever the constructor captured from the
        // context.
        Activity ownerActivity = getOwnerActivity();
        if (ownerActivity != null) {
            activity = ownerActivity;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gdpr_data_privacy_dialog);

        this.scrollView = (ViewGroup) findViewById(R.id.scroll_view);
        this.progressView = (ViewGroup) findViewById(R.id.progress);
        this.handler = new Handler();

        // The id may arrive after the user has already tapped a button; such taps take the error
        // or fallback branches below.
        AdvertisingIdProvider.getInstance(getContext()).requestAdvertisingId(new AdvertisingIdProvider.AdvertisingIdListener() {
            @Override
            public void onAdvertisingId(String advertisingId) {
                GdprPrivacyDialog.this.advertisingId = advertisingId;
            }
        });

        View deleteButton = findViewById(R.id.delete_private_data);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(advertisingId)) {
                        deleteUserData(advertisingId);
                    } else {
                        showToast(activity.getString(R.string.gdpr_delete_data_error));
                    }
                }
            });
        }

        View withdrawConsent = findViewById(R.id.withdraw_consent);
        if (withdrawConsent != null) {
            withdrawConsent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With an id, the data is deleted first, and deleteUserData calls
                    // withdrawConsent only on a 200 response; without an id, consent is withdrawn
                    // directly with no network call.
                    if (!TextUtils.isEmpty(advertisingId)) {
                        deleteUserData(advertisingId);
                    } else {
                        withdrawConsent();
                    }
                }
            });
        }

        View downloadData = findViewById(R.id.download_data);
        if (downloadData != null) {
            downloadData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(advertisingId)) {
                        // On API 23 and later, a denied storage permission only triggers the
                        // request with code 1002, and this tap starts no download; otherwise the
                        // download starts at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_DENIED)) {
                            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
                        } else {
                            downloadUserData();
                        }
                    } else {
                        showToast(activity.getString(R.string.gdpr_download_data_error));
                    }
                }
            });
        }

        backButton = findViewById(R.id.back);
        if (backButton != null) {
            backButton.setOnClickListener(dismissListener);
        }
    }

    private void withdrawConsent() {
        // Leaves immediately if the host activity is missing, finishing or destroyed, so no event
        // is tracked and nothing is started.
        if (!isActivityAlive(activity)) return;

        trackEvent("gdpr-withdraw", null);
        // Clears the data-libs flag in AppSettings before GdprActivity is launched.
        AppSettings.getInstance().setDataLibsInit(false);
        dismiss();
        Intent intent = new Intent(activity, GdprActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // The host activity is finished 50 ms after startActivity is issued; liveness is checked
        // again because the activity may have finished during the delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActivityAlive(activity)) {
                    activity.finish();
                }
            }
        }, 50);
    }

    /**
     * Shows progress, POSTs the id, and on a 200 response takes the file name from
     * Content-Disposition, streams the body into the public Downloads directory and registers the
     * file with DownloadManager. Each failure path shows the error toast and tracks a distinct
     * reason.
     */
    public void downloadUserData() {
        showProgress(R.string.gdpr_download_data_progress);

        // A new client is built for every call, with a 10-second connect, read and write timeout.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();

        final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        // For example, the id abc gives the body {"user_hash":"abc"}.
        final String json = String.format("{\"user_hash\":\"%s\"}", advertisingId);

        Log.v("GDPRPrivacy", "deleteUserDataAndWithdrawConsent " + json);

        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);

        Request request = new Request.Builder()
                .url(getContext().getString(R.string.gdpr_user_download_url))
                .post(body)
                .build();

        // Extracts the file name from the Content-Disposition header
        final Pattern compile = Pattern.compile("filename=\"([^\"]+)\"");

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread; if the dialog is no longer showing, the failure is
                // dropped, and any exception from the UI helpers is swallowed.
                if (isShowing()) {
                    try {
                        hideProgress();
                        showToast(activity.getString(R.string.gdpr_download_data_error));
                        trackEvent("gdpr-download", e.toString());
                    } catch (Throwable ex) {
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (isShowing()) {
                    // Progress is hidden before the response is inspected, so the content comes
                    // back whatever the outcome.
                    hideProgress();
                    try {
                        if (200 == response.code()) {
                            String contentDisposition = response.headers().get("Content-Disposition");
                            // A header of attachment; filename="data.txt" yields group 1 =
                            // data.txt. A missing header makes matcher throw NullPointerException,
                            // which lands in the Throwable handler below as an error toast.
                            final Matcher matcher = compile.matcher(contentDisposition);
                            if (matcher.find()) {
                                final String filename = matcher.group(1);
                                final File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile();
                                final File file = new File(downloadsDir, filename);
                                // The resolved path must stay under Downloads, so a name
                                // containing ../ is refused; the finally block still closes the
                                // response after this return.
                                if (!isInsideDirectory(downloadsDir, file)) {
                                    showToast(activity.getString(R.string.gdpr_download_data_error));
                                    trackEvent("gdpr-download", "invalid_filename");
                                    return;
                                }
                                // The whole body is copied to the file, and the sink is closed in
                                // finally even if the write throws.
                                final BufferedSink sink = Okio.buffer(Okio.sink(file));
                                try {
                                    sink.writeAll(response.body().source());
                                } finally {
                                    sink.close();
                                }
                                if (file.exists()) {
                                    Log.v("GDPRPrivacy", "success " + file.length());
                                    DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                                    if (manager != null) {
                                        // Registers the file as a text/plain completed download so
                                        // it appears in the system downloads list, with scanning
                                        // and a notification enabled by the two true flags.
                                        manager.addCompletedDownload(file.getName(), file.getName(), true,
                                                "text/plain", file.getAbsolutePath(), file.length(), true);
                                    }
                                    showToast(activity.getString(R.string.gdpr_download_data_success));
                                    trackEvent("gdpr-download", null);
                                } else {
                                    showToast(activity.getString(R.string.gdpr_download_data_error));
                                    trackEvent("gdpr-download", "save_file_error");
                                }
                            } else {
                                showToast(activity.getString(R.string.gdpr_download_data_error));
                                trackEvent("gdpr-download", "regex_matching_problem");
                            }
                        } else {
                            showToast(activity.getString(R.string.gdpr_download_data_error));
                            trackEvent("gdpr-download", "code:" + response.code());
                        }
                    } catch (Throwable ex) {
                        try {
                            showToast(activity.getString(R.string.gdpr_download_data_error));
                            trackEvent("gdpr-download", "code:" + ex.toString());
                        } catch (Throwable ignore) {
                        }
                    } finally {
                        // The response is closed on every path, including when the dialog has
                        // already been dismissed.
                        response.close();
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Same request shape as downloadUserData, sent to the delete URL; only the status code
     * matters, and a 200 response goes on to withdraw consent.
     */
    private void deleteUserData(String advertisingId) {
        showProgress(R.string.gdpr_delete_data_progress);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();

        final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        final String json = String.format("{\"user_hash\":\"%s\"}", advertisingId);

        Log.v("GDPRPrivacy", "deleteUserData " + json);

        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);

        Request request = new Request.Builder()
                .url(getContext().getString(R.string.gdpr_user_delete_url))
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (isShowing()) {
                    try {
                        hideProgress();
                        showToast(activity.getString(R.string.gdpr_delete_data_error));
                        trackEvent("gdpr-delete", e.toString());
                    } catch (Throwable ignored) {
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (isShowing()) {
                    try {
                        // hideProgress only posts to the handler, so the UI is restored even
                        // though withdrawConsent below may dismiss the dialog first.
                        hideProgress();
                        if (response.code() == 200) {
                            trackEvent("gdpr-delete", null);
                            showToast(activity.getString(R.string.gdpr_delete_data_success));
                            withdrawConsent();
                        } else {
                            trackEvent("gdpr-delete", "code:" + response.code());
                            showToast(activity.getString(R.string.gdpr_delete_data_error));
                        }
                    } catch (Throwable ignored) {
                    } finally {
                        response.close();
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Blocks every way out while a request runs: it turns cancel off, detaches the back button and
     * hides the scroll content. It does nothing when the activity is not alive.
     */
    private void showProgress(int resId) {
        if (isActivityAlive(activity)) {
            setCancelable(false);
            scrollView.setVisibility(View.GONE);
            TextView textView = (TextView) findViewById(R.id.progress_text);
            textView.setText(activity.getText(resId));
            backButton.setOnClickListener(null);
            progressView.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (isActivityAlive(activity)) {
            // Posted because callers are OkHttp callback threads, which must not touch views
            // directly.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setCancelable(true);
                    backButton.setOnClickListener(dismissListener);
                    scrollView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showToast(final String text) {
        if (!isActivityAlive(activity)) return;

        // Toasts are requested from OkHttp threads, so creation is moved onto the activity's UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before the prefix test. The trailing
     * separator stops sibling names from matching: with dir /sdcard/Download, the file
     * /sdcard/Downloads2/x does not start with /sdcard/Download/. getCanonicalPath can throw
     * IOException, which the caller catches.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    private boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        }

        // Activity.isDestroyed exists only from API 17, so older devices rely on isFinishing
        // alone.
        if (Build.VERSION.SDK_INT >= 17) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
        } else {
            if (activity.isFinishing()) {
                return false;
            }
        }

        return true;
    }

    /**
     * With an error, the bundle key is the event name itself: trackEvent("gdpr-delete",
     * "code:500") logs gdpr-delete with {"gdpr-delete": "code:500"}. A null error logs the bare
     * event.
     */
    private void trackEvent(String event, String error) {
        Bundle bundle = null;
        if (error != null) {
            bundle = new Bundle();
            bundle.putString(event, error);
        }

        if (bundle != null) {
            Analytics.getInstance().logEventWithParams(event, bundle);
        } else {
            Analytics.getInstance().logEvent(event);
        }
    }
}
