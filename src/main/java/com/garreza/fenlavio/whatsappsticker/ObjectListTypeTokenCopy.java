/*
 * Second TypeToken subclass capturing the same ArrayList<Object> type for Gson.
 */
package com.garreza.fenlavio.whatsappsticker;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

class ObjectListTypeTokenCopy extends TypeToken<ArrayList<Object>> {
}
