package com.dramerio.redrawkeyboard.app.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import bolts.AppLinks;

import com.dramerio.redrawkeyboard.app.details.PreDetailsActivity;

import java.util.List;

public class DeepLinksActivity extends AppCompatActivity {

  private static final Uri inviteUri = buildUri("invite");
  private static final Uri cashierUri = buildUri("cashier");
  private static final Uri mainUri = buildUri("main");
  private static final Uri themeUri = buildUri("theme");
  private static final Uri stickerUri = buildUri("sticker");
  private static final Uri mainLinkUri = buildUri("main");
  private static final Uri keyboardThemesUri = buildUri("keyboard-themes");
  private static final Uri keyboardChatStickersUri = buildUri("keyboard-chat-stickers");
  private static final Uri phoneWallpapersUri = buildUri("phone-wallpapers");
  private static final Uri fontsAndSoundsUri = buildUri("fonts-and-sounds");
  private static final Uri gamesAndPrizesUri = buildUri("games-and-prizes");

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    DeepLinkTarget target = resolveTarget(intent);
    target.launch(this);
    // Finishing right after startActivity keeps this activity out of the back stack, so Back from
    // the opened screen does not return here.
    finish();
  }

  private DeepLinkTarget resolveTarget(Intent intent) {
    // resolveUri accepts null and returns null, so a missing App Links URL simply passes on to the
    // next reading.
    DeepLinkTarget target = resolveUri(AppLinks.getTargetUrlFromInboundIntent(this, intent));
    if (target != null) {
      return target;
    }

    target = resolveUri(intent.getData());
    if (target != null) {
      return target;
    }

    target = resolveHttpUri(intent.getData());
    if (target != null) {
      return target;
    }

    return DeepLinkTarget.mainTarget();
  }

  private DeepLinkTarget resolveUri(Uri data) {
    if (data == null) {
      return null;
    }

    // redraw://invite
    if (data.equals(inviteUri)) {
      // Flag targets put a boolean true under the given key in the MainActivity intent;
      // MainActivity decides which screen that key opens.
      return DeepLinkTarget.extraTarget("show_share_dialog");

      // redraw://cashier
    } else if (data.equals(cashierUri)) {
      return DeepLinkTarget.extraTarget("show_chest");

      // redraw://main
    } else if (data.equals(mainUri)) {
      return DeepLinkTarget.mainTarget();

      // redraw://theme/theme-details-id
    } else if (data.toString().startsWith(themeUri.toString())
        && data.getPathSegments().size() == 1) {
      return detailsTargetOrNull(data.getPathSegments().get(0), 0);

      // redraw://sticker/sticker-details-id
    } else if (data.toString().startsWith(stickerUri.toString())
        && data.getPathSegments().size() == 1) {
      return detailsTargetOrNull(data.getPathSegments().get(0), 1);

      // redraw://phone-wallpapers
    } else if (data.toString().equals(phoneWallpapersUri.toString())) {
      return DeepLinkTarget.extraTarget("extra_go_to_wallpapers");

      // redraw://keyboard-themes
    } else if (data.toString().equals(keyboardThemesUri.toString())) {
      return DeepLinkTarget.extraTarget("extra_go_to_trending_themes");

      // redraw://keyboard-chat-stickers
    } else if (data.toString().equals(keyboardChatStickersUri.toString())) {
      return DeepLinkTarget.extraTarget("extra_go_to_trending_stickers");

    } else if (data.toString().startsWith(fontsAndSoundsUri.toString())
        && data.getPathSegments().size() == 1) {
      // An unknown segment breaks out to the final return null rather than trying the later
      // branches.
      switch (data.getPathSegments().get(0)) {
        case "fonts":
          return DeepLinkTarget.extraTarget("extra_go_to_fonts");
        case "sounds":
          return DeepLinkTarget.extraTarget("extra_go_to_sounds");
        default:
          break;
      }
    } else if (data.toString().startsWith(gamesAndPrizesUri.toString())
        && data.getPathSegments().size() == 1) {
      switch (data.getPathSegments().get(0)) {
        case "achievements":
          return DeepLinkTarget.fragmentTarget("achievements");
        case "leader-boards":
          return DeepLinkTarget.extraTarget("extra_leaderboards");
        default:
          break;
      }
    }
    return null;
  }

  private DeepLinkTarget resolveHttpUri(Uri data) {

    if (data == null) {
      return null;
    }

    // Only plain http on the exact authority redrawkeyboard.com is read, so an https link or a www
    // host returns null.
    if (!"http".equals(data.getScheme())) {
      return null;
    }

    if (!"redrawkeyboard.com".equals(data.getAuthority())) {
      return null;
    }

    List<String> path = data.getPathSegments();

    // This guard ensures path.get(0) exists and is non-empty before the switch and the string
    // comparisons below.
    if (path == null || path.isEmpty() || TextUtils.isEmpty(path.get(0))) {
      return null;
    }

    if (path.size() == 1) {
      switch (path.get(0)) {
        case "phone-wallpapers": {
          return DeepLinkTarget.extraTarget("extra_go_to_wallpapers");
        }

        case "keyboard-themes": {
          return DeepLinkTarget.extraTarget("extra_go_to_trending_themes");
        }

        case "keyboard-chat-stickers": {
          return DeepLinkTarget.extraTarget("extra_go_to_trending_stickers");
        }

        default: {
          return null;
        }
      }
    } else if (path.get(0).equals("games-and-prizes")) {
      switch (path.get(1)) {
        case "leader-boards": {
          return DeepLinkTarget.extraTarget("extra_leaderboards");
        }
        case "achievements": {
          return DeepLinkTarget.fragmentTarget("achievements");
        }
        default:
          return DeepLinkTarget.extraTarget("extra_go_to_wallpapers");
      }
    } else if (path.get(0).equals("fonts-and-sounds")) {
      switch (path.get(1)) {
        case "fonts":
          return DeepLinkTarget.extraTarget("extra_go_to_fonts");
        case "sounds":
          return DeepLinkTarget.extraTarget("extra_go_to_sounds");
        default:
          return DeepLinkTarget.extraTarget("extra_go_to_wallpapers");
      }
    }

    return null;
  }

  private static Uri buildUri(String path) {
    return Uri.parse("redraw://" + path);
  }

  /**
   * type is passed through as "item-type"; callers use 0 for theme links and 1 for sticker links.
   * An id that is not numeric or is out of int range yields null, so the resolution chain goes on.
   */
  private static DeepLinkTarget detailsTargetOrNull(String segment, int type) {
    try {
      return DeepLinkTarget.detailsTarget(Integer.parseInt(segment), type);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * Immutable description of where to go: an activity class and an optional extras Bundle, built
   * only through the static factories.
   */
  private static class DeepLinkTarget {
    private final Class<?> targetClass;
    private final Bundle extras;

    static DeepLinkTarget mainTarget() {
      return new DeepLinkTarget(MainActivity.class, null);
    }

    static DeepLinkTarget extraTarget(String extra) {
      Bundle extras = new Bundle();
      extras.putBoolean(extra, true);
      return new DeepLinkTarget(MainActivity.class, extras);
    }

    static DeepLinkTarget fragmentTarget(String name) {
      Bundle extras = new Bundle();
      extras.putString("show_fragment",name);
      return new DeepLinkTarget(MainActivity.class, extras);
    }

    /**
     * Details links open PreDetailsActivity directly with the int extras "item-id" and
     * "item-type"; every other factory targets MainActivity.
     */
    static DeepLinkTarget detailsTarget(int id, int type) {
      Bundle extras = new Bundle();
      extras.putInt("item-id", id);
      extras.putInt("item-type", type);
      return new DeepLinkTarget(PreDetailsActivity.class, extras);
    }

    private DeepLinkTarget(Class<?> targetClass, Bundle extras) {
      this.targetClass = targetClass;
      this.extras = extras;
    }

    public void launch(Activity source) {
      Intent intent = new Intent(source, targetClass);
      // mainTarget has null extras, so its intent is sent with none.
      if (extras != null) {
        intent.putExtras(extras);
      }
      source.startActivity(intent);
    }
  }
}
