/*
 * Defines the contract for icon renderers and the static state they all read. Each subclass draws
 * into a width×height area at an offset, can switch its paints to the shared CLEAR xfermode, and
 * reads colorFilter, strokeOnly, strokeColor and strokeWidth while drawing. Callers set these
 * statics before calling draw or drawStroke. Because they belong to the class, a change affects
 * every icon drawn afterwards. ICONS holds one shared instance per slot, and icons are taken by
 * index.
 */
package icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import app.canvas.LandscapeFrameDrawable;
import app.canvas.PortraitFrameDrawable;

public abstract class IconDrawer {

    /**
     * HeartIcon sets this only while drawStroke runs. While it is true, that icon skips its fills
     * and outlines its contours with strokeColor and strokeWidth.
     */
    public static boolean strokeOnly;
    /**
     * Null means no filter. Icons copy a non-null filter into their paints each time they reset
     * them, so a new value takes effect at the next reset.
     */
    public static ColorFilter colorFilter;
    public static int strokeColor = Color.WHITE;
    /**
     * Measured in the canvas units in effect when the stroke is drawn, so canvas scaling inside an
     * icon enlarges it.
     */
    public static float strokeWidth = 9;
    /**
     * CLEAR makes destination pixels transparent wherever the shape is drawn. One xfermode is
     * shared by every icon.
     */
    public static Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    /**
     * Each slot's position is its icon number: every PlaceholderShapeIcon receives its own index,
     * for example slot 16 holds PlaceholderShapeIcon(16), and the 108 slots run from 0 to 107.
     * Inserting or removing an entry shifts every later slot and puts the placeholder arguments
     * out of step with their positions.
     */
    public static IconDrawer[] ICONS = {
            new PlaceholderShapeIcon(0),
            new CircleIcon2(),
            new PlaceholderShapeIcon(2),
            new PortraitFrameDrawable(),
            new PlaceholderShapeIcon(4),
            new PlaceholderShapeIcon(5),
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
            new PlaceholderShapeIcon(16),
            new MapPinIcon(),
            new PlaceholderShapeIcon(18),
            new PlaceholderShapeIcon(19),
            new PlaceholderShapeIcon(20),
            new PlaceholderShapeIcon(21),
            new PlaceholderShapeIcon(22),
            new PlaceholderShapeIcon(23),
            new PlaceholderShapeIcon(24),
            new HeartIcon(),
            new BellIcon(),
            new HeartIcon2(),
            new StarPinIcon(),
            new SparkIcon(),
            new PlaceholderShapeIcon(30),
            new PlaceholderShapeIcon(31),
            new MarkerIcon(),
            new PlaceholderShapeIcon(33),
            new PlaceholderShapeIcon(34),
            new PlaceholderShapeIcon(35),
            new PlaceholderShapeIcon(36),
            new BadgeIconBars(),
            new PlaceholderShapeIcon(38),
            new PlaceholderShapeIcon(39),
            new PlaceholderShapeIcon(40),
            new PlaceholderShapeIcon(41),
            new PlaceholderShapeIcon(42),
            new LeafIcon(),
            new PlaceholderShapeIcon(44),
            new PlaceholderShapeIcon(45),
            new PlaceholderShapeIcon(46),
            new PlaceholderShapeIcon(47),
            new PlaceholderShapeIcon(48),
            new PlaceholderShapeIcon(49),
            new PlaceholderShapeIcon(50),
            new PlaceholderShapeIcon(51),
            new PlaceholderShapeIcon(52),
            new PlaceholderShapeIcon(53),
            new PlaceholderShapeIcon(54),
            new PlaceholderShapeIcon(55),
            new PlaceholderShapeIcon(56),
            new PlaceholderShapeIcon(57),
            new PlaceholderShapeIcon(58),
            new PlaceholderShapeIcon(59),
            new PlaceholderShapeIcon(60),
            new PlaceholderShapeIcon(61),
            new PlaceholderShapeIcon(62),
            new PlaceholderShapeIcon(63),
            new PlaceholderShapeIcon(64),
            new PlaceholderShapeIcon(65),
            new PlaceholderShapeIcon(66),
            new PlaceholderShapeIcon(67),
            new PlaceholderShapeIcon(68),
            new PlaceholderShapeIcon(69),
            new HexagonIcon(),
            new SquircleIcon(),
            new ColorFilteredIcon(),
            new PlaceholderShapeIcon(73),
            new PlaceholderShapeIcon(74),
            new LeafIcon2(),
            new CloudShapeIcon(),
            new DropIcon2(),
            new DropIcon(),
            new PlaceholderShapeIcon(79),
            new PlaceholderShapeIcon(80),
            new PlaceholderShapeIcon(81),
            new RoundRectIcon(),
            new PlaceholderShapeIcon(83),
            new PlaceholderShapeIcon(84),
            new PlaceholderShapeIcon(85),
            new PlaceholderShapeIcon(86),
            new PlaceholderShapeIcon(87),
            new PlaceholderShapeIcon(88),
            new PlaceholderShapeIcon(89),
            new PlaceholderShapeIcon(90),
            new PlaceholderShapeIcon(91),
            new PlaceholderShapeIcon(92),
            new PlaceholderShapeIcon(93),
            new PlaceholderShapeIcon(94),
            new PlaceholderShapeIcon(95),
            new PlaceholderShapeIcon(96),
            new BookmarkIcon(),
            new CircleIcon(),
            new BookmarkIcon2(),
            new RoundedRectIcon(),
            new RoundedSquareIcon(),
            new PinIcon(),
            new PlaceholderShapeIcon(103),
            new PlaceholderShapeIcon(104),
            new PlaceholderShapeIcon(105),
            new PlaceholderShapeIcon(106),
            new PlaceholderShapeIcon(107)
    };

    /**
     * The implementations shown fit their design box uniformly into width and height and shift it
     * by xOffset and yOffset. When useXfermode is true they draw with the CLEAR xfermode.
     */
    public abstract void draw(Canvas canvas, float width, float height, float xOffset, float yOffset, boolean useXfermode);
    /**
     * Does nothing unless overridden, so a stroke pass over an icon with no drawStroke of its own
     * leaves the canvas untouched.
     */
    public void drawStroke(Canvas canvas, float width, float height, float xOffset, float yOffset, boolean useXfermode) { }
}
