/*
 * Shows Drive files as cards in a RecyclerView, followed by one extra account row. setFiles stores
 * the list and clears the selection. getItemCount adds the extra row only for a non-empty list,
 * and getItemViewType gives type 1 to the position equal to the list size. onCreateViewHolder and
 * onBindViewHolder then build and wire that row to the GoogleApiHelper sign-out and account-switch
 * calls. Tapping a file card moves the selection so that card shows an overlay, whose buttons
 * either open the file in another activity or pass its alternate link to the AppendLinkListener.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.api.services.drive.model.File;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.squareup.picasso.Picasso;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;

import java.util.List;

public class DriveFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<File> files;
    /**
     * Adapter positions of the card whose overlay is shown and of the card selected before it;
     * setFiles resets both to -1, which matches no position.
     */
    private int selectedPosition, previousPosition;
    /**
     * Optional; taps on a send button do nothing while it is null.
     */
    private AppendLinkListener listener;

    public void setListener(AppendLinkListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the child views of one file card once, so binding can reuse them without searching
     * the layout again.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImage;
        public LinearLayout overlay;
        public ImageButton sendButton;
        public ImageButton openButton;
        public View detailLayout;
        public TextView fileName;
        public CardView card;

        public FileViewHolder(View view) {
            super(view);
            previewImage = (ImageView) view.findViewById(R.id.file_preview);
            overlay = (LinearLayout) view.findViewById(R.id.item_overlay);
            openButton = (ImageButton) view.findViewById(R.id.open_item_button);
            sendButton = (ImageButton) view.findViewById(R.id.send_item_button);
            detailLayout = view.findViewById(R.id.layout_detail);
            fileName = (TextView) view.findViewById(R.id.file_name);
            card = (CardView) view.findViewById(R.id.card);
        }
    }

    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        public Button signOutButton;
        public Button switchAccountButton;

        public AccountViewHolder(View view) {
            super(view);
            signOutButton = (Button) view.findViewById(R.id.sign_out_google);
            switchAccountButton = (Button) view.findViewById(R.id.switch_account_google);
        }
    }


    /**
     * A full refresh is needed because the list swap can change both the cards and whether the
     * extra account row exists.
     */
    public void setFiles(List<File> files) {
        this.files = files;
        selectedPosition = -1;
        previousPosition = -1;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.kbd_google_signout_layout, parent, false);
            return new AccountViewHolder(v);
        } else {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.google_item_layout, parent, false);
            return new FileViewHolder(v);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Type 0 is a file card; the only other type getItemViewType returns is 1, for the account
        // row.
        if (getItemViewType(position) == 0) {
            final FileViewHolder vh = (FileViewHolder) holder;
            final File file = files.get(position);
            String fileUrl = file.getThumbnailLink();
            // Cancelling the pending load and clearing the image keeps a recycled holder from
            // showing the previous file's thumbnail or receiving its late result.
            Picasso.with(holder.itemView.getContext()).cancelRequest(vh.previewImage);
            vh.previewImage.setImageDrawable(null);
            if (fileUrl != null) {
                // Only links ending in s220 get a preview: the last three characters are cut and
                // 820 appended, so a link ending s220 ends s820, and the stored access token is
                // added as a query parameter. Any other link leaves the preview empty.
                if (fileUrl.endsWith("s220")) {
                    fileUrl = fileUrl.substring(0, fileUrl.length() - 3);
                    fileUrl += "820";
                    fileUrl += "&access_token=" + AppSettings.getInstance().getGoogleAccessToken();

                    Picasso.with(holder.itemView.getContext()).load(Uri.parse(fileUrl)).into(vh.previewImage);
                }
            }

            if (selectedPosition == position) {
                vh.overlay.setVisibility(View.VISIBLE);
            } else {
                vh.overlay.setVisibility(View.GONE);
            }

            // This runs after the selection check, so tapping the selected card again (previous
            // and selected both equal that position) hides its overlay instead of keeping it
            // shown.
            if(previousPosition == position) {
                vh.overlay.setVisibility(View.GONE);
            }

            vh.fileName.setText(file.getTitle());

            vh.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The old selection is saved before it is replaced, so both rows can be
                    // rebound: one loses its overlay and the other gains it.
                    previousPosition = selectedPosition;
                    selectedPosition = position;

                    notifyItemChanged(previousPosition);
                    notifyItemChanged(selectedPosition);
                }
            });

            vh.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFile(holder.itemView.getContext(), file);
                }
            });

            vh.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        listener.onAppendLink(file.getAlternateLink());
                    }
                }
            });
        } else {
            final AccountViewHolder accountViewHolder = (AccountViewHolder) holder;

            accountViewHolder.switchAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoogleApiHelper.getInstance().switchGoogleAccount();
                }
            });

            accountViewHolder.signOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoogleApiHelper.getInstance().signOutGoogleApi();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives no rows at all, so the account row appears only alongside
        // files; for example, 3 files give 4 rows, with positions 0 to 2 as cards and 3 as the
        // account row.
        if (files == null) return 0;
        if (files.size() == 0) return 0;
        return files.size() + 1; // aditional cell for sign out
    }

    @Override
    public int getItemViewType(int position) {
        if (position == files.size()) {
            return 1;
        }
        return 0;
    }

    /**
     * Chooses the link in order: the default open-with link, then the alternate link, then an
     * address built from the file id. NEW_TASK lets the view activity start from a non-activity
     * context, and CLEAR_TOP is added with it.
     */
    void openFile(Context context, File driveFile) {
        String fileUrl = "https://docs.google.com/file/d/" + driveFile.getId();
        if (driveFile.getDefaultOpenWithLink() != null) {
            fileUrl = driveFile.getDefaultOpenWithLink();
        } else if (driveFile.getAlternateLink() != null) {
            fileUrl = driveFile.getAlternateLink();
        }

        Uri webpage = Uri.parse(fileUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(webpage);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A failure to start, such as no app handling the address, is only printed.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
