package com.dramerio.redrawkeyboard;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The host's asset listing as Android gives it: AssetManager.list(path) names the entries directly
 * in path, where Robolectric's listing also names everything below them.
 */
@Implements(value = AssetManager.class, minSdk = 34, isInAndroidSdk = false)
public class AssetListShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager10.nativeList(ptr, path);
        if (all == null) {
            return null;
        }
        Set<String> names = new LinkedHashSet<>();
        for (String name : all) {
            int slash = name.indexOf('/');
            names.add(slash < 0 ? name : name.substring(0, slash));
        }
        return names.toArray(new String[0]);
    }
}
