/*
 * Hosts the theme editor fragment under a toolbar whose back arrow leads to the same exit
 * confirmation as the system back key. Confirming that dialog makes the fragment restore the
 * controller's pending theme. The billing base class's purchase-refresh and reward callbacks do
 * nothing on this screen.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.api.components.BillingActivity;
import com.dramerio.redrawkeyboard.util.CompatUtils;
import com.dramerio.redrawkeyboard.util.LollipopUtils;
import com.dramerio.redrawkeyboard.util.UiUtils;

public class CustomActivity extends BillingActivity {

    private Toolbar toolbar;
    private CustomKeyboardFragment keyboardFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Routing the toolbar arrow to onBackPressed means both ways out show the confirmation
        // dialog.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(R.string.custom_activity_action_bar_title);
        getSupportActionBar().setHomeAsUpIndicator(CompatUtils.getDrawableCompat(this, R.drawable.ic_arrow_back));
        LollipopUtils.setStatusBarColor(getWindow(), CompatUtils.getColorCompat(this, R.color.colorPrimaryDark));

        // After recreation, the fragment manager has already restored the fragment into the
        // placeholder. A new one is created only when this lookup finds nothing, so a second
        // editor never stacks on top of the first.
        keyboardFragment = (CustomKeyboardFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_placeholder);
        if (keyboardFragment == null) {
            keyboardFragment = new CustomKeyboardFragment();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_placeholder, keyboardFragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called here. The confirm runnable only asks the fragment to
        // restore the pending theme, and null is passed as the second action.
        UiUtils.showConfirmDialog(this,
                getString(R.string.custom_activity_exit_confirmation_title),
                getString(R.string.custom_activity_exit_confirmation_text),
                new Runnable() {
                    @Override
                    public void run() {
                        if (keyboardFragment != null) {
                            keyboardFragment.resetThemeDefaults();
                        }
                    }
                },
                null
        );
    }

    @Override
    protected void refreshPurchases() {
        // no-op
    }

    @Override
    public void onRewardChanged() {
        // no-op
    }
}
