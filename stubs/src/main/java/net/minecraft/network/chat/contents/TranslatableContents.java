// Stand-in for the game (Minecraft).
package net.minecraft.network.chat.contents;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String getKey, String fallback, List<Object> args) implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    /** Looks the key up in the language, then the fallback, then the key itself, and fills %s and %1$s. */
    @Override
    public String resolve() {
        Matcher matcher = FORMAT.matcher(Language.get(getKey, fallback));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = "%";
            if (matcher.group(2).equals("s")) {
                int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
                // A missing argument becomes empty text here, while the game treats it as a format
                // error and shows the raw translated string.
                Object arg = index < args.size() ? args.get(index) : "";
                replacement = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(out).toString();
    }
}
