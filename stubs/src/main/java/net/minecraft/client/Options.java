// Stand-in for the game (Minecraft 1.20.1): the game options the mod reads, with the movement key mappings.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    private static final String MOVEMENT = "key.categories.movement";

    public final KeyMapping keyUp = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", GLFW.GLFW_KEY_A, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", GLFW.GLFW_KEY_S, MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", GLFW.GLFW_KEY_D, MOVEMENT);
    /** keyJump */
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, MOVEMENT);

    public CameraType cameraType = CameraType.FIRST_PERSON;
    /**
     * A plain int here, where the game keeps render distance as an OptionInstance.
     */
    public int renderDistance = 12;

    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>(CloudStatus.FANCY);
    private final OptionInstance<Double> gamma = new OptionInstance<>(0.5);
    private final OptionInstance<Double> darknessEffectScale = new OptionInstance<>(1.0);

    /**
     * Loads no saved options, unlike the game's Options, which reads options.txt from the game
     * directory.
     */
    public Options() {
        for (KeyMapping mapping : new KeyMapping[] {keyUp, keyLeft, keyDown, keyRight, f_92089_, keyShift, keySprint}) {
            KeyMapping.bind(mapping);
        }
    }

    /** getCameraType */
    public CameraType m_92176_() {
        return cameraType;
    }

    /** cloudStatus */
    public OptionInstance<CloudStatus> m_232050_() {
        return cloudStatus;
    }

    /** gamma */
    public OptionInstance<Double> m_231927_() {
        return gamma;
    }

    /** darknessEffectScale */
    public OptionInstance<Double> m_231926_() {
        return darknessEffectScale;
    }
}
