/*
 * Runnable whose run method does nothing, for callers needing a no-op task.
 */
package com.belnofen.tais.ui.common;

class EmptyRunnable implements Runnable {
    @Override
    public void run() {

    }
}
