/*
 * Identifies a font by its file name, with a null name standing for the default system font, as in
 * DEFAULT. Two items are equal when both are default or when their names match, so a new
 * null-named item equals DEFAULT.
 */
package com.dramerio.redrawkeyboard.fonts;

public class FontItem {
    public static final FontItem DEFAULT = new FontItem(null);

    private final String name;

    FontItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return name == null;
    }

    @Override
    public boolean equals(Object other) {
        if(other == null) {
            return false;
        }
        if(!(other instanceof FontItem)) {
            return false;
        }
        FontItem item = (FontItem) other;
        if(item.isDefault() && isDefault()) {
            return true;
        }
        return item.name != null && item.name.equals(name);
    }
}
