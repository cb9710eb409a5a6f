// Stand-in for Minecraft 1.21.1's Component: literal text, or a key looked up in
// assets/<namespace>/lang/en_us.json on the class path with %s filled in (the key itself when missing).
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Component {
    private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<>();

    private final String text;
    private final Object[] args;

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component empty() {
        return literal("");
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public String getString() {
        if (args == null) return text;
        // The file is picked by the key's first dot-separated part, so gui.done reads
        // assets/gui/lang/en_us.json; the game merges all namespaces.
        String pattern = language(text.split("\\.", 2)[0]).get(text);
        if (pattern == null) return text;
        // String.format throws on a pattern it cannot fill, where the game's translation does not
        // throw.
        return String.format(pattern, Arrays.stream(args)
                .map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray());
    }

    private static synchronized Map<String, String> language(String namespace) {
        return LANGUAGES.computeIfAbsent(namespace, ns -> {
            InputStream in = Component.class.getClassLoader().getResourceAsStream("assets/" + ns + "/lang/en_us.json");
            if (in == null) return Map.of();
            Map<String, String> lang = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
            return lang;
        });
    }
}
