package com.android.inputmethod.keyboard.emoji;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dramerio.redrawkeyboard.util.ShareUtils;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps that take an image; the picked one gets the sticker (extras extra_png and
 * extra_gif: the sticker's files), Messenger the GIF, the others the PNG.
 */
public class ShareStickerActivity extends Activity implements AdapterView.OnItemClickListener {
    private List<ResolveInfo> targets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.choose_application);
        PackageManager pm = getPackageManager();
        // Labels are built in the same order as targets, so a list position indexes straight into
        // targets.
        targets = pm.queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("image/*"), 0);
        List<CharSequence> labels = new ArrayList<>();
        for (ResolveInfo target : targets) {
            labels.add(target.loadLabel(pm));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActivityInfo target = targets.get(position).activityInfo;
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*");
        // That branch sets no class on the intent.
        if ("com.facebook.orca".equals(target.packageName)) {
            ShareUtils.shareGifToMessenger(this, intent, getIntent().getStringExtra("extra_gif"));
        } else {
            intent.setClassName(target.packageName, target.name);
            ShareUtils.shareImageWithBackground(this, intent, getIntent().getStringExtra("extra_png"));
        }
        // The activity closes in both branches, once the share call has returned.
        finish();
    }
}
