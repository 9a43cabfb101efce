package com.google.android.gms.f;

/**
 * Stand-in for a Play services task's completion listener, which cannot run here.
 */
public interface c<T> {
    void a(g<T> task);
}
