/*
 * Stateless result for response code 200, reused through instance. Any two RequestCreated objects
 * are equal and share one constant hashCode.
 */
package app.generation;

public final class RequestCreated extends ApiError {
    public static final RequestCreated instance = new RequestCreated();

    public RequestCreated() {
        super(200, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RequestCreated)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -149293187;
    }

    @Override
    public String toString() {
        return "GenReqCreated";
    }
}
