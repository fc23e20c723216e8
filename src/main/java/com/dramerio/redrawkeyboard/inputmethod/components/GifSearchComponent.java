/*
 * Runs GIF search from the emoji palette through the Giphy web service. When the device is online,
 * tapping the GIF button switches to the shifted keyboard and hands the service an input
 * connection built for a search field in the suggestion strip. The search button and the preset
 * tag chips then issue a Retrofit call, whose callback toggles the progress wheel, shows toasts or
 * fills the results view. Picking a result commits its URL through the system input connection.
 * onCreate must run before any search because it builds the service. A keyboard-change listener is
 * registered in onStartInput and removed in onFinishInput.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;
import com.github.efung.searchgiphy.model.GiphyResponse;
import com.github.efung.searchgiphy.model.Rating;
import com.github.efung.searchgiphy.service.GiphyService;
import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.inputmethod.KeyboardViewController;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawInputView;
import com.dramerio.redrawkeyboard.util.AppUtils;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class GifSearchComponent extends InputComponent
{
    /**
     * These labels are handed to the input view as GIF suggestions; a tap on one arrives in
     * onGiphySuggestionClick and is searched as written.
     */
    private static final String[] GIPHY_TAGS = new String[]{
            "Trending",
            "Lol",
            "Thanks",
            "Omg",
            "Sad",
            "Thumbs Up",
            "Angry",
            "Sorry",
            "Wave",
            "Love",
            "Hug",
            "High Five",
            "Eye Roll",
            "Thumbs Down",
            "Good Night",
            "Memes"
    };

    private final GifButtonClickListener gifClickListener = new GifButtonClickListener();
    private final SearchFieldFocusListener gifSearchListener = new SearchFieldFocusListener();
    private final GifInputListener giphyItemListener = new GifInputListener();

    private GiphyService giphyService;
    /**
     * Describes the search field to its input connection and to setInputContext: no suggestions
     * for typed text, a search action, and this app's own package name.
     */
    private final EditorInfo searchEditorInfo;

    /**
     * The call in flight, kept so that a new search can cancel it.
     */
    private Call<GiphyResponse> searchCall;

    /**
     * The last toast shown, kept so that a new message can replace one that is still visible.
     */
    private Toast toast;
    private EditText searchField;

    public GifSearchComponent(RedrawInputMethodService service)
    {
        super(service);

        searchEditorInfo = new EditorInfo();
        searchEditorInfo.inputType = EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        searchEditorInfo.imeOptions = EditorInfo.IME_ACTION_SEARCH;
        searchEditorInfo.packageName = "com.redraw.keyboard.theme.lovekeyboard20182";
    }

    @Override
    public void onCreate()
    {
        // The Giphy host is a string resource, readable only once the service has its context.
        giphyService = createGiphyService();
    }

    @Override
    public void onInputViewCreated(RedrawInputView inputView)
    {
        if (isGifEnabled())
        {
            inputView.getEmojiView().setGifClickListener(gifClickListener);

            // The search field and the back and search buttons live in the suggestion strip, not
            // the emoji view. If the field is not found, both the GIF button listener and
            // focusSearchField do nothing.
            searchField = (EditText) getService().getKeyboard().getSuggestionStripView2().findViewById(R.id.gif_search_field);
            View backBtn = getService().getKeyboard().getSuggestionStripView2().findViewById(R.id.gif_back_button);
            View searchButton = getService().getKeyboard().getSuggestionStripView2().findViewById(R.id.gif_search_button);

            if (searchButton != null)
            {
                searchButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        searchGifs(searchField.getText().toString());
                    }
                });
            }

            if (backBtn != null)
            {
                backBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Passing null for both arguments clears the input context that
                        // focusSearchField set, then the keyboard and the strip's suggestions are
                        // restored.
                        getService().setInputContext(null, null);
                        getService().getKeyboard().onOpenSettings();
                        getService().getKeyboard().getSuggestionStripView2().showSuggestions();
                    }
                });
            }

            inputView.setGiphyItemClickListener(giphyItemListener);
            inputView.setGiphySuggestions(GIPHY_TAGS);
        }
        else
        {
            // With GIF support off, the palette's GIF button is hidden, so nothing in the UI leads
            // into this component.
            inputView.getEmojiView().getGiphyButton().setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting)
    {
        // While input is active, each keyboard change re-focuses the search field; loading is
        // reset so a spinner left from an earlier session does not show.
        getService().getKeyboard().addChangeListener(gifSearchListener);
        setSearchLoading(false);
    }

    @Override
    public void onFinishInput()
    {
        getService().getKeyboard().removeChangeListener(gifSearchListener);
        // Clearing the input context here keeps a search-field connection from outliving the
        // editor session.
        getService().setInputContext(null, null);
    }

    @Override
    public void a(int keyCode, int x, int y, boolean isKeyPress)
    {
        super.a(keyCode, x, y, isKeyPress);
    }

    @Override
    public void a(String swipeOperation)
    {
        super.a(swipeOperation);
    }

    private void searchGifs(String query)
    {
        // TextUtils.isEmpty treats null and "" alike, so a blank query starts no request and
        // leaves the loading state unchanged.
        if (TextUtils.isEmpty(query)) return;

        if (searchCall != null)
        {
            // The cancelled call's onFailure sees isCanceled and returns early, so it neither
            // hides the new request's spinner nor shows an error.
            searchCall.cancel();
        }

        // Results are restricted to the G rating.
        searchCall = giphyService.searchGifs(query, null, null, Rating.RATING_G, null);
        searchCall.enqueue(new GifSearchCallback());

        // The spinner stays up until one of this call's callbacks hides it.
        setSearchLoading(true);
    }

    private void focusSearchField()
    {
        // Nothing happens unless the strip is showing the GIF search UI, so keyboard changes
        // outside search leave input routing as it is.
        if (!getService().getKeyboard().getSuggestionStripView2().isGifSearchVisible()) return;

        if (searchField == null) return;

        searchField.requestFocus();
        // The text is cleared on each focus, so every entry into search starts with an empty
        // field.
        searchField.setText("");

        BaseInputConnection inputCon = (BaseInputConnection) searchField.onCreateInputConnection(searchEditorInfo);
        inputCon.beginBatchEdit();
        inputCon.endBatchEdit();
        // This connection and editor info stay in effect until setInputContext(null, null) runs
        // from the back button or onFinishInput.
        getService().setInputContext(inputCon, searchEditorInfo);
    }

    private GiphyService createGiphyService()
    {
        // With GIF support off, no service is built and giphyService stays null.
        if (!isGifEnabled()) return null;

        // The interceptor sits on the OkHttp client, so it applies to every request this Retrofit
        // instance sends.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new com.github.efung.searchgiphy.service.ApiKeyInterceptor("YOUR_GIPHY_API_KEY"))
                .build();

        // Moshi parses the response JSON into GiphyResponse objects.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getContext2().getString(R.string.giphy_base_url))
                .addConverterFactory(MoshiConverterFactory.create())
                .client(httpClient)
                .build();

        return retrofit.create(GiphyService.class);
    }

    private void setSearchLoading(boolean loading)
    {
        // The progress wheel and the search button swap visibility, so exactly one of them shows.
        // Both views are looked up in the strip on every call.
        View progressView = getService().getKeyboard().getSuggestionStripView2().findViewById(R.id.gif_progress_wheel);
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);

        View searchButton = getService().getKeyboard().getSuggestionStripView2().findViewById(R.id.gif_search_button);
        searchButton.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private void showToast(int resID, int length)
    {
        // A previous toast is cancelled only while its view is on screen; the null check covers
        // toasts that have no view.
        if (toast != null && toast.getView() != null && toast.getView().isShown())
        {
            toast.cancel();
        }
        toast = Toast.makeText(getContext2(), resID, length);
        toast.show();
    }

    private boolean isGifEnabled()
    {
        // The result comes from parsing a fixed string, so it does not change at runtime.
        String enabled = "true";
        return Boolean.parseBoolean(enabled);
    }

    private class GifSearchCallback implements Callback<GiphyResponse>
    {
        @Override
        public void onResponse(Call<GiphyResponse> call, Response<GiphyResponse> response)
        {
            // The spinner is hidden on any HTTP response, whether it succeeded or not.
            setSearchLoading(false);

            // A status outside 200 to 299 counts as an error even though a response arrived.
            if (!response.isSuccessful()) showSearchError();
            else
            {
                if (response.body().data.isEmpty())
                {
                    showToast(R.string.giphy_no_results, Toast.LENGTH_LONG);
                }
                else if(getService().getKeyboard().getInputView() != null)
                {
                    getService().getKeyboard().getInputView().getGiphyResultsRootView().setVisibility(View.VISIBLE);
                    getService().getKeyboard().getInputView().setGiphyResults(response.body().data);
                }
            }
        }

        @Override
        public void onFailure(Call<GiphyResponse> call, Throwable t)
        {
            // Cancellation comes from searchGifs replacing this call, and returning here leaves
            // the newer call's spinner in place.
            if (call.isCanceled()) return;
            setSearchLoading(false);
            showSearchError();
        }

        private void showSearchError()
        {
            boolean connected = AppUtils.isNetworkConnected(getContext2());
            // Failures while online show the download error; failures while offline show the
            // no-internet message.
            int message = connected ? R.string.giphy_download_error : R.string.giphy_no_internet_error;
            showToast(message, Toast.LENGTH_LONG);
        }
    }

    private class GifButtonClickListener implements EmojiPalettesView.GifClickListener
    {
        @Override
        public void onGifButtonClick()
        {
            if (searchField != null)
            {
                boolean connected = AppUtils.isNetworkConnected(getContext2());

                // Offline, the search UI is not opened and only a toast appears.
                if (connected)
                {
                    getService().getKeyboard().showShiftKeyboard();
                    focusSearchField();
                }
                else
                {
                    showToast(R.string.giphy_no_internet_error, Toast.LENGTH_LONG);
                }
            }
        }
    }

    private class SearchFieldFocusListener implements KeyboardViewController.ChangeListener
    {
        @Override
        public void onKeyboardChanged()
        {
            focusSearchField();
        }
    }

    private class GifInputListener implements RedrawInputView.GiphyListener
    {
        @Override
        public void onGiphyImageClick(String url)
        {
            // A newCursorPosition of 1 places the cursor after the committed URL text.
            getService().getSystemInputConnection().commitText(url, 1);
        }

        @Override
        public void onGiphySuggestionClick(String query)
        {
            // Chip taps take the same path as the search button, including cancelling any search
            // already running.
            searchGifs(query);
        }
    }
}
