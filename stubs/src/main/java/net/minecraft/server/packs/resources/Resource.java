// Stand-in for the game (Minecraft 1.20.1): one resource file.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public record Resource(URL url) {

    public InputStream open() throws IOException {
        return url.openStream();
    }
}
