/*
 * Stand-in for a Play services task's completion listener, which cannot run here.
 */
package com.google.android.gms.f;

public interface c<T> {
    void a(g<T> task);
}
