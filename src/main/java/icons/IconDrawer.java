package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import app.canvas.LandscapeFrameDrawable;
import app.canvas.PortraitFrameDrawable;

/**
 * Base for icons that draw scaled into width × height, shifted by xOffset and yOffset. With
 * useXfermode the shape erases pixels instead of painting them.
 */
public abstract class IconDrawer {

    /**
     * Static, so one flag is shared by every icon. drawStroke overrides set it around a draw call.
     */
    public static boolean strokeOnly;
    /**
     * When non-null, the shown subclasses set it on both paints after every reset. Null means no
     * filter.
     */
    public static ColorFilter colorFilter;
    public static int strokeColor = Color.WHITE;
    /**
     * Used only in stroke-only mode. It is applied in canvas units, so any canvas scale a subclass
     * applies widens it.
     */
    public static float strokeWidth = 9;
    /**
     * CLEAR makes destination pixels transparent wherever the shape is drawn. Each icon instance
     * holds its own xfermode.
     */
    public Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    /**
     * Icons are reached by array position, so inserting or reordering entries shifts every later
     * index. All icons are created once, when IconDrawer is initialized.
     */
    public static IconDrawer[] ICONS = {
            new ShapeIcon00(),
            new CircleIcon2(),
            new ShapeIcon02(),
            new PortraitFrameDrawable(),
            new ShapeIcon04(),
            new ShapeIcon05(),
            new BrandLogoIcon(),
            new LandscapeFrameDrawable(),
            new CircleFaceIcon(),
            new HexagonIcon2(),
            new GemIcon(),
            new TouchIcon(),
            new FlowerIcon(),
            new LinkIcon(),
            new PowerIcon(),
            new BlackOutlineIcon(),
            new ShapeIcon16(),
            new MapPinIcon(),
            new ShapeIcon18(),
            new ShapeIcon19(),
            new ShapeIcon20(),
            new ShapeIcon21(),
            new ShapeIcon22(),
            new ShapeIcon23(),
            new ShapeIcon24(),
            new HeartIcon(),
            new BellIcon(),
            new HeartIcon2(),
            new StarPinIcon(),
            new SparkIcon(),
            new ShapeIcon30(),
            new ShapeIcon31(),
            new MarkerIcon(),
            new ShapeIcon33(),
            new ShapeIcon34(),
            new ShapeIcon35(),
            new ShapeIcon36(),
            new BadgeIconBars(),
            new ShapeIcon38(),
            new ShapeIcon39(),
            new ShapeIcon40(),
            new ShapeIcon41(),
            new ShapeIcon42(),
            new LeafIcon(),
            new extraicons.ShapeIcon44(),
            new extraicons.ShapeIcon45(),
            new extraicons.ShapeIcon46(),
            new extraicons.ShapeIcon47(),
            new extraicons.ShapeIcon48(),
            new extraicons.ShapeIcon49(),
            new extraicons.ShapeIcon50(),
            new extraicons.ShapeIcon51(),
            new extraicons.ShapeIcon52(),
            new extraicons.ShapeIcon53(),
            new extraicons.ShapeIcon54(),
            new extraicons.ShapeIcon55(),
            new extraicons.ShapeIcon56(),
            new extraicons.ShapeIcon57(),
            new extraicons.ShapeIcon58(),
            new extraicons.ShapeIcon59(),
            new extraicons.ShapeIcon60(),
            new extraicons.ShapeIcon61(),
            new extraicons.ShapeIcon62(),
            new extraicons.ShapeIcon63(),
            new extraicons.ShapeIcon64(),
            new extraicons.ShapeIcon65(),
            new extraicons.ShapeIcon66(),
            new extraicons.ShapeIcon67(),
            new extraicons.ShapeIcon68(),
            new extraicons.ShapeIcon69(),
            new HexagonIcon(),
            new SquircleIcon(),
            new ColorFilteredIcon(),
            new ShapeIcon73(),
            new ShapeIcon74(),
            new LeafIcon2(),
            new CloudShapeIcon(),
            new DropIcon2(),
            new DropIcon(),
            new ShapeIcon79(),
            new ShapeIcon80(),
            new ShapeIcon81(),
            new RoundRectIcon(),
            new ShapeIcon83(),
            new ShapeIcon84(),
            new ShapeIcon85(),
            new ShapeIcon86(),
            new ShapeIcon87(),
            new ShapeIcon87(),
            new ShapeIcon89(),
            new ShapeIcon90(),
            new ShapeIcon91(),
            new ShapeIcon92(),
            new ShapeIcon93(),
            new ShapeIcon94(),
            new ShapeIcon95(),
            new ShapeIcon96(),
            new BookmarkIcon(),
            new CircleIcon(),
            new BookmarkIcon2(),
            new RoundedRectIcon(),
            new RoundedSquareIcon(),
            new PinIcon(),
            new ShapeIcon103(),
            new ShapeIcon104(),
            new ShapeIcon105(),
            new ShapeIcon106(),
            new ShapeIcon107()
    };

    /**
     * The shown subclasses keep the aspect ratio by taking the smaller of the width and height fit
     * ratios.
     */
    public abstract void draw(Canvas canvas, float width, float height, float xOffset, float yOffset, boolean useXfermode);
    /**
     * Does nothing by default, so icons that do not override it draw nothing when a stroke is
     * requested.
     */
    public void drawStroke(Canvas canvas, float width, float height, float xOffset, float yOffset, boolean useXfermode) { }
}
