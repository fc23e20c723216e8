/*
 * Shares a sticker image with another app. The public entry first makes sure external storage may
 * be written, asking through the PermissionEverywhere library if needed, then looks for
 * ACTION_SEND image handlers inside the requested package. Messenger gets a copy of the GIF, a
 * single other match gets the PNG flattened onto white and sent straight there, and anything else
 * opens the in-app share screen with both paths. The two direct routes write copies under the
 * public Pictures folder and delete them a minute later.
 */
package com.dramerio.redrawkeyboard.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.android.inputmethod.keyboard.emoji.ShareStickerActivity;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.stickers.Sticker;
import com.dramerio.redrawkeyboard.stickers.StickerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sharing utils
 */

public class ShareUtils {

    private static final String TAG = "g";

    public static void shareSticker(final Context context, final String targetPackage,
                                    final Sticker sticker, final int position) {
        // Both direct share routes write copies into public external storage, so the write
        // permission is needed before any work.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            shareToTarget(context, targetPackage, sticker, position);
        } else {
            Toast.makeText(context, context.getString(R.string.sticker_permissions_toast), Toast.LENGTH_LONG).show();
            // The request resolves later in the callback; sharing resumes only on grant, otherwise
            // a refusal toast is shown.
            com.permissioneverywhere.PermissionEverywhere.getPermission(context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100,
                    context.getString(R.string.sticker_request_permission_title),
                    context.getString(R.string.sticker_requires_write_permission),
                    R.drawable.ic_logo_white)
                    .enqueue(new com.permissioneverywhere.PermissionResultCallback() {
                @Override
                public void onComplete(com.permissioneverywhere.PermissionResponse permissionResult) {
                    //Check if the permission was granted
                    if (permissionResult.isGranted()) {
                        //Do the work
                        shareToTarget(context, targetPackage, sticker, position);
                    } else {
                        Toast.makeText(context, context.getString(R.string.sticker_permission_refused),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

    }

    private static void shareToTarget(final Context context, final String targetPackage, final Sticker sticker, int position) {
        String appPackage = null;
        String className = null;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");

        // check available package for sharing
        List<ResolveInfo> resInfos = queryShareTargets(context, targetPackage, intent);
        // Only exactly one matching activity gives an explicit target; no match or several leave
        // both names null and fall through to the share screen.
        if (resInfos.size() == 1) {
            appPackage = resInfos.get(0).activityInfo.packageName;
            className = resInfos.get(0).activityInfo.name;
            Log.d("TAG", "share to: " + appPackage + "/" + className);
        }

        // load file
        String filePathPng = StickerManager.getInstance().getPngPath(context, sticker, position);
        String filePathGif = StickerManager.getInstance().getGifPath(context, sticker, position);

        // Messenger is recognised by package name and receives the animated GIF instead of the
        // PNG.
        if (appPackage != null && appPackage.equals("com.facebook.orca")) {
            // messenger gets the GIF file
            shareGifToMessenger(context, intent, filePathGif);
        } else {
            // Both names are set together above, so this branch means a single matching activity
            // was found.
            if (appPackage != null && className != null) {
                // exactly one activity of the target package matched
                intent.setPackage(appPackage);
                shareImageWithBackground(context, intent, filePathPng);
            } else {
                // let the user pick a target in the sticker share screen
                Intent shareIntent = new Intent(context, ShareStickerActivity.class);
                // NEW_TASK is needed because context need not be an Activity; the screen receives
                // both file paths as extras.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra("extra_png", filePathPng);
                shareIntent.putExtra("extra_gif", filePathGif);
                context.startActivity(shareIntent);
            }
        }
    }

    // query available package for share in the system
    private static List<ResolveInfo> queryShareTargets(Context context,
                                                       String packageName,
                                                       Intent intent) {
        // Lists every activity accepting the intent, then keeps those in the given package;
        // packageName must not be null, since equals is called on it.
        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        List<ResolveInfo> ret = new ArrayList<>();
        for (ResolveInfo resInfo : infos) {
            if (packageName.equals(resInfo.activityInfo.packageName)) {
                ret.add(resInfo);
            }
        }
        return ret;
    }

    /**
     * Decodes the PNG and draws it over a white bitmap of the same size and config, so transparent
     * areas become white. A file that cannot be decoded gives a null bitmap and the size lookup
     * then throws.
     */
    public static void shareImageWithBackground(Context context, Intent intent, String filePathPng) {
        // share image to target with white background
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap orig = BitmapFactory.decodeFile(filePathPng, options);
        Bitmap imageWithBG = Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), orig
                .getConfig());
        // set transparent background to white
        imageWithBG.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(imageWithBG);
        canvas.drawBitmap(orig, 0, 0, null);
        // The original bitmap is not used after drawing, so its pixels are freed at once.
        orig.recycle();

        File dstFile = null;
        FileOutputStream out = null;
        File storage = Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_PICTURES);
        // The whole source path is appended below Pictures, so a path such as /data/x/a.png
        // becomes Pictures/data/x/a.png, which is why the parent folders are created first.
        dstFile = new File(storage, filePathPng);
        dstFile.getParentFile().mkdirs();
        try {
            out = new FileOutputStream(dstFile);
            // PNG is lossless, so the quality value 100 has no effect; the result is only logged
            // and the intent is sent either way.
            boolean succeeded = imageWithBG.compress(Bitmap.CompressFormat.PNG, 100, out);
            Log.d(TAG, "imageWithBG.compress returned " + succeeded);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed open returns before any intent is sent.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // put png file url to intent
        Uri uri;
        // From Lollipop on a FileProvider content URI is used, and getUriForFile throws if the
        // file lies outside the paths configured for that authority; older versions receive a
        // plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            uri = FileProvider.getUriForFile(context,
                    "com.redraw.keyboard.theme.lovekeyboard20182.externalfiles",
                    dstFile);
        } else {
            uri = Uri.fromFile(dstFile);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The receiving app gets one minute to read the copy before it is deleted.
        deleteAfterDelay(dstFile);
    }

    public static void shareGifToMessenger(Context context, Intent intent, String filePathGif) {
        // put gif file url to intent
        File srcFile = new File(filePathGif);
        File dstFile = null;
        File storage = Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_PICTURES);
        dstFile = new File(storage, filePathGif);
        dstFile.getParentFile().mkdirs();
        try {
            // createNewFile returns false for an existing file, which is ignored; copyFile
            // overwrites the contents either way.
            dstFile.createNewFile();
            copyFile(srcFile, dstFile);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Uri uri = Uri.fromFile(dstFile);
        // manually specify the package
        intent.setType("image/gif").putExtra(Intent.EXTRA_STREAM, uri)
                .setPackage("com.facebook.orca");
        // The flags are added to the chooser intent, not to the inner send intent.
        context.startActivity(Intent.createChooser(
                intent, context.getString(R.string.choose_application))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        deleteAfterDelay(dstFile);
    }

    /**
     * Copies in 1 KB chunks until read reports the end of the stream, overwriting dst.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        byte[] bf = new byte[1024];
        int len;
        while ((len = in.read(bf)) > 0) {
            out.write(bf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread; otherwise it throws.
     */
    public static void deleteAfterDelay(final File file) {
        // deletes the file and its parent folder after one minute
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                file.delete();
                // Deleting the parent succeeds only when that folder is empty, and only this one
                // level is tried.
                file.getParentFile().delete();
            }
        }, 60000);
    }

}
