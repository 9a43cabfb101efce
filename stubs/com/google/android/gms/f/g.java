/*
 * Stand-in for a Play services task, which cannot run here: a task already complete. b() tells
 * whether it succeeded; a(listener) hands it to the listener.
 */
package com.google.android.gms.f;

public class g<T> {
    private final boolean successful;

    public g(boolean successful) {
        this.successful = successful;
    }

    public boolean b() {
        return successful;
    }

    public g<T> a(c<T> listener) {
        listener.a(this);
        return this;
    }
}
