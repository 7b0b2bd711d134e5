// Stand-in for Minecraft's PostChain: a post-processing effect read from its JSON and the JSON of
// each program it runs. It keeps the uniform values it is given and counts the passes it runs;
// drawing them is not rebuilt.
package net.minecraft.client.renderer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    private final int passes;
    private final Set<String> declaredUniforms = new HashSet<>();
    private final Map<String, Float> uniforms = new HashMap<>();
    private int processed;
    private boolean closed;

    /**
     * The texture manager and screen target go unused here; the game draws its passes into that
     * target.
     */
    public PostChain(TextureManager textureManager, ResourceManager resourceManager, RenderTarget screenTarget,
                     ResourceLocation location) throws IOException {
        try {
            int count = 0;
            // Unlike the game, the "targets" list and each pass's in and out targets are neither
            // read nor checked.
            for (JsonElement pass : member(readJson(resourceManager, location), "passes", location).getAsJsonArray()) {
                // A pass names its program like the game does: "ns:name", or a bare name in the
                // minecraft namespace.
                ResourceLocation name = ResourceLocation.parse(member(pass.getAsJsonObject(), "name", location).getAsString());
                ResourceLocation program = ResourceLocation.fromNamespaceAndPath(
                        name.getNamespace(), "shaders/program/" + name.getPath() + ".json");
                JsonObject json = readJson(resourceManager, program);
                if (json.has("uniforms")) {
                    for (JsonElement uniform : json.getAsJsonArray("uniforms")) {
                        declaredUniforms.add(member(uniform.getAsJsonObject(), "name", program).getAsString());
                    }
                }
                count++;
            }
            this.passes = count;
        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
            // Malformed JSON or a member of the wrong type; the game reports those as an IOException too.
            throw new IOException("Invalid post chain " + location + ": " + e.getMessage(), e);
        }
    }

    private static JsonElement member(JsonObject object, String name, ResourceLocation file) throws IOException {
        JsonElement element = object.get(name);
        if (element == null) throw new IOException(file + " is missing \"" + name + "\"");
        return element;
    }

    private static JsonObject readJson(ResourceManager resourceManager, ResourceLocation location) throws IOException {
        Resource resource = resourceManager.getResource(location)
                .orElseThrow(() -> new FileNotFoundException(location.toString()));
        try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Sets a uniform on every program that declares it; a name no program declares is ignored. */
    public void setUniform(String name, float value) {
        if (declaredUniforms.contains(name)) uniforms.put(name, value);
    }

    /** Resizes the chain's own targets; the host keeps none. */
    public void resize(int width, int height) {}

    /** Runs every pass once. */
    public void process(float partialTick) {
        if (closed) throw new IllegalStateException("PostChain used after close()");
        processed += passes;
    }

    @Override
    public void close() {
        closed = true;
    }

    /** The last value set for a declared uniform, or null when none was set. */
    @Nullable
    public Float uniform(String name) {
        return uniforms.get(name);
    }

    /** Passes run so far, over all process calls. */
    public int processed() {
        return processed;
    }

    public boolean isClosed() {
        return closed;
    }
}
