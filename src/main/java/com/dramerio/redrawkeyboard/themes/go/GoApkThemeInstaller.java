package com.dramerio.redrawkeyboard.themes.go;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dramerio.redrawkeyboard.themes.redraw.RedrawApkThemeInstaller;

import java.io.IOException;

/**
 * Imports a theme archive exported by another keyboard's theme package: the zip is unpacked into
 * files/themes_go/<id>/, where GoThemeLoader lists it, and the theme is then selected.
 */
public class GoApkThemeInstaller extends RedrawApkThemeInstaller {

    @Override
    protected void onHandleIntent(Intent intent) {
        String packageName = intent.getStringExtra("package-name");
        String zipPath = intent.getStringExtra("go_res_zip_path");
        int id = intent.getIntExtra("go_theme_id", -1);
        if (TextUtils.isEmpty(zipPath) || id == -1) {
            return;
        }
        try {
            unzip(zipPath, getFilesDir() + "/themes_go/" + id + "/");
            reloadThemes(id);
        } catch (IOException e) {
            Log.e("GoApkInstaller", "Could not import theme " + packageName, e);
        }
    }
}
