package com.android.inputmethod.latin;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

/** The system input method manager as seen by this input method. */
public class p {
    private final InputMethodManager imm;
    private final String imeId;

    public p(Context context) {
        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.imeId = new ComponentName(context, context.getClass()).flattenToShortString();
    }

    public void setAdditionalSubtypes(InputMethodSubtype[] subtypes) {
        imm.setAdditionalInputMethodSubtypes(imeId, subtypes);
    }

    @SuppressWarnings("deprecation")
    public void setInputMethodAndSubtype(IBinder token, InputMethodSubtype subtype) {
        imm.setInputMethodAndSubtype(token, imeId, subtype);
    }

    /**
     * The current subtype: the system's when it is a keyboard subtype, else one for the language
     * chosen in the settings.
     */
    public q b() {
        InputMethodSubtype subtype = imm.getCurrentInputMethodSubtype();
        if (subtype == null || !"keyboard".equals(subtype.getMode())) {
            d.b settings = d.a_2.a().b();
            String locale = settings.j.isEmpty() ? null : settings.j.get(settings.E).getLocale();
            subtype = new InputMethodSubtype.InputMethodSubtypeBuilder()
                    .setSubtypeLocale(locale == null || locale.isEmpty() ? "en" : locale)
                    .setSubtypeMode("keyboard").build();
        }
        return new q(subtype);
    }

    /** The locale of the current subtype. */
    public Locale f() {
        return b().getLocale();
    }
}
