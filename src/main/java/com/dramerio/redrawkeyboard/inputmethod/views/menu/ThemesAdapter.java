/*
 * Feeds the theme grid. Row 0 is an open-store button, row 1 an open-creator button, and every
 * later row shows the theme at index row minus 2 of the list given to setThemes. Taps on the two
 * buttons and on local themes go to the ThemeActionListeners held by the owning
 * MenuThemesPageView. A tap on a ThemeDetails entry whose package is not installed logs an event
 * and opens a details page for that package. Thumbnails load through Picasso, and a check marker
 * tinted from the keyboard palette marks the selected theme index. setKeyboardTheme must run
 * before any row is bound, because binding reads the palette.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.android.inputmethod.latin.common.StringUtils;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeDetails;
import com.dramerio.redrawkeyboard.util.AppUtils;
import com.dramerio.redrawkeyboard.util.CompatUtils;

import java.util.List;

public class ThemesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private Context context;

    private final MenuThemesPageView menuView;

    /**
     * The list is held as passed. MenuThemesPageView appends store items to it and then passes it
     * in again.
     */
    private List<ThemeDescription> themes;
    private KeyboardThemeResources themeResources;

    /**
     * A theme index, not an adapter row; -1 matches no theme.
     */
    private int selectedPosition = -1;

    public ThemesAdapter(MenuThemesPageView menuView, Context context)
    {
        this.menuView = menuView;

        this.context = context;
    }

    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme)
    {
        this.themeResources = keyboardTheme;
        // Each setter rebinds every row, since colors, items or the marker can change anywhere in
        // the grid.
        notifyDataSetChanged();
    }

    public void setThemes(List<ThemeDescription> themes)
    {
        this.themes = themes;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position)
    {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public List<ThemeDescription> getThemes()
    {
        return this.themes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ItemType.OPEN_STORE_BUTTON)
        {
            final View view = inflater.inflate(R.layout.kbd_menu_open_store_thumbnail, parent, false);
            return new ButtonViewHolder(view);
        }
        else if (viewType == ItemType.OPEN_CREATOR_BUTTON)
        {
            final View view = inflater.inflate(R.layout.kbd_menu_open_creator_thumbnail, parent, false);
            return new ButtonViewHolder(view);
        }
        else
        {
            final View view = inflater.inflate(R.layout.kbd_menu_theme_thumbnail, parent, false);
            return new ThemeViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        switch (getItemViewType(position))
        {
            case ItemType.OPEN_CREATOR_BUTTON:
                bindCreatorButton((ButtonViewHolder) holder);
                break;
            case ItemType.OPEN_STORE_BUTTON:
                bindStoreButton((ButtonViewHolder) holder);
                break;
            default:
                // Theme rows use the holder's adapter position, which the click listener captures
                // for analytics and listener callbacks.
                bindThemeHolder((ThemeViewHolder) holder, holder.getAdapterPosition());
                break;
        }
    }

    @Override
    public int getItemCount()
    {
        // The two button rows are always present; with a null list they are the only rows.
        return (themes != null ? themes.size() : 0) + 2;
    }

    private void bindCreatorButton(ButtonViewHolder holder)
    {
        bindButton(holder, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                for (MenuThemesPageView.ThemeActionListener l : menuView.themeListeners)
                {
                    l.onCreatorClicked();
                }
            }
        });
    }

    private void bindStoreButton(ButtonViewHolder holder)
    {
        bindButton(holder, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                for (MenuThemesPageView.ThemeActionListener l : menuView.themeListeners)
                {
                    l.onStoreClicked();
                }
            }
        });
    }

    /**
     * Reads themeResources, so a palette must have been set before binding.
     */
    private void bindButton(ButtonViewHolder holder, View.OnClickListener listener)
    {
        holder.button.setTextColor(themeResources.colorPalette.buttonTextColor);
        CompatUtils.setBackground(holder.button, tintDrawable(holder.button.getContext(), R.drawable.button_daily_reward, themeResources.colorPalette.accentColor));

        holder.button.setOnClickListener(listener);
    }

    private void bindThemeHolder(ThemeViewHolder holder, final int position)
    {
        // Row 2 holds the first theme.
        final ThemeDescription theme = themes.get(position - 2);
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // ThemeDetails entries are store items. If the package is already installed, the
                // tap does nothing more.
                if (theme instanceof ThemeDetails)
                {
                    final ThemeDetails details = (ThemeDetails) theme;

                    if (StringUtils.a((CharSequence) details.folder)) return;

                    if (!AppUtils.isAppInstalled(context, details.folder))
                    {
                        // Logging sits in its own try so that an analytics failure cannot stop the
                        // page from opening.
                        try
                        {
                            Bundle bundle = new Bundle();
                            // themeId carries the rank field and pos the adapter row, both as
                            // strings.
                            bundle.putString("themeId", "" + details.rank);
                            bundle.putString("pos", "" + position);
                            bundle.putString("From", menuView.getAmazonSourceName());
                            Analytics.getInstance().logEventWithParams("DownloadPromotedTheme", bundle);
                        }
                        catch (Exception ignored)
                        {

                        }

                        final Uri detailsUri = getThemeUri(details);
                        try
                        {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, detailsUri);
                            // NEW_TASK is needed because the context may not be an Activity, and
                            // starting an activity from such a context requires this flag.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // If no app handles the first URI, the store's web page for the
                            // package is opened instead.
                            final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + details.folder));
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(marketIntent);
                        }
                    }
                }
                else
                {
                    for (MenuThemesPageView.ThemeActionListener l : menuView.themeListeners)
                    {
                        // Listeners receive the theme index, not the adapter row.
                        l.onThemeClicked(theme, position - 2);
                    }
                }
            }
        });

        // The thumbnail is cleared when the theme or its URI is null.
        if (theme != null && theme.getUri() != null)
        {
            Picasso.with(holder.itemView.getContext())
                    .load(theme.getUri())
                    .into(holder.thumbnail);
        }
        else
        {
            // Cancelling stops a pending load for the holder's previous item from filling the
            // recycled view later.
            Picasso.with(holder.itemView.getContext()).cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }

        // The badge checks isAppEnabled, while the click path checks isAppInstalled.
        final boolean showPlayStore = theme instanceof ThemeDetails
                && !StringUtils.a((CharSequence) ((ThemeDetails) theme).folder)
                && !AppUtils.isAppEnabled(context, ((ThemeDetails) theme).folder);
        holder.playStoreIcon.setVisibility(showPlayStore ? View.VISIBLE : View.GONE);

        // INVISIBLE keeps the marker's space so thumbnails stay aligned.
        holder.selectedMarker.setVisibility(position - 2 == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        holder.selectedMarker.setImageDrawable(tintDrawable(holder.selectedMarker.getContext(), R.drawable.ic_check_circle_white_48dp, themeResources.colorPalette.accentColor));
    }

    public Uri getThemeUri(ThemeDetails details)
    {
        // A non-empty previewUrl wins; otherwise a market details URI is built from the folder
        // field.
        return !TextUtils.isEmpty(details.previewUrl) ? Uri.parse(details.previewUrl) : Uri.parse("market://details?id=" + details.folder);
    }

    private Drawable tintDrawable(Context context, int drawableRes, int color)
    {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        // SRC_IN replaces the drawable's colors with the given color while keeping its alpha
        // shape.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    @Override
    public int getItemViewType(int position)
    {
        // MenuThemesPageView tests for THEME by the literal value 2, so these values and row
        // positions must stay in step.
        switch (position)
        {
            case 0:
                return ItemType.OPEN_STORE_BUTTON;
            case 1:
                return ItemType.OPEN_CREATOR_BUTTON;
            default:
                return ItemType.THEME;
        }
    }

    private interface ItemType
    {
        int OPEN_STORE_BUTTON = 0;
        int OPEN_CREATOR_BUTTON = 1;
        int THEME = 2;
    }

    /**
     * Both button layouts must contain a Button with the id button.
     */
    private static class ButtonViewHolder extends RecyclerView.ViewHolder
    {
        public final Button button;

        public ButtonViewHolder(View itemView)
        {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.button);
        }
    }

    /**
     * Holds the thumbnail, the selection check marker and the badge shown for store themes whose
     * package is not enabled.
     */
    private static class ThemeViewHolder extends RecyclerView.ViewHolder
    {
        public final ImageView thumbnail;
        public final ImageView selectedMarker;
        public final ImageView playStoreIcon;

        public ThemeViewHolder(View itemView)
        {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            this.selectedMarker = (ImageView) itemView.findViewById(R.id.selected_marker);
            this.playStoreIcon = (ImageView) itemView.findViewById(R.id.play_store_img);
        }
    }
}
