/*
 * Stateless fallback that responseFromCode returns for unmatched codes, built with -1. Every
 * UnknownError equals any other, and all share one constant hashCode.
 */
package app.generation;

/**
 * Fallback for a response code that is not recognized.
 */
public final class UnknownError extends ApiError {
    public static final UnknownError instance = new UnknownError();

    public UnknownError() {
        super(-1, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UnknownError)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 1949103067;
    }

    @Override
    public String toString() {
        return "UnknownError";
    }
}
