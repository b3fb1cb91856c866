/*
 * Implements c0_2 by forwarding each of its four methods to a replaceable delegate kept in a state
 * holder from q1_2.i. Every call reads the delegate afresh, so setDelegate affects the next call
 * of a, b, c or d.
 */
package app.ui.material;

import H.c0_2;

import k0.q1_2;
import k0.s0_2;

public final class DelegatingWindowInsets implements c0_2 {
    public final s0_2 delegateState;

    public DelegatingWindowInsets(c0_2 delegate) {
        delegateState = q1_2.i(delegate, null, 2, null);
    }

    @Override
    public int a(q1.d_2 density, q1.t_2 layoutDirection) {
        // The cast relies on the holder only ever receiving a c0_2, which the constructor and
        // setDelegate enforce by parameter type.
        return ((c0_2) delegateState.getValue()).a(density, layoutDirection);
    }

    @Override
    public int b(q1.d_2 density) {
        return ((c0_2) delegateState.getValue()).b(density);
    }

    @Override
    public int c(q1.d_2 density, q1.t_2 layoutDirection) {
        return ((c0_2) delegateState.getValue()).c(density, layoutDirection);
    }

    @Override
    public int d(q1.d_2 density) {
        return ((c0_2) delegateState.getValue()).d(density);
    }

    public final c0_2 getDelegate() {
        return (c0_2) delegateState.getValue();
    }

    public final void setDelegate(c0_2 delegate) {
        delegateState.setValue(delegate);
    }
}
