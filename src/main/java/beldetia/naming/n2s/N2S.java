package beldetia.naming.n2s;

/**
 * Name to structure conversion; holds the per-thread conversion state.
 */
public class N2S {
    /**
     * Each thread lazily gets its own State, so parallel conversions never share englishName.
     */
    private static final ThreadLocal<State> state = ThreadLocal.withInitial(State::new);

    /** Conversion state of one thread. */
    public static class State {
        /** The name after language rewriting, or null when it was not rewritten. */
        public String englishName;
    }

    /** Returns the conversion state of the current thread. */
    public static State getState() {
        return state.get();
    }
}
