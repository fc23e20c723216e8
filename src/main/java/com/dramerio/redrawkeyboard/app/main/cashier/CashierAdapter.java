/*
 * Binds a list of PurchaseItem entries into a RecyclerView as either a watch-video card or a
 * purchase card, chosen by each item's type. For purchase cards, the item title is compared
 * against localized string resources to pick the icon, ribbon and labels, and then to attach a
 * click handler. Each handler calls a purchase method on the hosting activity, cast to
 * BillingActivity. The weekly and monthly passes and the translate option come from AppSettings
 * and are checked when the card is clicked; if the matching one is still active, a toast shows the
 * remaining time instead. The watch-video card's indicators follow the flags from setFlags, which
 * are read only when a holder is bound.
 */
package com.dramerio.redrawkeyboard.app.main.cashier;

import android.app.Activity;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.api.components.BillingActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.BaseStoreAdapter;
import com.dramerio.redrawkeyboard.reward.ClaimWindow;
import com.dramerio.redrawkeyboard.reward.PremiumState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Adapter for the cashier purchase cards and the watch video card
 */
public class CashierAdapter extends BaseStoreAdapter<CashierAdapter.CashierViewHolder> {

  /**
   * Item type that makes onCreateViewHolder inflate the watch-video layout; every other type gets
   * the purchase-card layout.
   */
  static final int WATCH_VIDEO_VIEW = 2;

  private Activity activity2;
  private WatchVideoListener listener;
  private TypedArray cardIcons;
  /**
   * Read in the constructor and reloaded in bindTranslateClick when null; the click listeners read
   * this field when tapped rather than a copy, so a later reload is seen by listeners already
   * attached.
   */
  private PremiumState translatePurchase;
  /**
   * Set by loadPasses from the daily coins option of type 1, and read by the weekly card's
   * listener when it is tapped.
   */
  private ClaimWindow weeklyPurchase;
  private ClaimWindow monthlyPurchase;
  /**
   * When true, the watch-video card shows neither progress, overlay nor no-video label, whatever
   * the other two flags say.
   */
  private boolean locked = false;
  /**
   * Takes precedence over showNoVideo: when both are true, only the progress bar and overlay are
   * shown.
   */
  private boolean showOverlays = false;
  private boolean showNoVideo = false;
  /**
   * Held by reference, not copied; getItemCount, getItemViewType and every bind read it directly,
   * so changes made by the caller show up on the next bind.
   */
  private List<PurchaseItem> items2;

  /**
   * Assumes activity is a BillingActivity, because every purchase click casts it; the casts happen
   * only on click, so a wrong type surfaces as a ClassCastException at tap time rather than here.
   */
  public CashierAdapter(Activity activity, List<PurchaseItem> objects,
      WatchVideoListener listener) {
    this.items2 = objects;
    this.activity2 = activity;
    this.cardIcons = this.activity2.getResources().obtainTypedArray(R.array.cashier_icon_item);
    this.translatePurchase = AppSettings.getInstance().getTranslateOption();
    this.listener = listener;
    loadPasses();
  }

  /**
   * Scans all daily coins options, keeping type 1 as the weekly pass and type 2 as the monthly
   * pass; other types are ignored. If several options share a type, the last one wins. A null list
   * leaves both fields as they were rather than clearing them.
   */
  public void loadPasses() {
    ArrayList<ClaimWindow> dailyCoinsOptions = AppSettings.getInstance().getDailyCoinsOptions();
    if (dailyCoinsOptions != null) {
      for (ClaimWindow dailyCoinsOption : dailyCoinsOptions) {
        // Type 1 is the weekly pass, type 2 the monthly pass
        if (dailyCoinsOption.getType() == 1) {
          this.weeklyPurchase = dailyCoinsOption;
        } else if (dailyCoinsOption.getType() == 2) {
          this.monthlyPurchase = dailyCoinsOption;
        }
      }
    }
  }

  @Override
  public int getItemCount() {
    return items2.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    // The view type comes from getItemViewType, i.e. the item's own type, so an item of type 2
    // gets the video layout even if its title matches a purchase SKU.
    if (viewType == WATCH_VIDEO_VIEW) {
      return new WatchVideoViewHolder(inflater.inflate(R.layout.item_cashier_watch_video, parent, false));
    } else {
      return new CashierViewHolder(inflater.inflate(R.layout.item_cashier, parent, false));
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);

    if (holder instanceof WatchVideoViewHolder) {
      WatchVideoViewHolder videoHolder = (WatchVideoViewHolder) holder;

      // Holders are recycled, so all three indicators are reset to GONE first; otherwise a holder
      // that showed the overlay for a previous bind would keep it.
      videoHolder.noVideoLabel.setVisibility(View.GONE);
      videoHolder.progressBar.setVisibility(View.GONE);
      videoHolder.overlay.setVisibility(View.GONE);
      videoHolder.itemText.setText(items2.get(position).getTitle());
      videoHolder.subtext.setText(items2.get(position).getSubtitle());
      // Re-attached on every bind, so the click always reaches the current listener field.
      setWatchVideoListener(videoHolder.card);

      // Only one indicator state is applied. For example, locked=false, showOverlays=false and
      // showNoVideo=true leaves only the no-video label visible; locked=true keeps everything
      // hidden.
      if (!locked) {
        if (showOverlays) {
          videoHolder.progressBar.setVisibility(View.VISIBLE);
          videoHolder.overlay.setVisibility(View.VISIBLE);
        } else if (showNoVideo) {
          videoHolder.progressBar.setVisibility(View.GONE);
          videoHolder.overlay.setVisibility(View.GONE);
          videoHolder.noVideoLabel.setVisibility(View.VISIBLE);
        }
      }

    } else if (holder instanceof CashierViewHolder) {
      CashierViewHolder cashierHolder = (CashierViewHolder) holder;

      if (items2.get(position).getTitle() != null) {
        cashierHolder.itemText.setText(items2.get(position).getTitle());
      }

      // Compares the title against each SKU title string in turn, and the first match decides the
      // artwork. A title that matches none leaves the icon, ribbon and labels as the recycled
      // holder had them. The same title matching drives bindCardClick below, so adding a SKU means
      // adding it in both chains.
      if (items2.get(position).getTitle().equals(activity2.getString(
          R.string.sku_weekly_coins_card_title))) {
        cashierHolder.ribbon.setImageResource(R.drawable.ic_ribbon_90);
        cashierHolder.icon.setImageResource(R.drawable.ic_hand);
        cashierHolder.ribbon.setVisibility(View.VISIBLE);
        cashierHolder.noAdsLabel.setVisibility(View.VISIBLE);
      } else if (items2.get(position).getTitle().equals(activity2.getString(
          R.string.sku_monthly_coins_card_title))) {
        cashierHolder.ribbon.setImageResource(R.drawable.ic_ribbon_80);
        cashierHolder.icon.setImageResource(R.drawable.ic_hand);
        cashierHolder.ribbon.setVisibility(View.VISIBLE);
        cashierHolder.noAdsLabel.setVisibility(View.VISIBLE);
      } else if (items2.get(position).getTitle().equals(activity2.getString(
          R.string.sku_translate_pack_1_title))) {
        cashierHolder.ribbon.setImageResource(R.drawable.ic_ribbon_40);
        cashierHolder.icon.setImageResource(R.drawable.ic_hand);
        cashierHolder.ribbon.setVisibility(View.VISIBLE);
        cashierHolder.noAdsLabel.setVisibility(View.VISIBLE);
        cashierHolder.iconAdditional.setVisibility(View.VISIBLE);
      } else if (items2.get(position).getTitle().equals(activity2.getString(
          R.string.sku_translate_pack_2_title))) {
        cashierHolder.ribbon.setImageResource(R.drawable.ic_ribbon_75);
        cashierHolder.icon.setImageResource(R.drawable.ic_pack);
        cashierHolder.ribbon.setVisibility(View.VISIBLE);
        cashierHolder.iconAdditional.setVisibility(View.VISIBLE);
        cashierHolder.noAdsLabel.setVisibility(View.VISIBLE);
      } else if (items2.get(position).getTitle().equals(activity2.getString(
          R.string.sku_translate_pack_3_title))) {
        cashierHolder.ribbon.setImageResource(R.drawable.ic_ribbon_90);
        cashierHolder.icon.setImageResource(R.drawable.ic_heap);
        cashierHolder.ribbon.setVisibility(View.VISIBLE);
        cashierHolder.iconAdditional.setVisibility(View.VISIBLE);
        cashierHolder.noAdsLabel.setVisibility(View.VISIBLE);
      } else if (items2.get(position).getTitle().equals(activity2.getString(
          R.string.sku_instant_translate_1_title))) {
        cashierHolder.icon.setImageResource(R.drawable.ic_translate);
        cashierHolder.noAdsLabel.setVisibility(View.VISIBLE);
      } else if (items2.get(position).getTitle().equals(activity2.getString(
          R.string.sku_instant_translate_2_title))) {
        cashierHolder.icon.setImageResource(R.drawable.ic_translate);
        cashierHolder.noAdsLabel.setVisibility(View.VISIBLE);
      } else if (items2.get(position).getTitle().equals(activity2.getString(
          R.string.sku_instant_translate_3_title))) {
        cashierHolder.icon.setImageResource(R.drawable.ic_translate);
        cashierHolder.noAdsLabel.setVisibility(View.VISIBLE);
      } else if (items2.get(position).getTitle().equals(activity2.getString(
          R.string.sku_hand_title))) {
        cashierHolder.icon.setImageResource(R.drawable.ic_hand);
        cashierHolder.noAdsLabel.setVisibility(View.GONE);
      } else if (items2.get(position).getTitle().equals(activity2.getString(
          R.string.sku_pack_title))) {
        cashierHolder.icon.setImageResource(R.drawable.ic_pack);
        cashierHolder.noAdsLabel.setVisibility(View.GONE);
      } else if (items2.get(position).getTitle().equals(activity2.getString(
          R.string.sku_heap_title))) {
        cashierHolder.icon.setImageResource(R.drawable.ic_heap);
        cashierHolder.noAdsLabel.setVisibility(View.GONE);
      } else if (items2.get(position).getTitle().equals(activity2.getString(
          R.string.sku_bag_title))) {
        cashierHolder.icon.setImageResource(R.drawable.ic_bag);
        cashierHolder.noAdsLabel.setVisibility(View.GONE);
      } else if (items2.get(position).getTitle().equals(activity2.getString(
          R.string.sku_pile_title))) {
        cashierHolder.icon.setImageResource(R.drawable.ic_pile);
        cashierHolder.noAdsLabel.setVisibility(View.GONE);
      }
      // Subtitle and price are set for every purchase card, matched or not.
      cashierHolder.subtext.setText(items2.get(position).getSubtitle());
      cashierHolder.price.setText(items2.get(position).getPrice());

      // Passes the same item so the click handler is chosen by the same title comparison used for
      // the artwork above.
      bindCardClick(items2.get(position), cashierHolder.itemLayout, cashierHolder.card);

      // Build flavor check: the no-ads label is hidden in this flavor
      if ("timmy".equals("timmy")) {
        // Runs after the title chain, so it overrides every VISIBLE set on the no-ads label above,
        // and the label ends up hidden on each purchase card.
        cashierHolder.noAdsLabel.setVisibility(View.GONE);
      }
    }
  }

  private void setWatchVideoListener(final CardView view) {
    // Set onclick listener
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View clickView) {
        listener.onWatchVideoClicked();
      }
    });
  }

  /**
   * Routes by title: the weekly and monthly cards go to bindCoinsClick, all six translate titles
   * go to bindTranslateClick, and the five coin pack titles each get a direct purchase call. A
   * title matching none of these gets no listener from this method. itemLayout is only forwarded
   * to bindTranslateClick.
   */
  private void bindCardClick(final PurchaseItem item, final RelativeLayout itemLayout,
      final CardView card) {

    if (item.getTitle().equals(activity2.getString(R.string.sku_weekly_coins_card_title))
        || item.getTitle().equals(activity2.getString(R.string.sku_monthly_coins_card_title))) {

      bindCoinsClick(item, card);

    } else if (item.getTitle().equals(activity2.getString(R.string.sku_translate_pack_1_title))
        || item.getTitle().equals(activity2.getString(R.string.sku_translate_pack_2_title))
        || item.getTitle().equals(activity2.getString(R.string.sku_translate_pack_3_title))
        || item.getTitle().equals(activity2.getString(R.string.sku_instant_translate_1_title))
        || item.getTitle().equals(activity2.getString(R.string.sku_instant_translate_2_title))
        || item.getTitle().equals(activity2.getString(R.string.sku_instant_translate_3_title))) {

      bindTranslateClick(item, itemLayout, card);

    } else if (item.getTitle().equals(activity2.getString(R.string.sku_hand_title))) {
      // The cast to BillingActivity is evaluated on each tap, not at bind time.
      card.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((BillingActivity) activity2).buyCashierHand();
        }
      });
    } else if (item.getTitle().equals(activity2.getString(R.string.sku_bag_title))) {
      card.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((BillingActivity) activity2).buyCashierBag();
        }
      });
    } else if (item.getTitle().equals(activity2.getString(R.string.sku_pack_title))) {
      card.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((BillingActivity) activity2).buyCashierPack();
        }
      });
    } else if (item.getTitle().equals(activity2.getString(R.string.sku_heap_title))) {
      card.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((BillingActivity) activity2).buyCashierHeap();
        }
      });
    } else if (item.getTitle().equals(activity2.getString(R.string.sku_pile_title))) {
      card.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((BillingActivity) activity2).buyCashierPile();
        }
      });
    }
  }

  /** Bind the weekly and monthly coins cards */
  public void bindCoinsClick(final PurchaseItem item, final CardView card) {

    // Retries the lookup when either pass is missing, so options that AppSettings has by the time
    // of a later bind are picked up then.
    if (weeklyPurchase == null || monthlyPurchase == null) {
      loadPasses();
    }

    if (item.getTitle().equals(activity2.getString(R.string.sku_weekly_coins_card_title))) {
      card.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // Already has this daily coins pack
          if (weeklyPurchase != null && weeklyPurchase.isWeeklyActive()) {
            // The active check runs at tap time, so a pass that expires while the list is open
            // leads to a purchase on the next tap instead of the toast.
            String format = activity2.getResources().getString(R.string.cashier_90days_inactive_label_format);
            long millis = weeklyPurchase.getRemainingMillis();

            // Splits the remaining time into days, leftover hours and leftover minutes. For
            // example, millis 93,784,000 gives 1 day, 26 − 24 = 2 hours, and 1563 − 1560 = 3
            // minutes; seconds are dropped.
            String message = String.format(format,
                TimeUnit.MILLISECONDS.toDays(millis),
                TimeUnit.MILLISECONDS.toHours(millis) - TimeUnit.DAYS.toHours(
                    TimeUnit.MILLISECONDS.toDays(millis)),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(millis)));

            // The formatted remaining time is passed as the argument of the 7-day toast string.
            Toast.makeText(activity2,
                activity2.getString(R.string.daily_coins_claimed_7days_still_active_toast, message),
                Toast.LENGTH_SHORT).show();

          } else {
            ((BillingActivity) activity2).buyWeeklyCoins();
          }
        }
      });
    } else if (item.getTitle().equals(activity2.getString(R.string.sku_monthly_coins_card_title))) {
      card.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // Already has this daily coins pack
          if (monthlyPurchase != null && monthlyPurchase.isMonthlyActive()) {
            // Same remaining-time formatting as the weekly card, but gated by isMonthlyActive and
            // reported with the 30-day toast string.
            String format = activity2.getResources().getString(R.string.cashier_90days_inactive_label_format);
            long millis = monthlyPurchase.getRemainingMillis();

            String message = String.format(format,
                TimeUnit.MILLISECONDS.toDays(millis),
                TimeUnit.MILLISECONDS.toHours(millis) - TimeUnit.DAYS.toHours(
                    TimeUnit.MILLISECONDS.toDays(millis)),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(millis)));

            Toast.makeText(activity2,
                activity2.getString(R.string.daily_coins_claimed_30days_still_active_toast, message),
                Toast.LENGTH_SHORT).show();

          } else {
            ((BillingActivity) activity2).buyMonthlyCoins();
          }
        }
      });
    }
  }

  /** Bind the translate options to their cards */
  public void bindTranslateClick(final PurchaseItem item, final RelativeLayout itemLayout,
      final CardView card) {

    // Retries the lookup when the constructor found no translate option, so a later bind can pick
    // it up.
    if (translatePurchase == null) {
      translatePurchase = AppSettings.getInstance().getTranslateOption();
    }

    // Pack 1 and instant option 1 share one listener and the is30Days check; only when that check
    // fails does the title decide between buyTranslatePack1 and buyTranslate1Month.
    if (item.getTitle().equals(activity2.getString(R.string.sku_translate_pack_1_title))
        || item.getTitle().equals(activity2.getString(R.string.sku_instant_translate_1_title))) {
      card.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // Already has this translate pack
          if (translatePurchase != null && translatePurchase.is30Days()) {

            String format = activity2.getResources().getString(R.string.cashier_90days_inactive_label_format);
            // Formatted the same way as the coin passes: whole days, then the hours and minutes
            // left over after them.
            long millis = translatePurchase.getRemainingMillis();

            String message = String.format(format,
                TimeUnit.MILLISECONDS.toDays(millis),
                TimeUnit.MILLISECONDS.toHours(millis) - TimeUnit.DAYS.toHours(
                    TimeUnit.MILLISECONDS.toDays(millis)),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(millis)));

            Toast.makeText(activity2,
                activity2.getString(R.string.translate_claimed_30days_still_active_toast, message),
                Toast.LENGTH_SHORT).show();

          } else {
            if (item.getTitle().equals(activity2.getString(R.string.sku_translate_pack_1_title))) {
              ((BillingActivity) activity2).buyTranslatePack1();
            } else {
              ((BillingActivity) activity2).buyTranslate1Month();
            }
          }
        }
      });
    } else if (item.getTitle().equals(activity2.getString(R.string.sku_translate_pack_2_title))
        || item.getTitle().equals(activity2.getString(R.string.sku_instant_translate_2_title))) {
      // Tier 2 is gated by is90Days instead of is30Days, so holding the 30-day option does not
      // block buying this tier, and the reverse holds for tier 1.
      card.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // Already has this translate option
          if (translatePurchase != null && translatePurchase.is90Days()) {
            String format = activity2.getResources().getString(R.string.cashier_90days_inactive_label_format);
            long millis = translatePurchase.getRemainingMillis();

            String message = String.format(format,
                TimeUnit.MILLISECONDS.toDays(millis),
                TimeUnit.MILLISECONDS.toHours(millis) - TimeUnit.DAYS.toHours(
                    TimeUnit.MILLISECONDS.toDays(millis)),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(millis)));

            Toast.makeText(activity2,
                activity2.getString(R.string.translate_claimed_90days_still_active_toast, message),
                Toast.LENGTH_SHORT).show();
          } else {
            // Pack 2 calls buyTranslatePack2; instant option 2 calls buyTranslate30Days.
            if (item.getTitle().equals(activity2.getString(R.string.sku_translate_pack_2_title))) {
              ((BillingActivity) activity2).buyTranslatePack2();
            } else {
              ((BillingActivity) activity2).buyTranslate30Days();
            }
          }
        }
      });
    } else if (item.getTitle().equals(activity2.getString(R.string.sku_translate_pack_3_title))
        || item.getTitle().equals(activity2.getString(R.string.sku_instant_translate_3_title))) {
      // Tier 3 has no active check, so a tap always goes straight to the purchase call chosen by
      // title.
      card.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (item.getTitle().equals(activity2.getString(R.string.sku_translate_pack_3_title))) {
            ((BillingActivity) activity2).buyTranslatePack3();
          } else {
            ((BillingActivity) activity2).buyTranslateLifetime();
          }
        }
      });
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Returns the item's own type, or 0 for a null or empty list. In that case getItemCount would
    // already fail or report zero, so positions are never requested.
    if (items2 != null && !items2.isEmpty()) {
      return items2.get(position).getType();
    } else {
      return 0;
    }
  }

  /**
   * Only stores the flags. They take effect for a watch-video card the next time it is bound, so
   * callers must trigger a rebind for the card to change.
   */
  public void setFlags(boolean locked, boolean showOverlays, boolean showNoVideo) {
    this.locked = locked;
    this.showOverlays = showOverlays;
    this.showNoVideo = showNoVideo;
  }

  @Override
  public android.support.v7.util.DiffUtil.Callback calculateDiff(List<CashierViewHolder> oldItems,
      List<CashierViewHolder> newItems) {
    return null;
  }

  /**
   * Looks up the purchase-card views by id once per holder, so binding reuses them without
   * searching the tree again. Fields are null if the inflated layout lacks an id.
   */
  protected static class CashierViewHolder extends RecyclerView.ViewHolder {
    public final CardView card;
    public final ImageView icon;
    public final TextView iconAdditional;
    public final ImageView ribbon;
    public final RelativeLayout itemLayout;
    public final TextView itemText;
    public final TextView price;
    public final TextView subtext;
    public final TextView noAdsLabel;

    public CashierViewHolder(View v) {
      super(v);
      card = (CardView) v.findViewById(R.id.card);
      iconAdditional = (TextView) v.findViewById(R.id.label_icon_additional);
      icon = (ImageView) v.findViewById(R.id.label_icon);
      itemLayout = (RelativeLayout) v.findViewById(R.id.item_card_layout);
      itemText = (TextView) v.findViewById(R.id.item_text);
      subtext = (TextView) v.findViewById(R.id.subtext);
      ribbon = (ImageView) v.findViewById(R.id.ribbon_cashier);
      price = (TextView) v.findViewById(R.id.price);
      noAdsLabel = (TextView) v.findViewById(R.id.no_ads_label);
    }
  }

  /**
   * Holds the watch-video card's views, including the three indicators that onBindViewHolder
   * resets and then shows according to the flags.
   */
  protected static class WatchVideoViewHolder extends RecyclerView.ViewHolder {
    public final CardView card;
    public final RelativeLayout itemLayout;
    public final TextView itemText;
    public final TextView subtext;
    public final View overlay;
    public final ProgressBar progressBar;
    public final TextView noVideoLabel;

    public WatchVideoViewHolder(View v) {
      super(v);
      card = (CardView) v.findViewById(R.id.card);
      itemLayout = (RelativeLayout) v.findViewById(R.id.item_card_layout);
      itemText = (TextView) v.findViewById(R.id.item_text);
      subtext = (TextView) v.findViewById(R.id.subtext);
      overlay = v.findViewById(R.id.overlay);
      progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
      noVideoLabel = (TextView) v.findViewById(R.id.no_video_available);
    }
  }
}
