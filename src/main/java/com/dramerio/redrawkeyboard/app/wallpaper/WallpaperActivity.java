/*
 * Shows one store wallpaper, passed in as a StoreItem extra, with a Picasso preview and a floating
 * menu whose items set, download, like or share it. Setting and downloading both go through
 * applyWallpaper, which charges the item's cost unless it is already purchased. Downloading writes
 * the image into a public Pictures folder and registers it with MediaStore. Setting downloads it
 * to a private temp.png and opens the uCrop screen on it; a successful crop result then starts
 * WallpaperSetService, which applies that file. The listeners and lifecycle methods share the
 * downloadTask field and the menuOpen flag.
 */
package com.dramerio.redrawkeyboard.app.wallpaper;

import android.Manifest;
import android.animation.Animator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.api.SmallBang;
import com.dramerio.redrawkeyboard.app.main.InviteDialog;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItem;
import com.dramerio.redrawkeyboard.likes.ThemeLikesManager;
import com.dramerio.redrawkeyboard.reward.DailyRewardManager;
import com.dramerio.redrawkeyboard.util.CompatUtils;
import com.dramerio.redrawkeyboard.util.StringUtils2;
import com.dramerio.redrawkeyboard.util.UiUtils;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeRewardConfig;
import com.dramerio.tmelib.internal.advertising.AdError2;
import com.dramerio.tmelib.internal.advertising.reward.RewardEvent;
import com.dramerio.tmelib.internal.advertising.reward.RewardListener;
import com.dramerio.tmelib.internal.advertising.reward.TMEReward;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fields are filled in onCreate; when the item extra is missing they stay null, and the menu
 * listeners that use them are only installed after that check.
 */
public class WallpaperActivity extends TmeAppCompatActivity {

    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can inflate
        // vector drawables such as the back arrow set in onCreate.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Only the most recently started download is kept here, and onDestroy cancels only that task.
     */
    private DownloadWallpaperTask downloadTask;
    private Toolbar toolbar;

    private ImageView previewImage;
    private FloatingActionButton setWallpaperFab, downloadFab, likeFab, shareFab, menuFab;
    private LinearLayout downloadLayout, setLayout, likeLayout, shareLayout;
    private TextView likeLabel;
    private View background;
    /**
     * True while the mini buttons are expanded; showMenu and hideMenu check it first, so repeated
     * calls do not stack rotations or translations.
     */
    private boolean menuOpen;
    /**
     * Stays null when the launching intent carries no StoreItem under the wallpaper_item_extra
     * key.
     */
    private StoreItem wallpaperItem;

    private ProgressBar progressBar;
    private View overlay;

    private View.OnClickListener setWallpaperClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            applyWallpaper(false);
            hideMenu();

        }
    };

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            applyWallpaper(true);
            hideMenu();
        }
    };

    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both burst colours use this one orange value.
            int color = CompatUtils.getColorCompat(WallpaperActivity.this, R.color.redraw_color_orange);
            // The liked flag is flipped first, then the button is redrawn from it and the new
            // state is handed to ThemeLikesManager, so all three agree.
            wallpaperItem.toggleLiked();
            updateLikeButton();
            ThemeLikesManager.get().setLiked(wallpaperItem);

            SmallBang mSmallBang = SmallBang.attach(WallpaperActivity.this);
            mSmallBang.setColors(new int[]{color, color});
            mSmallBang.bang(likeFab, null);
            hideMenu();
        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            InviteDialog dialog = new InviteDialog();
            dialog.show(getSupportFragmentManager(), null);
            hideMenu();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set only on Lollipop and later, where setStatusBarColor exists; earlier versions
            // keep the theme colour.
            getWindow().setStatusBarColor(0x00000000);
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(CompatUtils.getDrawableCompat(this, R.drawable.ic_arrow_back));

        Intent intent = getIntent();
        Parcelable parcelable = intent.getParcelableExtra("wallpaper_item_extra");
        // Without a StoreItem the method stops here: the toolbar and back arrow work, but no menu
        // listeners are installed and no preview loads.
        if (!(parcelable instanceof StoreItem)) {
            return;
        }
        wallpaperItem = (StoreItem) parcelable;
        previewImage = findViewById(R.id.image_preview);

        menuFab = findViewById(R.id.fab_menu);
        setWallpaperFab = findViewById(R.id.fab_set_wallpaper);
        downloadFab = findViewById(R.id.fab_download_wallpaper);
        likeFab = findViewById(R.id.fab_like_wallpaper);
        shareFab = findViewById(R.id.fab_share_wallpaper);
        downloadLayout = findViewById(R.id.fab_layout_dwd);
        setLayout = findViewById(R.id.fab_layout_set);
        likeLayout = findViewById(R.id.fab_layout_like);
        shareLayout = findViewById(R.id.fab_layout_share);
        likeLabel = findViewById(R.id.fab_like_wallpaper_label);
        background = findViewById(R.id.fab_bg_Layout);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenu();
            }
        });

        // One button toggles the menu; tapping the dimmed background or pressing back also closes
        // it.
        menuFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!menuOpen) {
                    showMenu();
                } else {
                    hideMenu();
                }
            }
        });

        overlay = findViewById(R.id.overlay);
        progressBar = findViewById(R.id.progress_loading_bar);

        setWallpaperFab.setOnClickListener(setWallpaperClickListener);
        downloadFab.setOnClickListener(downloadClickListener);
        likeFab.setOnClickListener(likeClickListener);
        shareFab.setOnClickListener(shareClickListener);
        // Runs before any tap, so the icon and label match the item's stored liked state from the
        // start.
        updateLikeButton();

        loadPreview(wallpaperItem.path);
    }

    private void showMenu() {
        if (!menuOpen) {
            menuOpen = true;
            background.setVisibility(View.VISIBLE);

            likeLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            setLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.VISIBLE);

            // The +90 here and the -90 in hideMenu cancel out, and the menuOpen guard keeps them
            // paired.
            menuFab.animate().rotationBy(90);
            // Each mini layout slides up by its own dimension, negative because screen Y grows
            // downward, stacking share, like, download and set above the main button.
            shareLayout.animate().translationY(-getResources().getDimension(R.dimen.fab_mini_first_y));
            likeLayout.animate().translationY(-getResources().getDimension(R.dimen.fab_mini_second_y));
            downloadLayout.animate().translationY(-getResources().getDimension(R.dimen.fab_mini_third_y));
            setLayout.animate().translationY(-getResources().getDimension(R.dimen.fab_mini_fourth_y));
        }
    }

    private void hideMenu() {
        if (menuOpen) {
            menuOpen = false;
            background.setVisibility(View.GONE);

            menuFab.animate().rotationBy(-90);
            downloadLayout.animate().translationY(0);
            setLayout.animate().translationY(0);
            likeLayout.animate().translationY(0);
            // Only the share layout carries the end listener, which hides all four layouts. The
            // listener stays on that view's animator, so it also fires after later showMenu
            // animations; there the menuOpen check keeps the items visible.
            shareLayout.animate().translationY(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // If the menu was reopened before the collapse finished, menuOpen is true
                    // again and the layouts must stay visible.
                    if (!menuOpen) {
                        downloadLayout.setVisibility(View.GONE);
                        setLayout.setVisibility(View.GONE);
                        shareLayout.setVisibility(View.GONE);
                        likeLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling with interrupt makes the read loop stop at its next isCancelled check, and
        // onCancelled then releases the wake lock.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            return;
        }
        // 121 is the request code passed with the uCrop intent in startCrop; any other code, or a
        // cancelled crop, starts nothing.
        if (requestCode == 121) {
            Intent its = new Intent(WallpaperActivity.this, WallpaperSetService.class);
            // The crop screen's scroll choice is forwarded under the same key and defaults to true
            // when the result omits it.
            its.putExtra("com.yalantis.ucrop.WallpaperScroll", intent.getBooleanExtra("com.yalantis.ucrop.WallpaperScroll", true));
            startService(its);
        }
    }

    /**
     * Purchased items go straight to saveWallpaper (download true) or prepareTempImage (download
     * false). An affordable item first gets a confirmation dialog showing its cost. An
     * unaffordable one only gets the not-enough-coins dialog.
     */
    @SuppressWarnings("ConstantConditions")
    void applyWallpaper(final boolean download) {
        if (DailyRewardManager.getInstance().isPurchased(wallpaperItem.id)) {
            if (download) {
                saveWallpaper();
            } else {
                prepareTempImage();
            }
        } else {
            if (DailyRewardManager.getInstance().canAfford(wallpaperItem)) {
                String titleStart = getResources().getString(R.string.store_purchase_wallpaper_confirmation_format_start);
                UiUtils.showPurchaseDialog(WallpaperActivity.this, R.layout.purchase_text_view, wallpaperItem.cost, titleStart, new Runnable() {
                    @Override
                    public void run() {
                        // The action waits for purchase to return true; a false result leaves the
                        // wallpaper neither saved nor set.
                        if (DailyRewardManager.getInstance().purchase(wallpaperItem)) {
                            if (download) {
                                saveWallpaper();
                            } else {
                                prepareTempImage();
                            }
                        }
                    }
                });
            } else {
                UiUtils.showNotEnoughCoinsDialog(WallpaperActivity.this);
            }
        }
    }

    /**
     * Returns true only when write access is already granted. Otherwise it requests access and
     * returns false, and onRequestPermissionsResult retries saveWallpaper under request code 101
     * once the user grants it.
     */
    boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            return false;
        }
        return true;
    }

    void saveWallpaper() {
        if (!checkStoragePermission()) {
            return;
        }

        // A null name from StringUtils2 means no download starts and no message is shown.
        String fileName = StringUtils2.getFileName(wallpaperItem.path);

        if (fileName != null) {
            // Saved under Pictures/RedrawWallpapers on external storage, and the task's
            // constructor creates that folder if it is absent. This download runs on the thread
            // pool, while the temp download uses the default serial executor.
            downloadTask = new DownloadWallpaperTask(WallpaperActivity.this, Environment.getExternalStorageDirectory().getPath() + "/Pictures/RedrawWallpapers", fileName);
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wallpaperItem.path);
        }
    }

    private void prepareTempImage() {
        // This is the same private path that downloadToTemp writes to and WallpaperSetService
        // reads and deletes. A creation failure is only printed, and the download still proceeds.
        File file = new File(getFilesDir().getPath() + "/temp.png");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        downloadToTemp();
    }

    private void downloadToTemp() {
        // The item's own file name is only checked for null; the download always lands in temp.png
        // inside the app's files directory.
        String tempName = "/temp.png";

        //noinspection ConstantConditions
        if (StringUtils2.getFileName(wallpaperItem.path) == null) {
            return;
        }

        downloadTask = new DownloadWallpaperTask(WallpaperActivity.this, getFilesDir().getPath(), tempName);
        // With this flag set, onPostExecute opens the crop screen instead of registering the file
        // with MediaStore.
        downloadTask.setCropAfterDownload(true);
        downloadTask.execute(wallpaperItem.path);
    }

    private void startCrop(File file) {
        // The crop screen uses the app's primary, dark and accent colours, with free-style
        // cropping enabled.
        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorAccent));
        options.setToolbarTitle(getString(R.string.activity_ucrop_wallpaper_title));
        options.setFreeStyleCropEnabled(true);
        options.setAllowedGestures(1, 3, 1);

        // The source is the item's remote path and the destination is the downloaded temp file.
        // The cropped result is therefore written to temp.png, the file WallpaperSetService
        // applies, capped at 1920 by 1920.
        startActivityForResult(UCrop.of(Uri.parse(wallpaperItem.path), Uri.fromFile(file))
                .withMaxResultSize(1920, 1920)
                .withOptions(options)
                .withWallpaperScroll(1)
                .getIntent(WallpaperActivity.this), 121);
    }

    @SuppressWarnings("ConstantConditions")
    private void loadPreview(String url) {
        // The overlay and spinner cover the screen until Picasso reports either outcome. Both
        // callbacks only hide them, so a failed load leaves the preview empty with no message.
        setLoading(true);
        Picasso.with(this)
                .load(url)
                .fit()
                .centerCrop()
                .into(previewImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        setLoading(false);
                    }

                    @Override
                    public void onError() {
                        setLoading(false);
                    }
                });
    }

    /**
     * Registers the saved file by its absolute path in the DATA column, with title and display
     * name redraw, a PNG MIME type and the current time for both timestamps. It returns the new
     * row's content URI, which onPostExecute does not use.
     */
    public Uri insertImageToMediaStore(File imageFile) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "redraw");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "redraw");
        values.put(MediaStore.Images.Media.DESCRIPTION, "");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATA, imageFile.toString());

        return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Downloads one URL into directory/fileName off the main thread while holding a partial wake
     * lock. Back on the main thread it either starts the crop or adds the file to MediaStore. The
     * result is the written File, or null on a non-200 response, any exception, or cancellation.
     */
    private class DownloadWallpaperTask extends AsyncTask<String, Integer, File> {

        private PowerManager.WakeLock mWakeLock;
        private Context context;
        private String fileName;
        private File directory;
        private boolean cropAfterDownload = false;

        /**
         * The directory is created eagerly and the mkdirs result is only logged. If creation
         * fails, opening the output stream later throws and doInBackground returns null.
         */
        public DownloadWallpaperTask(Context context, String directory, String fileName) {
            this.context = context;
            this.fileName = fileName;
            this.directory = new File(directory);
            if (!this.directory.exists()) {
                boolean created = this.directory.mkdirs();
                Log.d("dir", "" + created);
            }
        }

        public void setCropAfterDownload(boolean cropAfterDownload) {
            this.cropAfterDownload = cropAfterDownload;
        }

        @Override
        protected File doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                // used for the download percentage;
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                File downloadedFile = new File(directory, fileName);
                output = new FileOutputStream(downloadedFile);

                // Copies in 1 KB chunks, adding each chunk to total for the progress figure.
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                    {
                        // total is a long, so total * 100 does not overflow on large files; for
                        // example, 512 of 2048 bytes reports 25.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
                // The finally block closes both streams before this File reaches onPostExecute.
                return downloadedFile;
            } catch (Exception e) {
                return null;
            } finally {
                // Output is closed before input, and connection.disconnect runs even if closing
                // throws.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            //noinspection deprecation
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            // Acquired without a timeout, so it stays held until onPostExecute or onCancelled
            // releases it.
            mWakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(File result) {
            // Released before the branch, so the lock is dropped on both success and failure.
            mWakeLock.release();
            if (result != null) {
                Toast.makeText(context, R.string.wallpaper_activity_download_success, Toast.LENGTH_SHORT).show();
                // The success toast shows on both paths, including just before the crop screen
                // opens.
                if (cropAfterDownload) {
                    startCrop(result);
                } else {
                    // Rebuilds the same path that result points to.
                    insertImageToMediaStore(new File(directory, fileName));
                }
            } else {
                Toast.makeText(context, R.string.wallpaper_activity_download_failure, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled(File result) {
            // onPostExecute is skipped for cancelled tasks, so the lock is released here
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    private void updateLikeButton() {
        // The icon follows the liked state on every version, but the label text only changes on
        // Android O and later.
        if (wallpaperItem.isLiked) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                likeLabel.setText(getResources().getString(R.string.apply_wallpaper_fab_unlike));
            }
            likeFab.setImageResource(R.drawable.ic_wallpaper_favorites);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                likeLabel.setText(getResources().getString(R.string.apply_wallpaper_fab_like));
            }
            likeFab.setImageResource(R.drawable.ic_wallpaper_favorite_border);
        }
    }

    public void setLoading(boolean loading) {
        // The null checks cover the case where onCreate returned before finding these views.
        if (overlay != null && progressBar != null) {
            if (loading) {
                overlay.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                overlay.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open menu and only leaves the screen when the menu is already
        // closed.
        if (menuOpen) {
            hideMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The loading overlay stays up until an ad loads or fails; a failure shows the network error
     * dialog.
     */
    public void showRewardAd(String location) {
        setLoading(true);
        loadReward(new TmeRewardConfig()
                .setLocation(location)
                .setCallback(new RewardListener() {
                    @Override
                    public void onRewardLoaded(TMEReward reward) {
                        setLoading(false);
                        reward.show();
                    }

                    @Override
                    public void onRewardOpened(TMEReward reward) {
                    }

                    @Override
                    public void onRewardClosed(TMEReward reward) {
                    }

                    @Override
                    public void onRewarded(RewardEvent rewardEvent) {
                        // Only this callback grants the reward; opening or closing the ad alone
                        // changes nothing.
                        DailyRewardManager.getInstance().claimReward(14);
                    }

                    @Override
                    public void onRewardFailed(AdError2 error) {
                        setLoading(false);
                        UiUtils.showNetworkErrorDialog(WallpaperActivity.this);
                    }
                }));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code from checkStoragePermission. A denial, or an empty result
            // when the request is interrupted, does nothing.
            case 101: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    saveWallpaper();
                }
            }
        }
    }
}
