/*
 * Declares an empty abstract base class with no members at all.
 */
package com.garreza.fenlavio.feature.blur;

public abstract class BlurBase {}
