/*
 * Fragment showing installed themes through a LocalThemeAdapter. It registers itself with
 * ThemeManager as a theme listener and a marker in onCreate and removes both in onDestroy. While
 * registered, each onThemesUpdated call passes the new list to the adapter's setItems.
 */
package com.dramerio.redrawkeyboard.app.main.store.themes.local;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.api.components.BillingActivity;
import com.dramerio.redrawkeyboard.app.main.store.main.BaseStoreFragment;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreDelegate;
import com.dramerio.redrawkeyboard.themes.ThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;

import java.util.List;

public class LocalThemeFragment extends BaseStoreFragment implements ThemeManager.ThemeMarker, ThemeManager.ThemeListener
{
    // Static constructor for this fragment
    public static LocalThemeFragment newInstance(StoreDelegate implementation)
    {
        // onCreate reads the delegate back from the "implementation" argument, so fragments need
        // to be built here or with that same key.
        LocalThemeFragment fragment = new LocalThemeFragment();
        fragment.setArguments(createArguments(implementation));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Needs the arguments set by newInstance; without them getArguments is null and this
        // throws.
        storeDelegate = (StoreDelegate) getArguments().getSerializable("implementation");

        // Add listener
        ThemeManager.getInstance().addThemeListener((ThemeManager.ThemeListener) this);
        ThemeManager.getInstance().addMarker((ThemeManager.ThemeMarker) this);

    }

    @Override
    public void onDestroy()
    {
        // Remove listener
        try
        {
            // Failures while unregistering are printed, so super.onDestroy still runs.
            ThemeManager.getInstance().removeThemeListener(this);
            ThemeManager.getInstance().removeMarker(this);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected RecyclerView.Adapter createAdapter()
    {
        // The host activity must be a BillingActivity; the first list comes from ThemeManager's
        // installed themes.
        return new LocalThemeAdapter(
                (BillingActivity) getActivity(),
                ThemeManager.getInstance().getInstalledThemes());
    }

    /******************************************************************************/
    /*********************************** Callbacks ********************************/
    /******************************************************************************/

    @Override
    public void onThemesUpdated(List<ThemeDescription> items)
    {
        if (mRecyclerView == null) // Might run before creation
            return;

        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();

        // The list is pushed only when the recycler holds a LocalThemeAdapter; with no adapter or
        // another kind the update is dropped.
        if (adapter instanceof LocalThemeAdapter)
        {
            LocalThemeAdapter themeAdapter = (LocalThemeAdapter) mRecyclerView.getAdapter();
            themeAdapter.setItems(items);
        }
    }

    /******************************************************************************/
    /******************************** Abstract Methods ****************************/
    /******************************************************************************/

    @Override
    protected String getTitle()
    {
        // Fixed title for this page of the store.
        return "local";
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_content_theme_local;
    }

}
