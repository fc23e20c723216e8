/*
 * A page that lists installed stickers and follows StickerManager's changes. The adapter starts
 * from the manager's current installed list, and later lists arrive through
 * onInstalledStickersChanged, which also shows or hides the empty-list message. The fragment
 * registers with StickerManager in newInstance and onCreate, and unregisters in onDestroy.
 */
package com.dramerio.redrawkeyboard.app.main.store.stickers.local;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.api.components.BillingActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.BaseStoreFragment;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreDelegate;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;

import java.util.List;

public class LocalStickersFragment extends BaseStoreFragment implements StickerManager.StickerListener {

    private TextView emptyMessageView;

    public LocalStickersFragment() {
    }

    public static LocalStickersFragment newInstance(StoreDelegate delegate) {

        LocalStickersFragment fragment = new LocalStickersFragment();
        // The fragment is registered as a listener right after construction, before it is attached
        // or has arguments.
        StickerManager.getInstance().addListener(fragment);
        fragment.setArguments(createArguments(delegate));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is not null-checked, so the fragment must be built through newInstance or
        // onCreate throws NullPointerException.
        storeDelegate = (StoreDelegate) getArguments().getSerializable("implementation");
        StickerManager.getInstance().addListener(this);
        StickerManager.getInstance().registerListener(this);
    }

    @Override
    public void onDestroy() {
        try {
            // An IllegalStateException from unregistering is printed and swallowed so that
            // super.onDestroy still runs.
            StickerManager.getInstance().unregisterListener(this);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The layout from getLayout must contain no_stickers_msg as a TextView.
        emptyMessageView = (TextView) v.findViewById(R.id.no_stickers_msg);
        // This only ever shows the message; onInstalledStickersChanged hides it once stickers exist.
        if (StickerManager.getInstance().getInstalledCount() == 0) {
            emptyMessageView.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Starts from the manager's current list. Later changes arrive through onInstalledStickersChanged.
        return new InstalledStickerAdapter((BillingActivity) getActivity(),
                StickerManager.getInstance().getInstalledStickers());
    }


    @Override
    protected String getTitle() {
        // The title is the fixed type string "local".
        return getType();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_content_theme_local;
    }

    @Override
    public String getType() {
        return "local";
    }

    @Override
    public void onInstalledStickersChanged(List<InstalledStickerDescription> installedStickers) {
        final RecyclerView.Adapter adapter = getRecyclerAdapter();
        if (adapter instanceof InstalledStickerAdapter) {
            ((InstalledStickerAdapter) adapter).setItems(installedStickers);
        }
        // Visibility follows the manager's installed count, not the size of the list passed in.
        if (StickerManager.getInstance().getInstalledCount() == 0) {
            // The view is null before onCreateView, so an early change only updates the adapter.
            if (emptyMessageView != null)
                emptyMessageView.setVisibility(View.VISIBLE);
        } else if (emptyMessageView != null) {
            emptyMessageView.setVisibility(View.INVISIBLE);
        }
    }
}
