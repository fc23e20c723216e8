/*
 * A DialogFragment that shows a MaterialDialog with a star picker above two fixed sample reviews
 * and forwards the picked value to its RatingDialogHelper. newInstance puts the starting rating in
 * the arguments, onCreate reads it back and onCreateDialog applies it to the picker, so that order
 * must hold. The helper and dismiss action are plain fields set after construction and are not
 * kept in the arguments, so a fragment recreated by the system has neither. Picks reach the helper
 * through onRatingSelected.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.app.views.FiveStarRatingView;
import com.dramerio.redrawkeyboard.app.views.PlayStoreReviewView;

/**
 * This is the implementation of the GooglePlay Reviews style dialog.
 *
 * It allows the user to rate the app and propagates the selected rating
 * to the RatingDialogHelper.
 */
public class ReviewsRatingDialog extends DialogFragment implements FiveStarRatingView.RatingSelectionListener {

    private FiveStarRatingView ratingView;
    private int initialRating;
    private RatingDialogHelper helper;
    private Runnable dismissAction;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createRatingDialog(savedInstanceState);
    }

    @Override
    public Dialog getDialog() {
        // Callers get the parent's dialog already cast to MaterialDialog through getRatingDialog.
        return getRatingDialog();
    }

    public static ReviewsRatingDialog newInstance(int rating) {
        Bundle args = new Bundle();
        args.putInt("rating", rating);
        ReviewsRatingDialog dialog = new ReviewsRatingDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Defaults to 0, an empty picker, when the key is missing.
        initialRating = args.getInt("rating", 0);
    }

    public MaterialDialog createRatingDialog(Bundle savedInstanceState) {
        View root = View.inflate(getContext(), R.layout.dialog_reviews_rating_dialog, null);
        ratingView = (FiveStarRatingView) root.findViewById(R.id.rating);
        PlayStoreReviewView review = (PlayStoreReviewView) root.findViewById(R.id.review_0);
        // Both sample reviews get five stars and fixed names and texts.
        review.setRating(5);
        review.setUserName("Casey Doe");
        review.setReviewText("Best keyboard app I have ever had.");

        review = (PlayStoreReviewView) root.findViewById(R.id.review_1);
        review.setRating(5);
        review.setUserName("Robin Roe");
        review.setReviewText("Great keyboard! Easy to use and very responsive.");
        ratingView.setRatingSelectionListener(this);
        ratingView.setRating(initialRating);
        return new MaterialDialog.Builder(getContext())
                .title(R.string.rating_dialog_title)
                .customView(root, true)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dismissAction != null) {
                            dismissAction.run();
                        }
                    }
                })
                .build();
    }


    public MaterialDialog getRatingDialog() {
        return (MaterialDialog) super.getDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // ratingView is assigned in createRatingDialog, which the fragment runs before onStart.
        ratingView.start();
    }

    @Override
    public void onRatingSelected(int stars) {
        // A null helper, as after recreation, means the pick is only logged, so nothing is stored
        // and no store or feedback step follows.
        if (helper != null) {
            helper.onStarsSelected(stars);
        } else {
            Log.e("ReviewsRatingDialog", "RatingDialogHelper reference is null.");
        }
    }

    public void setDismissAction(Runnable dismissAction) {
        this.dismissAction = dismissAction;
    }

    public void setHelper(RatingDialogHelper helper) {
        this.helper = helper;
    }


}
