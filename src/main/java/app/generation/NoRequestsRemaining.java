/*
 * Stateless result for response code 0, shared through instance. equals accepts any
 * NoRequestsRemaining and hashCode is a fixed constant, so every instance compares equal.
 */
package app.generation;

public final class NoRequestsRemaining extends ApiError {
    public static final NoRequestsRemaining instance = new NoRequestsRemaining();

    public NoRequestsRemaining() {
        super(0, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NoRequestsRemaining)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -603306986;
    }

    @Override
    public String toString() {
        return "NoReqRemaining";
    }
}
