/*
 * Receives EraserView's decisions on whether undo and redo are currently available.
 */
package com.garreza.fenlavio.feature.cut;

public interface UndoStateListener {
    void setUndoEnabled(boolean bool);

    void setRedoEnabled(boolean bool);

}
