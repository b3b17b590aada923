package com.ixreto.lockblock;

/**
 * Ordered by name alone, case-sensitively; packageName and icon play no part.
 */
public final class AppEntry implements Comparable {
    String name;
    String packageName;
    public byte[] icon;

    AppEntry(String name, String packageName, byte[] icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    @Override
    public final int compareTo(Object other) {
        final AppEntry some = (AppEntry) other;

        return this.name.compareTo(some.name);
    }
}
