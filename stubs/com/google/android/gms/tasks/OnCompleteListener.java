/*
 * Stand-in for a Play services task's completion listener, which cannot run here.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
