/*
 * Stateless result for response code 209, reused through instance. Any two RequestFailed objects
 * are equal and share one constant hashCode.
 */
package app.generation;

public final class RequestFailed extends ApiError {
    public static final RequestFailed instance = new RequestFailed();

    public RequestFailed() {
        super(209, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RequestFailed)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -488688376;
    }

    @Override
    public String toString() {
        return "GenReqFailed";
    }
}
