// Stand-in for the Oculus/Iris shader mod's API (not served by any registry here): when either mod id is given to
// the start's --mods, this answers that a shader pack is in use.
package net.irisshaders.iris.api.v0;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private IrisApi() {
    }

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    /** The stand-in always runs with a shader pack selected. */
    public boolean isShaderPackInUse() {
        return true;
    }
}
