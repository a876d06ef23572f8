/*
 * Holds static constants shared across the app: a file-extension list, a storage path, and several
 * colour arrays. The colours are opaque ints built with Color.parseColor and Color.rgb. All fields
 * are initialised when the class is first used. The array fields are final references, but their
 * elements can still be written, and any change is seen by every user.
 */
package app.util;

import android.graphics.Color;

import com.garreza.fenlavio.base.AppController;

import app.storage.StorageUtils;

/**
 * App-wide constants and colour palettes.
 */
public abstract class ColorPalettes {

    /**
     * Extensions are listed without a leading dot.
     */
    public static final String[] BIN_EXTENSIONS = {"bin"};
    /**
     * None of these fields are compile-time constants, so reading any of them, even a colour, runs
     * this initialiser. AppController.getInstance() must already return an instance with a context
     * at that moment, or class initialisation fails and the class becomes unusable.
     */
    public static final String STORAGE_PATH = StorageUtils.getStoragePath(AppController.getInstance().getApplicationContext());

    /**
     * Main swatch palette; it ends with a dark grey, black and white.
     */
    public static final int[] COLOR_PALETTE_MAIN = new int[] {
Color.parseColor("#FFDFC4"),Color.parseColor("#FFDFC4"),Color.parseColor("#E1B899"),Color.parseColor("#E5C298"),Color.rgb(242,207,169),Color.rgb(246,189,123),Color.rgb(215,161,105),Color.rgb(219,125,69),Color.parseColor("#E5A073"),Color.parseColor("#E79E6D"),Color.parseColor("#C67856"),Color.parseColor("#BA6C49"),Color.parseColor("#DDA8A0"),Color.parseColor("#B97C6D"),Color.parseColor("#CB8442"),Color.rgb(65,49,32),Color.rgb(90,29,29),Color.rgb(126,79,28),Color.rgb(147,122,96),Color.rgb(142,0,0),Color.rgb(127,39,0),Color.rgb(105,47,81),Color.rgb(156,73,88),Color.rgb(255,209,198),Color.rgb(255,241,226),Color.rgb(244,246,225),Color.rgb(255,232,240),Color.rgb(246,225,237),Color.rgb(247,183,183),Color.rgb(184,157,160),Color.rgb(196,137,169),Color.rgb(120,112,130),Color.rgb(104,125,159),Color.rgb(212,222,241),Color.rgb(225,246,240),Color.rgb(128,219,160),Color.rgb(167,179,140),Color.rgb(117,118,70),Color.rgb(189,172,153),Color.rgb(255,150,0),Color.rgb(246,227,123),
Color.parseColor("#302E2E"),Color.parseColor("#000000"),Color.parseColor("#FFFFFF")
	};
	
    /**
     * Extra palette, laid out five entries per source row and ending with black.
     */
    public static final int[] COLOR_PALETTE_EXTRA = new int[] {
	Color.parseColor("#FFFFFF"),Color.parseColor("#f8f8ff"),Color.parseColor("#D3D3D3"),Color.parseColor("#C0C0C0"),Color.parseColor("#A9A9A9"),
	Color.parseColor("#FFF5E1"),Color.parseColor("#CABFB1"),Color.parseColor("#E6CEA8"),Color.parseColor("#DEBC99"),Color.parseColor("#E6BE8A"),
	Color.parseColor("#ffb464"),Color.parseColor("#bb6d3e"),Color.parseColor("#A56B46"),Color.parseColor("#905424"),Color.parseColor("#B55239"),
	Color.parseColor("#DCABC6"),Color.parseColor("#C82D72"),Color.parseColor("#E14D34"),Color.parseColor("#A5112C"),Color.parseColor("#5E041E"),
	Color.parseColor("#D8BFD8"),Color.parseColor("#9400D3"),Color.parseColor("#8B008B"),Color.parseColor("#4B0082"),Color.parseColor("#F2E7C7"),
	Color.parseColor("#F2DA91"),Color.parseColor("#D8C078"),Color.parseColor("#FFCC47"),Color.parseColor("#996515"),Color.parseColor("#E0FFFF"),
	Color.parseColor("#87CEEB"),Color.parseColor("#6495ED"),Color.parseColor("#4169E1"),Color.parseColor("#5E321F"),Color.parseColor("#71635A"),
	Color.parseColor("#3B3024"),Color.parseColor("#3D2314"),Color.parseColor("#000000")
	};
	
    /**
     * Four colours listed twice, so index i and index i + 4 give the same colour.
     */
    public static final int[] COLOR_PALETTE_ACCENT = new int[] {
		Color.parseColor("#FFA300"),Color.parseColor("#1890FF"),Color.parseColor("#13C2C2"),Color.parseColor("#722ED1"),
		Color.parseColor("#FFA300"),Color.parseColor("#1890FF"),Color.parseColor("#13C2C2"),Color.parseColor("#722ED1")
	};

    /** Solid white. */
    public static final int[] WHITE_PALETTE = new int[] {
        Color.parseColor("#FFFFFF")
    };

    /** Solid green. */
    public static final int[] GREEN_PALETTE = new int[] {
        Color.parseColor("#20BE00")
    };
}
