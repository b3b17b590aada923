/*
 * Stand-in for the icon-switcher library, which no registry serves: it only carries the choice
 * that ChangeIcon makes; ChangeIcon itself enables and disables the components.
 */
package launcher.icon.switcher;

import android.content.Context;

import java.util.List;

public class IconSwitcher {
    public final Context context;
    public final String packageName;
    public final String enabledClassName;
    public final List<String> disabledClassNames;

    public IconSwitcher(Builder builder) {
        context = builder.context;
        packageName = builder.packageName;
        enabledClassName = builder.enabledClassName;
        disabledClassNames = builder.disabledClassNames;
    }

    public static class Builder {
        final Context context;
        public String packageName;
        public String enabledClassName;
        public List<String> disabledClassNames;

        public Builder(Context context) {
            this.context = context;
        }
    }
}
