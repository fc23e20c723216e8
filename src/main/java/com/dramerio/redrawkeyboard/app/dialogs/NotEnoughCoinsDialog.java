/*
 * Tells the user they lack coins and offers two ways out: the purchase button opens the in-app
 * store and the chest image requests a rewarded video, each closing the dialog afterwards.
 * onCreateView binds the views and, when ads are removed, hides the video card and the "or" text.
 * onActivityCreated, which runs later, attaches the click handlers to those bound views. Which
 * screen carries out each action depends on the type of the host activity.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.app.details.DetailsActivity;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.wallpaper.WallpaperActivity;

public class NotEnoughCoinsDialog extends DialogFragment {
    private TextView purchaseButton;
    private TextView negativeButton;
    private RelativeLayout itemCardLayout;
    private ImageView chestImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null only while the fragment is shown as a dialog, so this fragment
        // must be shown that way.
        getDialog().setTitle(getResources().getString(R.string.store_purchase_insufficient_coins));

        View view = inflater.inflate(R.layout.dialog_not_enough_coins, container);

        purchaseButton = (TextView) view.findViewById(R.id.button_positive);
        negativeButton = (TextView) view.findViewById(R.id.button_negative);
        itemCardLayout = (RelativeLayout) view.findViewById(R.id.item_card_layout);
        chestImage = (ImageView) view.findViewById(R.id.big_chest);

        // With ads removed the reward offer card is hidden, leaving only purchase and cancel.
        if (AppSettings.getInstance().getNoAds()) {
            itemCardLayout.setVisibility(View.GONE);
            TextView orText = (TextView) view.findViewById(R.id.or_text);
            orText.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside MainActivity the purchase screen opens in place; any other host starts a
                // new MainActivity with extras asking it to skip loading and show the cashier,
                // with "details" as the screen root value.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).navigateToFragment(R.id.nav_purchase);
                } else {
                    Intent i = new Intent(getActivity(), MainActivity.class);
                    i.putExtra("no_loading", true);
                    i.putExtra("show_cashier", true);
                    i.putExtra("achievements_leaderboards_screen_root", "details");
                    getActivity().startActivity(i);
                }

                dismiss();
            }
        });

        chestImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these three host types receive a reward ad request; any other host just
                // closes the dialog.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).loadRewardAd("NotEnoughCoins");
                } else if (getActivity() instanceof DetailsActivity) {
                    ((DetailsActivity) getActivity()).showRewardAd("NotEnoughCoins");
                } else if (getActivity() instanceof WallpaperActivity) {
                    ((WallpaperActivity) getActivity()).showRewardAd("NotEnoughCoins");
                }

                dismiss();
            }
        });
    }
}
