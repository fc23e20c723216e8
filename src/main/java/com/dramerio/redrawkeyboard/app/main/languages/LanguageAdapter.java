/*
 * Shows the keyboard languages as one list with up to two header rows: an active header above the
 * selected languages and an available header above the rest. The list is sorted, and each adapter
 * position is then mapped to a header or to a language index by checking the selected flags at the
 * ends of the list and between neighbours. getItemViewType, getItemCount, onBindViewHolder and
 * getLanguageIndex all derive the same layout from the list's current order. Tapping a row flips
 * its checkbox, which updates LanguageManager, re-sorts the shared list and animates the row from
 * its old position to its new one.
 */
package com.dramerio.redrawkeyboard.app.main.languages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.language.LanguageItem;
import com.dramerio.redrawkeyboard.language.LanguageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles showing available keyboard languages
 */
public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<LanguageItem> languages;

    /**
     * Keeps the last toast so that repeated taps do not stack messages.
     */
    private Toast toast;


    public LanguageAdapter(Activity activity, List<LanguageItem> lang) {
        this.activity = activity;
        languages = lang;
        // Sorts the caller's list in place, because the adapter keeps that same list object; the
        // header and separator positions are computed from this order.
        Collections.sort(languages);
    }

    private void showToast(Context ctx, int resId) {
        // A new toast is made only when none exists or the previous one is no longer on screen, so
        // rapid taps show one message at a time.
        if (toast == null || toast.getView() == null || !toast.getView().isShown()) {
            String selectedStr = ctx.getString(resId);
            toast = Toast.makeText(ctx, selectedStr, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // getSeparatorPosition returns -1 unless both headers exist, so with a single header only
        // position 0 uses the header layout.
        if (position == 0 || position == getSeparatorPosition()) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language_header, parent, false));
        } else {
            return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;
            String header = getActiveHeader();
            // Row 0 shows the active title if the first language is selected and the available
            // title otherwise; the separator row always shows the available title.
            if ((position == 0 && header == null) || position == getSeparatorPosition()) {
                header = getAvailableHeader();
            }
            headerHolder.titleText.setText(header);
            return;
        }
        if (!(viewHolder instanceof LanguageViewHolder)) {
            return;
        }
        final LanguageViewHolder holder = (LanguageViewHolder) viewHolder;
        // Skips the header rows. With [A selected, B selected, C not], position 4 gives 4 - 1 - 1
        // = 2, which is C.
        int index = getLanguageIndex(position);
        final LanguageItem language = languages.get(index);
        holder.nameText.setText(language.getDescription());
        if (language.isSelected()) {
            holder.nameText.setTypeface(null, Typeface.BOLD);
        } else {
            holder.nameText.setTypeface(null, Typeface.NORMAL);
        }

        if (language.isDownloadable()) {
            holder.dictionaryText.setText(activity.getResources().getString(R.string.language_dictionary_available));
        } else {
            holder.dictionaryText.setText(activity.getResources().getString(R.string.language_dictionary_unavailable));
        }

        holder.selectedBox.setChecked(language.isSelected());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callOnClick exists only from API 15, so on older devices tapping the row body
                // does nothing. The box is flipped first so that its listener sees the new state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    holder.selectedBox.setChecked(!holder.selectedBox.isChecked());
                    holder.selectedBox.callOnClick();
                }
            }
        });
        holder.selectedBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.selectedBox.isChecked()) {
                    // Checking another language is refused when three are already saved; the box
                    // is unchecked again and the item is left unchanged.
                    if (LanguageManager.getInstance().getSavedLanguages().size() == 3) {
                        showToast(activity, R.string.toast_language_selected_too_many);
                        holder.selectedBox.setChecked(false);
                    } else {
                        language.toggleSelected();
                        LanguageManager.getInstance().setLanguageSelected(language, language.isSelected());
                        Collections.sort(getLanguages());
                        // Adds one for the active header at position 0 to turn the sorted index
                        // into an adapter position, then animates removal from the old position
                        // and insertion at the new one.
                        int newIndex = getLanguages().indexOf(language);
                        newIndex = newIndex + 1;
                        notifyItemRemoved(viewHolder.getAdapterPosition());
                        notifyItemInserted(newIndex);
                    }
                } else {
                    // Unchecking the only saved language is refused, so at least one stays
                    // selected; the box is checked again.
                    if (LanguageManager.getInstance().getSavedLanguages().size() == 1) {
                        holder.selectedBox.setChecked(true);
                        showToast(activity, R.string.toast_language_selected_none);
                    } else {
                        language.toggleSelected();
                        LanguageManager.getInstance().setLanguageSelected(language, language.isSelected());
                        Collections.sort(getLanguages());
                        int newIndex = getLanguages().indexOf(language);
                        // Adds two, for the active header and the separator header that come
                        // before an unselected language.
                        newIndex = newIndex + 2;
                        notifyItemRemoved(viewHolder.getAdapterPosition());
                        notifyItemInserted(newIndex);
                    }
                }

            }
        });
    }

    public List<LanguageItem> getLanguages() {
        return languages;
    }

    @Override
    public int getItemCount() {
        if (languages != null) {
            int count = languages.size();
            // Adds one row for each header present. Two selected languages and one unselected give
            // 3 + 2 = 5 rows.
            if (getActiveHeader() != null) {
                count += 1;
            }
            if (getAvailableHeader() != null) {
                count += 1;
            }
            return count;
        }
        return 0;
    }

    private String getActiveHeader() {
        if (languages == null || languages.size() == 0) {
            return null;
        }
        // The active header exists only if the first sorted language is selected; null means no
        // such header row.
        if (!languages.get(0).isSelected()) {
            return null;
        }
        return activity.getResources().getString(R.string.language_active);
    }

    private String getAvailableHeader() {
        if (languages == null || languages.size() == 0) {
            return null;
        }
        // The available header exists only if the last language is unselected.
        if (languages.get(languages.size() - 1).isSelected()) {
            return null;
        }
        return activity.getResources().getString(R.string.language_available);
    }

    private int getSeparatorPosition() {
        if (getActiveHeader() != null && getAvailableHeader() != null) {
            // Finds the first selected item followed by an unselected one. Item i sits at adapter
            // position i + 1, so the header between the two is at i + 2; [A sel, B sel, C not]
            // gives i = 1 and separator 3.
            for (int i = 0; i < languages.size() - 1; i++) {
                if (languages.get(i).isSelected() && !languages.get(i + 1).isSelected()) {
                    return i + 2;
                }
            }
        }
        return -1;
    }

    private int getLanguageIndex(int position) {
        int index = position;
        if (getAvailableHeader() != null) {
            index -= 1;
        }
        // With only an active header the separator is -1, so every position drops one. With both
        // headers, positions at or after the separator drop a second one.
        if (getActiveHeader() != null && position >= getSeparatorPosition()) {
            index -= 1;
        }
        // Position 0 with one header gives -1, which is clamped to 0.
        return index < 0 ? 0 : index;
    }

    public void setLanguages(List<LanguageItem> languageData) {
        if (languageData == null) {
            languages = new ArrayList<>();

        } else {
            // Copies the given list, so later changes to the caller's list do not reach the
            // adapter. A null list becomes an empty one, and a full refresh follows.
            languages = new ArrayList<>(languageData);
        }
        notifyDataSetChanged();
    }
}
