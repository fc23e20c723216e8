/*
 * Shows a fixed-size tutorial popup above a key, controlled by the shared AppSettings
 * incognito-popup flag. The negative button only closes it. The positive button clears the flag,
 * closes and opens a link from string resources. Ticking the box also clears the flag. showForKey
 * checks the flag first, so once any of these paths has cleared it the popup stays hidden.
 */
package com.dramerio.redrawkeyboard.inputmethod.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.android.inputmethod.keyboard.Key;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.util.CompatUtils;

public class IncognitoTutorialPopup extends PopupWindow {

   private final View background;
   private Button negativeButton;
   private Button positiveButton;
   private CheckBox skipCheckBox;

   private final int[] windowLocation = new int[2];

   private Context context;
   private RedrawKeyboardView keyboardView;

   public IncognitoTutorialPopup(final Context context, RedrawKeyboardView keyboardView) {
      setContentView(View.inflate(context, R.layout.kbd_incognito_tutorial_popup, null));

      // Size comes from dimension resources once here; showForKey reads it back through getWidth
      // and getHeight to place the popup.
      setWidth(context.getResources().getDimensionPixelSize(R.dimen.kbd_incognito_popup_width));
      setHeight(context.getResources().getDimensionPixelSize(R.dimen.kbd_incognito_popup_height));

      final View view = getContentView();
      this.context = context;

      // Single Views
      this.background = view.findViewById(R.id.background);

      this.negativeButton = (Button)view.findViewById(R.id.button_negative);
      this.positiveButton = (Button)view.findViewById(R.id.button_positive);
      this.skipCheckBox = (CheckBox)view.findViewById(R.id.skip);

      this.keyboardView = keyboardView;

      negativeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            closePopup();
         }
      });

        // go to how to link
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.getInstance().setShowIncognitoPopup(false);
                closePopup();

                // open the how-to link
                try {
                   // Any exception while opening the link, such as no app able to view it, is
                   // caught and printed rather than propagated; the flag is already cleared by
                   // then.
                   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.incognito_how_to_link)));
                   // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context
                   // that is not an Activity.
                   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   context.startActivity(intent);
                }catch (Exception e){
                   e.printStackTrace();
                }
            }
        });

        // skip checkbox listener
        skipCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only ticking clears the flag; unticking does nothing, so the popup stays
                // disabled once the box has been ticked.
                if (isChecked){
                    AppSettings.getInstance().setShowIncognitoPopup(false);
                }
            }
        });
   }

   public void applyTheme(KeyboardThemeResources theme) {
      if (theme.stateDrawables.background != null) {
         // newDrawable gives the popup its own instance from the theme's constant state; without a
         // theme background the layout's own background is kept.
         CompatUtils.setBackground(this.background, theme.stateDrawables.background.getConstantState().newDrawable());
      }

      getContentView().invalidate();
   }

   public void showForKey(Key key) {

       // only show this popup if we can
       if (!AppSettings.getInstance().getShowIncognitoPopup()) return;

      // Fills windowLocation with the keyboard view's offset in its window, because showAtLocation
      // positions in window coordinates.
      keyboardView.getLocationInWindow(windowLocation);

      if (key == null || windowLocation == null) return;

      // For example, key.I()=100, window x 0, popup width 300 and key.G()=80 give 100 + 0 - 220/2
      // = -10.
      final int popupX = key.I() + windowLocation[0] - (getWidth() - key.G()) / 2;
      // The popup's bottom edge lands at key.J() plus the window y offset.
      final int popupY = key.J() + windowLocation[1] - getHeight();

      showAtLocation(keyboardView, Gravity.NO_GRAVITY, popupX, popupY);
   }


   public void closePopup(){
      dismiss();
   }

}
