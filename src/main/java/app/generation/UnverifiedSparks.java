/*
 * Stateless result for response code 997, reused through instance. Any two UnverifiedSparks
 * objects are equal and share one constant hashCode.
 */
package app.generation;

public final class UnverifiedSparks extends ApiError {
    public static final UnverifiedSparks instance = new UnverifiedSparks();

    public UnverifiedSparks() {
        super(997, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UnverifiedSparks)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 1852450282;
    }

    @Override
    public String toString() {
        return "GenUnVerifiedSparks";
    }
}
