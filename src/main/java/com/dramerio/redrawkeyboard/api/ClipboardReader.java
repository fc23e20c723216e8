package com.dramerio.redrawkeyboard.api;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads text from the clipboard, using the legacy clipboard API below API level 11.
 */
public class ClipboardReader {

    /**
     * Returns the text of the first item in the clipboard, or an empty string
     * when the clipboard holds no clip.
     */
    @SuppressLint("NewApi")
    public String getClipboardText(Context context) {
        // Stays empty when there is no clip.
        String result = "";

        // Gets a handle to the clipboard service.
        if(Build.VERSION.SDK_INT < 11){
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            result = cm.getText() != null ? cm.getText().toString() : "";
        } else {
            android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            // Gets a content resolver instance
            ContentResolver cr = context.getContentResolver();

            // Gets the clipboard data from the clipboard
            ClipData clip = cm.getPrimaryClip();
            if (clip != null) {
                // Gets the first item from the clipboard data
                Item item = clip.getItemAt(0);

                Uri htmlUri = item.getUri();
                // getItemText never returns null, so toString() is always safe to call here.
                result = getItemText(context, item).toString();
            }
        }
        return result;
    }

    /**
     * Return item text.
     *
     * @param item Item
     * @return CharSequence     CharSequence containing text for display
     */
    @SuppressLint("NewApi")
    public CharSequence getItemText(Context context, Item item) {
        CharSequence text = item.getText();
        if (text != null) {
            return text;
        }
        Uri uri = item.getUri();
        if (uri != null) {
            FileInputStream stream = null;
            try {
                AssetFileDescriptor afd = context.getContentResolver().openTypedAssetFileDescriptor(uri, "text/*", null);
                stream = afd.createInputStream();
                InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
                StringBuilder builder = new StringBuilder(128);
                char[] buffer = new char[8192];
                // read() returns -1 at end of stream, which ends the loop.
                for (int len = 0; (len = reader.read(buffer)) > 0; ) {
                    builder.append(buffer, 0, len);
                }
                return builder.toString();
            } catch (FileNotFoundException e) {
                // When the provider has no text stream, the URI itself becomes the text.
                return uri.toString();
            } catch (IOException e) {
                Log.w("ClippedData", "Failure loading text", e);
                // The text returned is the exception's description, not clip content.
                return e.toString();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        // Items with neither text nor a URI fall back to their intent, written as an intent: URI.
        Intent intent = item.getIntent();
        if (intent != null) {
            return intent.toUri(Intent.URI_INTENT_SCHEME);
        }
        // Reached only when the item has no text, URI or intent.
        return "";
    }
}
