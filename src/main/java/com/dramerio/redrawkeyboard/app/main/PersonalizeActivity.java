/*
 * Shows either the fonts list or the sounds list, chosen by a boolean extra, and closes as soon as
 * the user applies a font or picks a sound, returning that choice to its caller. onCreate
 * registers the activity with FontManager and SoundManager and builds the PersonalizePagerAdapter,
 * which serves only as a fragment factory. It then runs the fonts and sounds handlers on the
 * launch intent. The listener callbacks read the current font or sound back from the managers, set
 * RESULT_OK with its name and finish.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.api.components.BillingActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreDelegate;
import com.dramerio.redrawkeyboard.app.main.store.personalize.PersonalizePagerAdapter;
import com.dramerio.redrawkeyboard.app.main.store.personalize.adapter.CategoryListFragment;
import com.dramerio.redrawkeyboard.fonts.FontManager;
import com.dramerio.redrawkeyboard.sounds.SoundFile;
import com.dramerio.redrawkeyboard.sounds.SoundManager;
import com.dramerio.redrawkeyboard.util.CompatUtils;
import com.dramerio.redrawkeyboard.util.LollipopUtils;

public class PersonalizeActivity extends BillingActivity
		implements FontManager.FontChangeListener, SoundManager.SoundListener {

	private StoreDelegate fragmentFactory;
	private CategoryListFragment fontsOrSoundsFragment;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalize);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// The toolbar's up arrow acts like the Back button, so it closes this activity instead of
		// moving to a parent screen.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getSupportActionBar().setHomeAsUpIndicator(CompatUtils.getDrawableCompat(this, R.drawable.ic_arrow_back));

		LollipopUtils.setStatusBarColor(getWindow(), CompatUtils.getColorCompat(this, R.color.colorPrimaryDark));

		FontManager.get().addListener(this);
		SoundManager.getInstance().addListener(this);
		fragmentFactory = new PersonalizePagerAdapter(this);
		handleFontsIntent(getIntent());
		handleSoundsIntent(getIntent());
	}

	private void handleFontsIntent(Intent intent) {
		boolean goToFonts = intent.getBooleanExtra("extra_go_to_fonts",
				false);
		if (goToFonts) {
			getSupportActionBar().setTitle(R.string.personalize_chip_fonts);
			if(fontsOrSoundsFragment == null) {
				// Factory position 1 gives the fonts list and 2 the sounds list. The result is
				// cast to CategoryListFragment, so the factory must return that type for these
				// positions.
				fontsOrSoundsFragment = (CategoryListFragment) fragmentFactory.createFragment(1);
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, fontsOrSoundsFragment).commit();
			// Removing the extra means a later call with the same Intent object does not replace
			// the fragment again.
			intent.removeExtra("extra_go_to_fonts");
		}
	}

	private void handleSoundsIntent(Intent intent) {
		boolean goToSounds = intent.getBooleanExtra("extra_go_to_sounds",
				false);
		if (goToSounds) {
			getSupportActionBar().setTitle(R.string.personalize_chip_sounds);
			if(fontsOrSoundsFragment == null) {
				fontsOrSoundsFragment = (CategoryListFragment) fragmentFactory.createFragment(2);
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, fontsOrSoundsFragment).commit();
			intent.removeExtra("extra_go_to_sounds");
		}
	}

	@Override
	public void onFontApplied(boolean changed, int pos, int previousFontId) {
		Intent data = new Intent();
		// The callback arguments are ignored; the name sent back is whatever FontManager reports
		// as current after the change.
		data.putExtra("extra_selected_font", FontManager.get().getCurrentFont().getName());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onSoundSelected(SoundFile soundFile, int type) {
		Intent data = new Intent();
		// As with fonts, the value is read from SoundManager rather than taken from soundFile or
		// type.
		data.putExtra("extra_selected_sound",
				SoundManager.getInstance().getCurrentFile().getFileName());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void refreshPurchases() {

	}

	@Override
	public void onRewardChanged() {

	}
}
