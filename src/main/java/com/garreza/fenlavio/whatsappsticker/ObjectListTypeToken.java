/*
 * Captures the generic type ArrayList<Object> for Gson, which needs a TypeToken subclass to keep
 * it.
 */
package com.garreza.fenlavio.whatsappsticker;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

class ObjectListTypeToken extends TypeToken<ArrayList<Object>> {
}
