/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package com.garreza.fenlavio.feature.frame;

public abstract class FrameBaseOne {
}
