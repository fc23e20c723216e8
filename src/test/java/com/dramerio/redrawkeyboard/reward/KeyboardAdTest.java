/*
 * Shows the keyboard for a field in another app as a returning user and checks that a native ad
 * appears above the suggestion strip. Native graphics mode gives the views real sizes, so the
 * heights and positions compared here come from actual layout.
 */
package com.dramerio.redrawkeyboard.reward;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.dramerio.redrawkeyboard.Host;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** Keyboard native ad. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardAdTest extends RewardAppTest {

    @Test
    public void keyboardShowsANativeAdAboveTheKeys() throws Exception {
        returningUser();
        EditorInfo editorInfo = new EditorInfo();
        editorInfo.packageName = "com.example.chat";

        // The field belongs to another app: its screen is not one of the app's started screens.
        Host.Keyboard keyboard = new Host.Keyboard(Robolectric.buildActivity(Activity.class).create().get(), editorInfo);

        keyboard.service.onWindowShown();
        wait(1000);
        Host.layout(keyboard.inputView, keyboard.inputView.getWidth());

        Host.show("keyboard-ad", keyboard.inputView);
        assertTrue(Host.texts(keyboard.inputView).contains("Placeholder ad"));
        ViewGroup root = (ViewGroup) keyboard.inputView;
        View ad = root.findViewById(R.id.native_ad_container);
        // The ad box starts as its own height and the strip box as an empty rect; after both are
        // offset into root coordinates, adBox.bottom is the ad's bottom edge and stripBox.top the
        // strip's top edge.
        Rect adBox = new Rect(0, 0, 0, ad.getHeight());
        Rect stripBox = new Rect();
        root.offsetDescendantRectToMyCoords(ad, adBox);
        root.offsetDescendantRectToMyCoords(root.findViewById(R.id.suggestion_strip_view), stripBox);
        assertTrue("the ad above the suggestion strip", adBox.bottom <= stripBox.top);
    }
}
