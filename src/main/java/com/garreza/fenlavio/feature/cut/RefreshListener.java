/*
 * Declares a single no-argument callback, onUpdate, for update notifications.
 */
package com.garreza.fenlavio.feature.cut;

public interface RefreshListener {
    void onUpdate();
}
