/*
 * Callback pair that EraserView returns for stepping stroke history back or forward.
 */
package com.garreza.fenlavio.feature.cut;

public interface UndoListener {
    void onUndo();

    void onRedo();
}
