/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package com.garreza.fenlavio.feature.erasersticker;

public abstract class EraserStateBase {
}
