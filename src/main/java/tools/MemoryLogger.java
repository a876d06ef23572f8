package tools;

import android.util.Log;

import app.util.BitmapUtils2;

public abstract class MemoryLogger {
    // One log line with the memory still free for bitmaps.
    public static void logMemoryInfo() {
        Log.d("MemoryLogger", "free memory: " + BitmapUtils2.getFreeMemory());
    }
}
