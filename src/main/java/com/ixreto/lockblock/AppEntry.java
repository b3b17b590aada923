package com.ixreto.lockblock;

/**
 * Ordered by name alone, case-sensitively; label and icon play no part.
 */
public final class AppEntry implements Comparable {
    String name;
    String label;
    public byte[] icon;

    AppEntry(String name, String label, byte[] icon) {
        this.name = name;
        this.label = label;
        this.icon = icon;
    }

    @Override
    public final int compareTo(Object other) {
        final AppEntry some = (AppEntry) other;

        return this.name.compareTo(some.name);
    }
}
