/*
 * Chooses enter and exit specs from MotionDefaults by the runtime type of a transition state.
 */
package app.ui.material;

/**
 * Resolves the animation spec for a given interaction.
 */
public final class SpecResolver {
    public static final SpecResolver instance = new SpecResolver();

    public SpecResolver() {
    }

    /**
     * Any of the four listed types gets fastSpec. Every other value, including null, gives null.
     */
    public final B.i_2 resolveEnterSpec(G.j_2 transitionState) {
        if (transitionState instanceof G.o_2.b_2 ||
                transitionState instanceof G.b_2 ||
                transitionState instanceof G.g_2 ||
                transitionState instanceof G.d_2) {
            return MotionDefaults.getFastSpec();
        }

        return null;
    }

    /**
     * G.o_2.b_2, G.b_2 and G.d_2 give normalSpec, and G.g_2 gives shortSpec. Anything else,
     * including null, gives null, which sends animateToState to its no-spec path.
     */
    public final B.i_2 resolveExitSpec(G.j_2 transitionState) {
        if (!(transitionState instanceof G.o_2.b_2) &&
                !(transitionState instanceof G.b_2)) {

            if (transitionState instanceof G.g_2) {
                return MotionDefaults.getShortSpec();
            } else if (transitionState instanceof G.d_2) {
                return MotionDefaults.getNormalSpec();
            } else {
                return null;
            }
        }

        return MotionDefaults.getNormalSpec();
    }
}
