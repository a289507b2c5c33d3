// Stand-in for Minecraft's Component (host game, not served by any registry): plain text, resolved through the language when shown.
package net.minecraft.network.chat;

import java.util.IllegalFormatException;
import java.util.Locale;

import net.minecraft.locale.Language;

public interface Component {
    /** The text as shown: translation keys resolved through the language, their arguments filled in. */
    String getString();

    static Component literal(String text) {
        return new Literal(text);
    }

    static Component translatable(String key) {
        return new Translatable(key, new Object[0]);
    }

    static Component translatable(String key, Object... args) {
        return new Translatable(key, args.clone());
    }

    record Literal(String text) implements Component {
        @Override
        public String getString() {
            return text;
        }
    }

    /**
     * A key shown as its translation, a format string with %s / %d / %1$s arguments; an argument that is a
     * Component is shown as its text. A missing key shows the key, a translation its arguments do not fit shows
     * the translation unfilled.
     */
    record Translatable(String key, Object[] args) implements Component {
        @Override
        public String getString() {
            String format = Language.getInstance().getOrDefault(key);
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                shown[i] = args[i] instanceof Component component ? component.getString() : args[i];
            }
            try {
                return String.format(Locale.ROOT, format, shown);
            } catch (IllegalFormatException exception) {
                return format;
            }
        }
    }
}
