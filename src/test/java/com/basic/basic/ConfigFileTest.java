/*
 * Loads the mod on the client side, lets its first registered config write its file into a
 * temporary directory, and checks the written text. It then edits that file, reloads it, and
 * checks which edited values are taken.
 */
package com.basic.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The job "client config": the file the start reads and writes. */
class ConfigFileTest {

    @TempDir
    Path configDir;

    @Test
    void writtenFileRoundTripsAndAnOutOfRangeValueKeepsItsDefault() throws IOException {
        ModLoader.load(BasicMod.class, Dist.CLIENT);
        // The first config registered by the load is the one whose file is written and read.
        ModConfig config = ModLoadingContext.get().configs().get(0);
        config.loadOrCreate(configDir);
        Path file = configDir.resolve("better_camera_shake-client.toml");
        String written = Files.readString(file);
        // The exact comment, range line, tab indentation and value must all appear.
        assertTrue(written.contains("#Head bobbing while walking.\n\t\t#Range: 0.0 ~ 3.0\n\t\tbobbing = 1.0"), written);

        // 9 lies outside the written range 0.0 ~ 3.0, while enabled = true is a valid change.
        Files.writeString(file, written.replace("bobbing = 1.0", "bobbing = 9")
                .replace("Off by default - turn it on here or press F7 in game.\n\tenabled = false",
                        "Off by default - turn it on here or press F7 in game.\n\tenabled = true"));
        // The second load reads the edited file: SHADERS_ENABLED must become true and
        // BOBBING_INTENSITY must stay at its default 1.0.
        config.loadOrCreate(configDir);
        assertTrue(BasicMod.Config.SHADERS_ENABLED.get());
        assertEquals(1.0, BasicMod.Config.BOBBING_INTENSITY.get());
    }
}
