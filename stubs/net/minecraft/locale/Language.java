// Stand-in for Minecraft's Language: the en_us translations of the loaded mods.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Language {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    private Language() {}

    /** Reads {@code assets/<namespace>/lang/en_us.json} from the classpath, when there is one. */
    public static void load(String namespace) {
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            json.entrySet().forEach(e -> TRANSLATIONS.put(e.getKey(), e.getValue().getAsString()));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the language file of " + namespace, e);
        }
    }

    public static boolean has(String key) { return TRANSLATIONS.containsKey(key); }

    /**
     * Static here over one shared map filled by load, whereas Minecraft serves these through
     * Language.getInstance().
     */
    public static String getOrDefault(String key) { return TRANSLATIONS.getOrDefault(key, key); }
}
