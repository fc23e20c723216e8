/*
 * Builds keyboards from XML layout resources and keeps each one once it is built. The builder a_2
 * collects the context, editor, size, subtype and the voice and shortcut flags, and a() makes the
 * layout set from them. a(int) maps the requested element to the one the editor's input class
 * needs, returns the cached keyboard for it, or calls load(). load() parses the XML into rows of
 * raw attribute arrays and then places the keys left to right with percentage widths and equal row
 * heights. The cache has no invalidation, so a new size, subtype or editor needs a new instance.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.text.InputType;
import android.util.SparseArray;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.keyboard.internal.ac;
import com.android.inputmethod.keyboard.internal.z;
import com.android.inputmethod.latin.d;
import com.android.inputmethod.latin.q;
import com.redraw.keyboard.theme.lovekeyboard20182.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The keyboards of one layout (alphabet with its shift states, symbols, numbers, numbers row) for
 * one editor, subtype and size, read from the keyboard XML in res/xml on first use.
 */
public class c {
    private final Context context;
    private final EditorInfo editorInfo;
    private final int width;
    private final int height;
    private final q subtype;
    private final boolean voice;
    private final boolean shortcut;
    /**
     * Set up once in the constructor with the subtype's locale, or English when there is no
     * subtype, so every load resolves "!text/" labels through the same table.
     */
    private final z texts = new z();
    private final KeyboardIconsSet iconsSet = new KeyboardIconsSet();
    /**
     * Keyed by the element after the input-class override in a(int), so every later request for
     * that element returns the same Keyboard object.
     */
    private final SparseArray<Keyboard> keyboards = new SparseArray<>();

    private c(a_2 builder) {
        context = builder.context;
        editorInfo = builder.editorInfo;
        width = builder.width;
        height = builder.height;
        subtype = builder.subtype;
        voice = builder.voice;
        shortcut = builder.shortcut;
        // This runs before any load, because load() looks labels up in texts.
        texts.a(subtype != null ? subtype.getLocale() : Locale.ENGLISH, context);
    }

    /** Thrown when a keyboard can't be read. */
    public static class c_2 extends RuntimeException {
        /**
         * The keyboard id that was being loaded when the failure happened.
         */
        public final KeyboardId a;

        public c_2(Throwable cause, KeyboardId id) {
            super(cause);
            this.a = id;
        }
    }

    public static class a_2 {
        private final Context context;
        private final EditorInfo editorInfo;
        private int width;
        private int height;
        private q subtype;
        private boolean voice;
        private boolean shortcut;

        public a_2(Context context, EditorInfo editorInfo) {
            this.context = context;
            this.editorInfo = editorInfo;
        }

        public a_2 a(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public a_2 a(q subtype) {
            this.subtype = subtype;
            return this;
        }

        /** the layouts are the same with or without suggestions */
        public a_2 a(boolean suggestionsEnabled) {
            return this;
        }

        public a_2 b(boolean shortcutEnabled) {
            this.shortcut = shortcutEnabled;
            return this;
        }

        public a_2 c(boolean voiceEnabled) {
            this.voice = voiceEnabled;
            return this;
        }

        /**
         * Width and height left unset stay 0, and then every percentage width in load() computes
         * to 0.
         */
        public c a() {
            return new c(this);
        }
    }

    /**
     * The keyboard for an element id. Number and phone fields get the number keyboard in place
     * of the alphabet and symbols.
     */
    public Keyboard a(int elementId) {
        int element = elementId;
        // The numbers row keeps its own layout whatever the field is, while every other element,
        // including symbols and the shifted alphabet, is replaced. For example, TYPE_CLASS_NUMBER
        // with a decimal flag masks to the NUMBER class and becomes ELEMENT_NUMBER.
        if (element != KeyboardId.ELEMENT_NUMBERS_ROW && editorInfo != null) {
            int inputClass = editorInfo.inputType & InputType.TYPE_MASK_CLASS;
            if (inputClass == InputType.TYPE_CLASS_PHONE) {
                element = KeyboardId.ELEMENT_PHONE;
            } else if (inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_DATETIME) {
                element = KeyboardId.ELEMENT_NUMBER;
            }
        }
        // A load that throws is not cached, so the next call for the same element tries the XML
        // again.
        Keyboard keyboard = keyboards.get(element);
        if (keyboard == null) {
            KeyboardId id = new KeyboardId(element);
            try {
                keyboard = load(id);
            } catch (Exception e) {
                // Any exception is wrapped, including a NumberFormatException from a bad code or
                // width attribute, so callers catch only c_2 and can read the failing id.
                throw new c_2(e, id);
            }
            keyboards.put(element, keyboard);
        }
        return keyboard;
    }

    private int layoutOf(int element) {
        switch (element) {
            case KeyboardId.ELEMENT_SYMBOLS:
                return R.xml.kbd_symbols;
            case KeyboardId.ELEMENT_SYMBOLS_SHIFTED:
                return R.xml.kbd_symbols_shift;
            case KeyboardId.ELEMENT_PHONE:
            case KeyboardId.ELEMENT_NUMBER:
                return R.xml.kbd_number;
            case KeyboardId.ELEMENT_NUMBERS_ROW:
                return R.xml.kbd_numbers_row;
            default:
                // Every alphabet element falls through to here. A null or unknown layout set name
                // gives qwerty, because the equals checks fail for it.
                String layout = subtype != null ? subtype.getKeyboardLayoutSetName() : "qwerty";
                return "qwertz".equals(layout) ? R.xml.kbd_qwertz
                        : "azerty".equals(layout) ? R.xml.kbd_azerty : R.xml.kbd_qwerty;
        }
    }

    /** Reads the rows of keys, then gives each row an equal share of the height. */
    private Keyboard load(KeyboardId id) throws Exception {
        final Locale locale = subtype != null ? subtype.getLocale() : Locale.ENGLISH;
        // This range test relies on the numeric order of the KeyboardId constants: every element
        // from MANUAL_SHIFTED to SHIFT_LOCK_SHIFTED inclusive counts as shifted.
        final boolean shifted = id.e >= KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED
                && id.e <= KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED;
        // The setting is read once per load, so a cached keyboard keeps the hint choice it was
        // built with.
        final boolean hints = d.a_2.a().b().hintLabels;
        final List<List<String[]>> rows = new ArrayList<>();
        final List<Integer> indents = new ArrayList<>();
        // The order here fixes the indexes used below: v[0] is label, v[1] code, v[2] text, v[3]
        // icon, v[4] hint, v[5] more, v[6] width, v[7] type and v[8] voice. v[9] holds the tag
        // name.
        final String[] names = {"label", "code", "text", "icon", "hint", "more", "width", "type", "voice"};
        float hGap = 0f;
        float vGap = 0f;
        try (XmlResourceParser parser = context.getResources().getXml(layoutOf(id.e))) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("Keyboard".equals(tag)) {
                    final TypedArray a = context.getResources().obtainAttributes(parser, R.styleable.Keyboard);
                    // Both gaps are fractions of their own dimension. For example, "2%" of width
                    // 1080 gives 21.6, which is cast to 21 when the keys are made.
                    hGap = a.getFraction(R.styleable.Keyboard_horizontalGap, width, width, 0f);
                    vGap = a.getFraction(R.styleable.Keyboard_verticalGap, height, height, 0f);
                    // The TypedArray must be recycled before the next attribute read.
                    a.recycle();
                } else if ("Row".equals(tag)) {
                    rows.add(new ArrayList<String[]>());
                    // Indent is a percentage of the width, and a Row with no indent starts at x =
                    // 0.
                    indents.add((int) percent(parser.getAttributeValue(null, "indent"), width));
                } else if ("Key".equals(tag) || "Spacer".equals(tag)) {
                    String[] values = new String[names.length + 1];
                    for (int i = 0; i < names.length; i++) {
                        values[i] = parser.getAttributeValue(null, names[i]);
                    }
                    values[names.length] = tag;
                    // A Key or Spacer attaches to the most recently opened Row.
                    rows.get(rows.size() - 1).add(values);
                }
            }
        }
        // Integer division: height 200 with 3 rows gives 66 per row, leaving 2 pixels unused at
        // the bottom.
        final int rowHeight = rows.isEmpty() ? height : height / rows.size();
        final List<Key> keys = new ArrayList<>();
        for (int r = 0; r < rows.size(); r++) {
            int x = indents.get(r);
            for (String[] v : rows.get(r)) {
                // A key with no width gets 10%, which is 108 on width 1080. A "fill" key gets
                // whatever fillWidth leaves over in its row.
                int keyWidth = "fill".equals(v[6]) ? fillWidth(rows.get(r), indents.get(r))
                        : (int) percent(v[6] != null ? v[6] : "10%", width);
                if ("Spacer".equals(v[9])) {
                    // A spacer is an empty key that only moves x on by its width.
                    keys.add(new Key(0, null, null, null, 0, Key.BACKGROUND_NORMAL, null, true, false,
                            x, r * rowHeight, keyWidth, rowHeight, (int) hGap, (int) vGap));
                    x += keyWidth;
                    continue;
                }
                // substring(6) strips the six-character "!text/" prefix and looks up the rest.
                String label = v[0] != null && v[0].startsWith("!text/") ? texts.a(v[0].substring(6)) : v[0];
                String more = v[5];
                // Only one-code-point letters are raised. "a" becomes "A" and its more-keys are
                // uppercased too, while "abc" or "1" stay as they are. The locale matters, for
                // example for dotted and dotless i.
                if (shifted && label != null && label.codePointCount(0, label.length()) == 1
                        && Character.isLetter(label.codePointAt(0))) {
                    label = label.toUpperCase(locale);
                    more = more != null ? more.toUpperCase(locale) : null;
                }
                String icon = v[3];
                int type = typeOf(v[7], id.e);
                if ("shift_key".equals(icon) && shifted) {
                    icon = "shift_key_shifted";
                }
                // An action-type key always takes the icon for the editor's action, replacing any
                // icon given in the XML.
                if (type == Key.BACKGROUND_ACTION) {
                    icon = actionIcon();
                }
                // Code priority: an explicit code, then CODE_OUTPUT_TEXT for a text key, then the
                // label's first code point (label "é" gives 233), and otherwise 0.
                int code = v[1] != null ? Integer.parseInt(v[1])
                        : v[2] != null ? Keyboard.CODE_OUTPUT_TEXT
                        : label != null ? label.codePointAt(0) : 0;
                ac[] moreKeys = null;
                if (more != null) {
                    // Specs are split on every comma, with no escaping.
                    String[] specs = more.split(",");
                    moreKeys = new ac[specs.length];
                    for (int i = 0; i < specs.length; i++) {
                        moreKeys[i] = new ac(specs[i]);
                    }
                }
                // A key with an icon gets no label. The hint is kept only when hint labels are on,
                // and the voice flag needs the XML's "true" together with both voice and shortcut
                // enabled.
                keys.add(new Key(code, icon != null ? null : label, hints ? v[4] : null, v[2],
                        KeyboardIconsSet.getIconId(icon), type, moreKeys, false,
                        "true".equals(v[8]) && voice && shortcut,
                        x, r * rowHeight, keyWidth, rowHeight, (int) hGap, (int) vGap));
                x += keyWidth;
            }
        }
        return new Keyboard(id, iconsSet, locale, width, height, rowHeight, keys);
    }

    /**
     * Subtracts the indent and every non-fill width from the total. For example, width 1080,
     * indent 54 and nine default keys give 1080 - (54 + 9 × 108) = 54. Each width is truncated to
     * an int before it is added.
     */
    private int fillWidth(List<String[]> row, int indent) {
        int used = indent;
        for (String[] v : row) {
            if (!"fill".equals(v[6])) {
                used += (int) percent(v[6] != null ? v[6] : "10%", width);
            }
        }
        return width - used;
    }

    private static float percent(String value, int base) {
        if (value == null) {
            return 0f;
        }
        // The last character, expected to be "%", is dropped. "12.5%" of 1080 gives 135.0, and
        // null gives 0.
        return Float.parseFloat(value.substring(0, value.length() - 1)) * base / 100f;
    }

    private static int typeOf(String type, int element) {
        if ("functional".equals(type)) {
            return Key.BACKGROUND_FUNCTIONAL;
        } else if ("space".equals(type)) {
            return Key.BACKGROUND_SPACE;
        } else if ("action".equals(type)) {
            return Key.BACKGROUND_ACTION;
        } else if ("sticky".equals(type)) {
            // Sticky keys show as on only on the two shift-locked alphabet elements.
            return element == KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED
                    || element == KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED
                    ? Key.BACKGROUND_STICKY_ON : Key.BACKGROUND_STICKY_OFF;
        }
        return Key.BACKGROUND_NORMAL;
    }

    /** The enter key's icon for the editor's action. */
    private String actionIcon() {
        // The no-enter-action flag overrides whatever action the editor sets, giving the plain
        // enter icon.
        if (editorInfo == null || (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return "enter_key";
        }
        switch (editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_DONE:
                return "done_key";
            case EditorInfo.IME_ACTION_GO:
                return "go_key";
            case EditorInfo.IME_ACTION_SEARCH:
                return "search_key";
            case EditorInfo.IME_ACTION_SEND:
                return "send_key";
            case EditorInfo.IME_ACTION_NEXT:
                return "next_key";
            case EditorInfo.IME_ACTION_PREVIOUS:
                return "previous_key";
            default:
                return "enter_key";
        }
    }
}
