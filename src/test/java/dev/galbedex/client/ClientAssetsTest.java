package dev.galbedex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Every asset the client code names is on the classpath and well formed. */
class ClientAssetsTest {
    private static final String ROOT = "/assets/arc_slice/";

    @Test
    void clientAssetsArePresentAndWellFormed() throws IOException {
        // SlashMarks, CutFlash and SliceAnimation sample the centre of these.
        assertEquals(0xFFFFFFFF, texture("white.png").getRGB(8, 8));
        assertEquals(0xFF000000, texture("black.png").getRGB(8, 8));
        // SliceCaps: 8-pixel tiles, 4 columns, 32-pixel atlas; CutAnatomy uses tiles 0 to 13.
        BufferedImage anatomy = texture("anatomy.png");
        assertEquals(32, anatomy.getWidth());
        assertEquals(32, anatomy.getHeight());
        for (int tile = 0; tile <= 13; tile++) {
            assertEquals(0xFF, anatomy.getRGB(tile % 4 * 8 + 4, tile / 4 * 8 + 4) >>> 24, "tile " + tile);
        }

        // CutRefraction registers arc_slice:cut_refraction and sets these samplers and uniforms.
        JsonObject shader = json("shaders/core/cut_refraction.json");
        assertEquals("arc_slice:cut_refraction", shader.get("vertex").getAsString());
        assertEquals("arc_slice:cut_refraction", shader.get("fragment").getAsString());
        assertEquals(List.of("Position", "UV0", "Color"), strings(shader, "attributes", null));
        assertEquals(List.of("Sampler0", "Sampler1"), strings(shader, "samplers", "name"));
        assertEquals(List.of("ModelViewMat", "ProjMat", "SceneOrigin", "SceneExtent", "SceneSize"),
                strings(shader, "uniforms", "name"));
        for (JsonElement uniform : shader.getAsJsonArray("uniforms")) {
            JsonObject entry = uniform.getAsJsonObject();
            assertEquals(entry.get("count").getAsInt(), entry.getAsJsonArray("values").size());
        }
        assertTrue(text("shaders/core/cut_refraction.vsh").startsWith("#version 150"));
        assertTrue(text("shaders/core/cut_refraction.fsh").startsWith("#version 150"));

        // FinisherAudio plays these two events; each names one mono Ogg Vorbis file.
        JsonObject sounds = json("sounds.json");
        for (String event : List.of("finisher_strike", "finisher_burst")) {
            List<String> files = strings(sounds.getAsJsonObject(event), "sounds", null);
            assertEquals(List.of("arc_slice:" + event), files);
            byte[] ogg = bytes("sounds/" + event + ".ogg");
            assertEquals("OggS", new String(ogg, 0, 4, StandardCharsets.US_ASCII));
            int packet = 27 + (ogg[26] & 0xFF);
            assertEquals("\u0001vorbis", new String(ogg, packet, 7, StandardCharsets.US_ASCII));
            assertEquals(1, ogg[packet + 11], event + " channels");
        }

        // Keys as SwordPracticeTooltip and SwordPractice build them.
        JsonObject lang = json("lang/en_us.json");
        List<String> keys = new ArrayList<>(List.of("tooltip.arc_slice.sword.motion",
                "tooltip.arc_slice.sword.attack", "tooltip.arc_slice.sword.hint"));
        for (String suffix : List.of("normal", "short", "slow", "unclear", "fallback", "swipe", "miss",
                "unconfirmed", "departed")) {
            keys.add("hud.arc_slice.practice." + suffix);
        }
        for (String key : keys) {
            assertTrue(lang.has(key) && !lang.get(key).getAsString().isBlank(), key);
        }
        // The swipe label takes the angle as its one argument.
        String swipe = lang.get("hud.arc_slice.practice.swipe").getAsString();
        assertEquals(1, swipe.split("%s", -1).length - 1, swipe);
    }

    private static BufferedImage texture(String name) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes("textures/effect/" + name)));
        assertNotNull(image, name);
        return image;
    }

    private static JsonObject json(String path) throws IOException {
        return new JsonParser().parse(text(path)).getAsJsonObject();
    }

    /** The strings in an array, or the given field of each object in it. */
    private static List<String> strings(JsonObject object, String array, String field) {
        List<String> result = new ArrayList<>();
        for (JsonElement element : object.getAsJsonArray(array)) {
            result.add((field == null ? element : element.getAsJsonObject().get(field)).getAsString());
        }
        return result;
    }

    private static String text(String path) throws IOException {
        return new String(bytes(path), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String path) throws IOException {
        try (InputStream stream = ClientAssetsTest.class.getResourceAsStream(ROOT + path)) {
            assertNotNull(stream, path);
            return stream.readAllBytes();
        }
    }
}
