/*
 * Stand-in for a Play services task, which cannot run here: a task already complete. isSuccessful()
 * tells whether it succeeded; addOnCompleteListener(listener) hands it to the listener.
 */
package com.google.android.gms.tasks;

public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Calls back synchronously; Play services post to the main thread.
        listener.onComplete(this);
        return this;
    }
}
