/*
 * Posts a big-picture notification whose content arrives as intent extras.
 * NotificationIntentBuilder writes those extras under the same keys that onHandleIntent reads, so
 * a caller builds the intent with it and starts this service. onHandleIntent checks the required
 * extras, downloads the picture and an optional large icon with Picasso, and posts through
 * NotificationManagerCompat under the given id. A missing field or a failed picture download means
 * no notification.
 */
package com.dramerio.redrawkeyboard.app.main;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class RemoteBigPictureNotificationService extends IntentService {

  public RemoteBigPictureNotificationService() {
    super(RemoteBigPictureNotificationService.class.getSimpleName());
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) {
      return;
    }

    // -1 marks an absent id, so a notification with id -1 is never shown. The body and large icon
    // are optional; defaults and priority fall back to 0 and the small icon to ic_logo_white.
    int id = intent.getIntExtra("notification-id", -1);
    String title = intent.getStringExtra("title");
    String body = intent.getStringExtra("body");
    String url = intent.getStringExtra("big-picture-url");
    String largeIconURL = intent.getStringExtra("big-large-icon-url");
    Parcelable action = intent.getParcelableExtra("pending-intent");
    int defaults = intent.getIntExtra("defaults", 0);
    int priority = intent.getIntExtra("priority", 0);
    int smallIconRes = intent.getIntExtra("small-icon-res", R.drawable.ic_logo_white);

    // Validate the notification parameters
    if (id == -1 || title == null || url == null || action == null || !(action instanceof PendingIntent)) {
      return;
    }

    Bitmap bitmap;
    try {
      // A failed download of the main picture drops the whole notification, while a failed large
      // icon below only loses that icon.
      bitmap = Picasso.with(this)
          .load(url)
          .get();
    } catch (IOException e) {
      return;
    }

    Bitmap largeIcon = null;
    if (largeIconURL != null) {
      try {
        largeIcon = Picasso.with(this)
            .load(largeIconURL)
            .get();
      } catch (IOException ignored) {
      }
    }

    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
        .setBigContentTitle(title).setSummaryText(body)
        .bigPicture(bitmap);

    if (largeIcon != null) {
      style.bigLargeIcon(largeIcon);
    }

    // Auto-cancel removes the notification when it is tapped. The PendingIntent cast cannot fail
    // because the check above returns early unless action is a PendingIntent.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
        .setSmallIcon(smallIconRes)
        .setAutoCancel(true)
        .setContentTitle(title)
        .setContentText(body)
        .setContentIntent((PendingIntent) action)
        .setStyle(style)
        .setPriority(priority)
        .setDefaults(defaults);

    NotificationManagerCompat manager = NotificationManagerCompat.from(this);
    // Posting with an id already in use replaces that notification.
    manager.notify(id, builder.build());
  }

  /**
   * Fluent builder for the service intent: every setter returns this so calls chain, and unset
   * fields take the defaults read in onHandleIntent.
   */
  public static class NotificationIntentBuilder {
    private final Intent intent;

    public NotificationIntentBuilder(Context context) {
      this.intent = new Intent(context, RemoteBigPictureNotificationService.class);
    }

    /**
     * Required, since without it the service reads -1 and posts nothing. The pending intent, big
     * picture URL and title are required as well.
     */
    public NotificationIntentBuilder setNotificationId(int id) {
      intent.putExtra("notification-id", id);
      return this;
    }

    public NotificationIntentBuilder setPendingIntent(PendingIntent action) {
      intent.putExtra("pending-intent", action);
      return this;
    }

    public NotificationIntentBuilder setBigPictureUrl(String url) {
      intent.putExtra("big-picture-url", url);
      return this;
    }

    public NotificationIntentBuilder setBigLargeIconUrl(String url) {
      intent.putExtra("big-large-icon-url", url);
      return this;
    }

    public NotificationIntentBuilder setTitle(String title) {
      intent.putExtra("title", title);
      return this;
    }

    public NotificationIntentBuilder setBody(String body) {
      intent.putExtra("body", body);
      return this;
    }

    public NotificationIntentBuilder setSmallIconRes(int smallIconRes) {
      intent.putExtra("small-icon-res", smallIconRes);
      return this;
    }

    public NotificationIntentBuilder setPriority(int priority) {
      intent.putExtra("priority", priority);
      return this;
    }

    public NotificationIntentBuilder setDefaults(int defaults) {
      intent.putExtra("defaults", defaults);
      return this;
    }

    public Intent build() {
      // Returns a copy, so further setter calls on the builder do not change intents already
      // built.
      return new Intent(this.intent);
    }
  }
}
