/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.garreza.fenlavio.feature.crop;

public abstract class CropOption {
}
