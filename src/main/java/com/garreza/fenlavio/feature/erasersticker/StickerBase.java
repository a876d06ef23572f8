/*
 * Empty abstract base type that declares no members of its own.
 */
package com.garreza.fenlavio.feature.erasersticker;

public abstract class StickerBase {
}
