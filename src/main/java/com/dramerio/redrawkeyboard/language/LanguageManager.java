/*
 * Keeps the app-wide language list and the current language in a singleton, which init must create
 * before getInstance is called. setObserver starts an asynchronous fetch of the remote list. Its
 * callback merges the answer with the installed languages from AppSettings, saves the result and
 * shows it in the observed fragment, or loads the saved list when the request fails. Selection
 * changes go to AppSettings. Registered LanguageListeners hear when the current language or the
 * installed-languages preference changes.
 */
package com.dramerio.redrawkeyboard.language;

import android.content.Context;

import com.redraw.keyboard.theme.lovekeyboard20182.R;
import com.dramerio.redrawkeyboard.AppSettings;
import com.dramerio.redrawkeyboard.app.main.languages.LanguagesFragment;
import com.dramerio.redrawkeyboard.net.LanguageGoogleResponse;
import com.dramerio.redrawkeyboard.net.NetService;

import io.a.a.a.a.a_2;
import io.a.a.a.a.c;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LanguageManager implements AppSettings.SettingsListener
{
    public static final String TAG = "com.dramerio.redrawkeyboard.g.b";
    private static LanguageManager instance = null;
    private ArrayList<LanguageItem> languages;
    private LanguageItem currentLanguage;
    private final c<LanguageManager.LanguageListener> listeners = new a_2<>();
    private final Context context;
    /**
     * Held weakly, so a closed fragment can still be collected while a request is in flight.
     */
    private WeakReference<LanguagesFragment> listener;

    private LanguageManager(Context context)
    {
        // Keeping the application context means no activity is held by this singleton. Registering
        // here makes onPreferenceChanged receive settings changes from construction on.
        this.context = context.getApplicationContext();
        AppSettings.getInstance().addListener(this);
    }

    public static void init(Context context)
    {
        // A second init throws IllegalStateException, and so does getInstance before init.
        if(instance != null) {
            throw new IllegalStateException();
        } else {
            instance = new LanguageManager(context);
        }
    }

    public static LanguageManager getInstance()
    {
        if(instance == null) {
            throw new IllegalStateException();
        } else {
            return instance;
        }
    }

    public void addListener(LanguageManager.LanguageListener listener)
    {
        this.listeners.a(listener);
    }

    public void removeListener(LanguageManager.LanguageListener listener)
    {
        this.listeners.b(listener);
    }

    public void setObserver(LanguagesFragment tabLanguagesFragment) {
        this.listener = new WeakReference<>(tabLanguagesFragment);
        if(languages == null) {
            languages = new ArrayList();
        }
        this.fetchLanguages();
    }

    @Override
    public void onPreferenceChanged(int key) {
        if(key == R.string.pref_key_languages_installed) {
            Iterator<LanguageManager.LanguageListener> iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                LanguageManager.LanguageListener listener = iterator.next();
                listener.onInstalledLanguagesChanged();
            }
        }

    }

    private void fetchLanguages() {
        // enqueue returns at once, and the result reaches updateLanguages through
        // LanguageListCallback.
        Call<List<LanguageGoogleResponse>> request = NetService.getApi(NetService.ApiType.DIRECT, this.context).getGoogleLanguages();
        LanguageListCallback callback = new LanguageListCallback();
        request.enqueue(callback);
    }

    public void updateLanguages(List<LanguageGoogleResponse> languagesResponse) {
        // A null argument means the request did not succeed. In that case the list is replaced by
        // AppSettings.getLanguagesList() instead of being rebuilt.
        if(languagesResponse != null) {
            if(this.languages != null) {
                this.languages.clear();
            } else {
                this.languages = new ArrayList();
            }

            List savedLanguages = AppSettings.getInstance().getInstalledLanguages();
            if(savedLanguages != null) this.languages.addAll(savedLanguages);

            // Remote languages that are not saved yet are appended after the saved ones, sorted
            ArrayList newLanguages = new ArrayList();
            for(LanguageGoogleResponse response : languagesResponse) {
                LanguageItem item = new LanguageItem(response);
                // contains calls the new item's equals, so duplicates are found by locale: with
                // en_US saved and a response of en_US and fr_FR, only fr_FR is added. A remote
                // entry with an empty description throws in the LanguageItem constructor and ends
                // this update before anything is saved.
                if(!this.languages.contains(item)) {
                    newLanguages.add(item);
                }
            }

            // English is added even when the server does not list it, unless an en_US item is
            // already present.
            LanguageItem englishItem = new LanguageItem("English (QWERTY)", "English", "en_US", false, false);
            if(!this.languages.contains(englishItem)) {
                newLanguages.add(englishItem);
            }

            // Every new item is unselected, so the sort orders them by description alone, and they
            // follow the saved items.
            Collections.sort(newLanguages);
            this.languages.addAll(newLanguages);
            AppSettings.getInstance().saveLanguagesList(this.languages);
        } else {
            this.languages = AppSettings.getInstance().getLanguagesList();
        }
        LanguagesFragment fragment = this.listener != null ? this.listener.get() : null;
        if(fragment != null && fragment.isAdded()) {
            fragment.showLanguages(this.languages);
        }

    }

    public List<LanguageItem> getSavedLanguages() {
        return AppSettings.getInstance().getInstalledLanguages();
    }

    public void setLanguageSelected(LanguageItem language, boolean selected) {
        for(int i = 0; i < this.languages.size(); ++i) {
            // Matches by locale and skips items whose locale is null. For each matching entry, the
            // passed object, not the list entry, is added to or removed from AppSettings.
            if(language.getLocale() != null && this.languages.get(i).getLocale() != null && language.getLocale().equals(this.languages.get(i).getLocale())) {
                this.languages.get(i).setSelected(selected);
                if(selected) {
                    AppSettings.getInstance().addInstalledLanguage(language);
                } else {
                    AppSettings.getInstance().removeInstalledLanguage(language);
                }
            }
        }

    }

    public List<LanguageItem> getLanguages() {
        // Falls back from the in-memory list to the saved list and then to an empty list, so
        // callers never get null.
        if(this.languages == null) {
            this.languages = AppSettings.getInstance().getLanguagesList();
        }

        if(this.languages == null) {
            this.languages = new ArrayList();
        }

        return this.languages;
    }

    public LanguageItem getCurrentLanguage() {
        List savedLanguages = this.getSavedLanguages();
        this.currentLanguage = AppSettings.getInstance().getSelectedLanguage();
        // contains compares by locale through LanguageItem.equals. A stored selection that is no
        // longer installed, or no selection at all, falls back to the first installed language, so
        // at least one must exist.
        if(!savedLanguages.contains(this.currentLanguage)) {
            this.currentLanguage = this.getSavedLanguages().get(0);
        }

        if(this.currentLanguage == null) {
            this.currentLanguage = this.getSavedLanguages().get(0);
        }

        return this.currentLanguage;
    }

    public void setCurrentLanguage(LanguageItem currentLanguage) {
        this.currentLanguage = currentLanguage;
        AppSettings.getInstance().setSelectedLanguage(this.currentLanguage);
        Iterator<LanguageManager.LanguageListener> iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            LanguageManager.LanguageListener listener = iterator.next();
            listener.onLanguagesChanged();
        }

    }

    public class LanguageListCallback implements Callback<List<LanguageGoogleResponse>> {
        @Override
        public void onResponse(Call<List<LanguageGoogleResponse>> call, Response<List<LanguageGoogleResponse>> response) {
            if(response.isSuccessful()) {
                List<LanguageGoogleResponse> languages = response.body();
                // A successful response with a null body changes nothing. An error status or a
                // failure loads the saved list through updateLanguages(null).
                if(languages != null) {
                    LanguageManager.this.updateLanguages(languages);
                }
            } else {
                LanguageManager.this.updateLanguages((List)null);
            }

        }

        @Override
        public void onFailure(Call<List<LanguageGoogleResponse>> call, Throwable t) {
            LanguageManager.this.updateLanguages((List)null);
        }
    }

    public interface LanguageListener {
        void onLanguagesChanged();

        void onInstalledLanguagesChanged();
    }
}
