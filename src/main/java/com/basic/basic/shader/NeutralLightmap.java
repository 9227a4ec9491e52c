package com.basic.basic.shader;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;

import org.slf4j.Logger;

/**
 * Setzt die Lichtkarte vorübergehend auf Neutral: die Lichtkarten-Textur wird auf der GPU mit reinem Weiß
 * überschrieben, {@link #restore()} lädt die ursprünglichen Pixel wieder hoch.
 *
 * Die {@link DynamicTexture} der {@link LightTexture} wird per Reflexion über den Feldtyp gefunden. Schlägt das
 * fehl, bleibt das Raytracing aus; die Lichtkarte bleibt dann unangetastet.
 */
final class NeutralLightmap {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static Field textureField;
    /**
     * The lookup runs once per process, and a failure is remembered without retrying.
     */
    private static boolean lookupDone;

    private NativeImage white;
    private DynamicTexture active;

    /** @return Ob die Lichtkarte jetzt neutral steht und {@link #restore()} zu rufen ist. */
    boolean apply(LightTexture lightTexture) {
        DynamicTexture texture = find(lightTexture);
        if (texture == null) {
            return false;
        }
        if (white == null) {
            white = new NativeImage(16, 16, false);
            // All four channels are 255, so the result is opaque white in any channel order.
            white.m_84997_(0, 0, 16, 16, 0xFFFFFFFF);
        }
        texture.m_117966_();
        white.m_85040_(0, 0, 0, false);
        // active marks that restore has work to do. restore is a no-op after a failed apply or a
        // second call.
        active = texture;
        return true;
    }

    void restore() {
        if (active == null) {
            return;
        }
        active.m_117985_();
        active = null;
    }

    private static DynamicTexture find(LightTexture lightTexture) {
        if (!lookupDone) {
            lookupDone = true;
            for (Field field : LightTexture.class.getDeclaredFields()) {
                // Only a field of exactly this type matches, and the first match is taken.
                if (field.getType() == DynamicTexture.class) {
                    try {
                        field.setAccessible(true);
                        textureField = field;
                    } catch (RuntimeException e) {
                        LOGGER.warn("Lightmap-Textur nicht zugreifbar, Raytracing bleibt aus.", e);
                    }
                    break;
                }
            }
            if (textureField == null) {
                LOGGER.warn("Lightmap-Textur nicht gefunden, Raytracing bleibt aus.");
            }
        }
        if (textureField == null) {
            return null;
        }
        try {
            return (DynamicTexture) textureField.get(lightTexture);
        } catch (IllegalAccessException ex) {
            // null turns the neutral lightmap off for this call only.
            return null;
        }
    }
}
