/*
 * Builds 71 contours for an image, each made from one full-image rectangle that runs top-left,
 * bottom-left, bottom-right, top-right, with every contour's closed flag set to false. The
 * contours are built as a chain. Each new polygon list comes from ContourHelper.append, which gets
 * the shared contours list and the contour built just before, so each contour is handed on before
 * the grid variable is overwritten. Every contour after the first then passes its vertices to
 * PathHelper.addCell with first argument 0 and its own second argument. The last contour reaches
 * no append call and is added to contours directly at the end.
 */
package app.grid;

import android.graphics.PointF;

import java.util.ArrayList;

import shape.Contour;
import shape.ShapeHolder;

/**
 * Holds no fields or methods of its own beyond the constructor; all state lives in the contours
 * field inherited from ShapeHolder.
 */
public class ImageExtensions extends ShapeHolder {

    // Builds 71 open rectangles covering the whole image; every one after the first gets a cell index from 0 to 69.
    public ImageExtensions(int width, int height) {
        // Replaces whatever list contours held after the ShapeHolder constructor ran, so append
        // and the final add see only contours built here.
        contours = new ArrayList<>();
        // grid always refers to the most recently built contour; each block reads it in the append
        // call and only then reassigns it.
        Contour grid;

        // The first contour's polygon list is created here rather than taken from append, since
        // there is no earlier contour to pass on.
        ArrayList<PointF[]> polygons = new ArrayList<>();
        // Corners are width and height multiplied by 0F or 1F, so the int sizes become float
        // coordinates; for a 1080 by 1920 image the points are (0,0), (0,1920), (1080,1920) and
        // (1080,0), the last being the top-right corner.
        polygons.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)
        });
        // This contour is built from a list holding exactly one four-point array, and it is the
        // only contour that never goes through PathHelper.addCell.
        grid = new Contour(polygons);
        // closed is set right after construction in every block, so each of the 71 contours ends
        // with closed equal to false whatever the constructor set.
        grid.closed = false;

        // append receives the first contour here, before grid is reassigned; the next rectangle is
        // added to the list it returns, so that list's earlier contents depend on append rather
        // than starting empty.
        ArrayList<PointF[]> polygons1 = ContourHelper.append(contours, grid);
        // The rectangle goes after whatever append already placed in the list, so it is always the
        // last array; anything append put there stays ahead of it.
        polygons1.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        // Unlike the first contour, this one is built from the list append returned, so it holds
        // what append supplied plus this rectangle as the final element.
        grid = new Contour(polygons1);
        grid.closed = false;
        // The first eleven addCell calls pass 3, 7, 2, 4, 6, 10, 9, 0, 8, 1, 5 as the second
        // argument, which covers 0 to 10 once each; from the next block on, the value rises by one
        // per block up to 69.
        PathHelper.addCell(0, 3, grid.vertices);

        // grid is the contour tagged with cell 3 at this point; append gets it before the
        // reassignment below, and this block's contour is tagged 7.
        ArrayList<PointF[]> polygons2 = ContourHelper.append(contours, grid);
        polygons2.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        // Every later block repeats this shape: append, add the rectangle, construct, set closed
        // to false, call addCell; only the list variable and the tag change.
        grid = new Contour(polygons2);
        grid.closed = false;
        PathHelper.addCell(0, 7, grid.vertices);

        // Receives the contour tagged 7; the new one built from the returned list will be tagged
        // 2, continuing the out-of-order opening run.
        ArrayList<PointF[]> polygons3 = ContourHelper.append(contours, grid);
        polygons3.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons3);
        grid.closed = false;
        PathHelper.addCell(0, 2, grid.vertices);

        // The contour tagged 2 goes to append here; the rectangle added to the returned list is
        // the same full-image one as in every block.
        ArrayList<PointF[]> polygons4 = ContourHelper.append(contours, grid);
        polygons4.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons4);
        grid.closed = false;
        PathHelper.addCell(0, 4, grid.vertices);

        // Hands over the cell-4 contour; this block's contour gets 6, so the indices 2, 3, 4, 6
        // and 7 have been used once it is done.
        ArrayList<PointF[]> polygons5 = ContourHelper.append(contours, grid);
        polygons5.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons5);
        grid.closed = false;
        PathHelper.addCell(0, 6, grid.vertices);

        // The cell-6 contour is passed on; the next index is 10, the highest of the opening
        // eleven.
        ArrayList<PointF[]> polygons6 = ContourHelper.append(contours, grid);
        polygons6.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons6);
        grid.closed = false;
        PathHelper.addCell(0, 10, grid.vertices);

        // append takes the contour tagged 10; the contour built next is tagged 9.
        ArrayList<PointF[]> polygons7 = ContourHelper.append(contours, grid);
        polygons7.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons7);
        grid.closed = false;
        PathHelper.addCell(0, 9, grid.vertices);

        // Passes the cell-9 contour; this block assigns 0, the lowest index, only in the eighth
        // addCell call.
        ArrayList<PointF[]> polygons8 = ContourHelper.append(contours, grid);
        polygons8.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons8);
        grid.closed = false;
        PathHelper.addCell(0, 0, grid.vertices);

        // The contour tagged 0 reaches append; the one built after it is tagged 8.
        ArrayList<PointF[]> polygons9 = ContourHelper.append(contours, grid);
        polygons9.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons9);
        grid.closed = false;
        PathHelper.addCell(0, 8, grid.vertices);

        // Takes the cell-8 contour; index 1 follows, leaving 5 as the only value from 0 to 10
        // still unused.
        ArrayList<PointF[]> polygons10 = ContourHelper.append(contours, grid);
        polygons10.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons10);
        grid.closed = false;
        PathHelper.addCell(0, 1, grid.vertices);

        // Hands on the contour tagged 1; the next tag, 5, completes the set 0 to 10.
        ArrayList<PointF[]> polygons11 = ContourHelper.append(contours, grid);
        polygons11.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons11);
        grid.closed = false;
        PathHelper.addCell(0, 5, grid.vertices);

        // The contour tagged 5 is passed; from this block on, each tag is one more than the one
        // before, starting at 11.
        ArrayList<PointF[]> polygons12 = ContourHelper.append(contours, grid);
        polygons12.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons12);
        grid.closed = false;
        PathHelper.addCell(0, 11, grid.vertices);

        // Receives the cell-11 contour; from the previous block onward each tag equals the
        // contour's place in build order minus two, e.g. the 14th contour, built here, gets 12.
        ArrayList<PointF[]> polygons13 = ContourHelper.append(contours, grid);
        polygons13.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons13);
        grid.closed = false;
        PathHelper.addCell(0, 12, grid.vertices);

        // Takes the contour tagged 12; after this block 15 contours have been built, the first of
        // them never tagged.
        ArrayList<PointF[]> polygons14 = ContourHelper.append(contours, grid);
        polygons14.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons14);
        grid.closed = false;
        PathHelper.addCell(0, 13, grid.vertices);

        // Hands on the contour tagged 13; the rectangle appended below uses the same width and
        // height as every other block, so all contours share one outline.
        ArrayList<PointF[]> polygons15 = ContourHelper.append(contours, grid);
        polygons15.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons15);
        grid.closed = false;
        PathHelper.addCell(0, 14, grid.vertices);

        // The contour tagged 14 is passed; for a 640 by 480 image the rectangle added next spans x
        // from 0 to 640 and y from 0 to 480.
        ArrayList<PointF[]> polygons16 = ContourHelper.append(contours, grid);
        polygons16.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons16);
        grid.closed = false;
        PathHelper.addCell(0, 15, grid.vertices);

        // Receives the cell-15 contour; the 18th contour, built here, is tagged 16.
        ArrayList<PointF[]> polygons17 = ContourHelper.append(contours, grid);
        polygons17.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons17);
        grid.closed = false;
        PathHelper.addCell(0, 16, grid.vertices);

        // Takes the contour tagged 16; if width is 0, every x coordinate in the rectangle below is
        // 0 and its four points lie on one vertical line.
        ArrayList<PointF[]> polygons18 = ContourHelper.append(contours, grid);
        polygons18.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons18);
        grid.closed = false;
        PathHelper.addCell(0, 17, grid.vertices);

        // Passes the cell-17 contour; with height 0 the points instead collapse onto the line y =
        // 0.
        ArrayList<PointF[]> polygons19 = ContourHelper.append(contours, grid);
        polygons19.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons19);
        grid.closed = false;
        PathHelper.addCell(0, 18, grid.vertices);

        // Hands over the contour tagged 18; a negative width puts the right-hand corners at
        // negative x, since the value is only multiplied by 1F.
        ArrayList<PointF[]> polygons20 = ContourHelper.append(contours, grid);
        polygons20.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons20);
        grid.closed = false;
        PathHelper.addCell(0, 19, grid.vertices);

        // The cell-19 contour goes to append; the 22nd contour is built here and tagged 20.
        ArrayList<PointF[]> polygons21 = ContourHelper.append(contours, grid);
        polygons21.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons21);
        grid.closed = false;
        PathHelper.addCell(0, 20, grid.vertices);

        // Receives the contour tagged 20; int sizes above 16777216 can lose their low bits when
        // the multiplication turns them into float, e.g. 16777217 becomes 16777216.
        ArrayList<PointF[]> polygons22 = ContourHelper.append(contours, grid);
        polygons22.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons22);
        grid.closed = false;
        PathHelper.addCell(0, 21, grid.vertices);

        // The contour tagged 21 is handed on before grid changes; if append returned null, the add
        // on the next line would throw NullPointerException and leave the constructor part way
        // through.
        ArrayList<PointF[]> polygons23 = ContourHelper.append(contours, grid);
        polygons23.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons23);
        grid.closed = false;
        PathHelper.addCell(0, 22, grid.vertices);

        // Passes the cell-22 contour; this block's contour, the 25th, gets 23.
        ArrayList<PointF[]> polygons24 = ContourHelper.append(contours, grid);
        polygons24.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons24);
        grid.closed = false;
        PathHelper.addCell(0, 23, grid.vertices);

        // Takes the contour tagged 23; each block allocates four new PointF objects, so 284 are
        // made over the 71 rectangles.
        ArrayList<PointF[]> polygons25 = ContourHelper.append(contours, grid);
        polygons25.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons25);
        grid.closed = false;
        PathHelper.addCell(0, 24, grid.vertices);

        // Receives the contour tagged 24; the tag given to this block's contour is 25.
        ArrayList<PointF[]> polygons26 = ContourHelper.append(contours, grid);
        polygons26.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons26);
        grid.closed = false;
        PathHelper.addCell(0, 25, grid.vertices);

        // Hands on the cell-25 contour; the blocks differ only in the list variable's name and the
        // tag passed to addCell, 26 for this one.
        ArrayList<PointF[]> polygons27 = ContourHelper.append(contours, grid);
        polygons27.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons27);
        grid.closed = false;
        PathHelper.addCell(0, 26, grid.vertices);

        // The contour tagged 26 is passed on; its successor, the 29th contour, is tagged 27.
        ArrayList<PointF[]> polygons28 = ContourHelper.append(contours, grid);
        polygons28.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons28);
        grid.closed = false;
        PathHelper.addCell(0, 27, grid.vertices);

        // Takes the cell-27 contour; the corner order top-left, bottom-left, bottom-right,
        // top-right is the same in every block, so point i is the same corner in each added array.
        ArrayList<PointF[]> polygons29 = ContourHelper.append(contours, grid);
        polygons29.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons29);
        grid.closed = false;
        PathHelper.addCell(0, 28, grid.vertices);

        // Receives the contour tagged 28; this block tags its own with 29.
        ArrayList<PointF[]> polygons30 = ContourHelper.append(contours, grid);
        polygons30.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons30);
        grid.closed = false;
        PathHelper.addCell(0, 29, grid.vertices);

        // Hands over the cell-29 contour; 32 contours exist once this block ends.
        ArrayList<PointF[]> polygons31 = ContourHelper.append(contours, grid);
        polygons31.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons31);
        grid.closed = false;
        PathHelper.addCell(0, 30, grid.vertices);

        // Takes the contour tagged 30; this block's addCell argument is 31, with the first
        // argument still 0 as in every call.
        ArrayList<PointF[]> polygons32 = ContourHelper.append(contours, grid);
        polygons32.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons32);
        grid.closed = false;
        PathHelper.addCell(0, 31, grid.vertices);

        // Passes the cell-31 contour; for a 1000 by 1000 image the rectangle below has corners at
        // 0 and 1000 on both axes.
        ArrayList<PointF[]> polygons33 = ContourHelper.append(contours, grid);
        polygons33.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons33);
        grid.closed = false;
        PathHelper.addCell(0, 32, grid.vertices);

        // Receives the contour tagged 32; the 35th contour is built here with tag 33.
        ArrayList<PointF[]> polygons34 = ContourHelper.append(contours, grid);
        polygons34.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons34);
        grid.closed = false;
        PathHelper.addCell(0, 33, grid.vertices);

        // The contour tagged 33 goes to append; the contour built here, the 36th of 71, gets 34.
        ArrayList<PointF[]> polygons35 = ContourHelper.append(contours, grid);
        polygons35.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons35);
        grid.closed = false;
        PathHelper.addCell(0, 34, grid.vertices);

        // Hands on the cell-34 contour; tag 35 follows.
        ArrayList<PointF[]> polygons36 = ContourHelper.append(contours, grid);
        polygons36.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons36);
        grid.closed = false;
        PathHelper.addCell(0, 35, grid.vertices);

        // Takes the contour tagged 35; 38 contours have been built once this block is done.
        ArrayList<PointF[]> polygons37 = ContourHelper.append(contours, grid);
        polygons37.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons37);
        grid.closed = false;
        PathHelper.addCell(0, 36, grid.vertices);

        // Receives the cell-36 contour; the rectangle added below is a fresh array, since each
        // block writes its own new PointF[] literal.
        ArrayList<PointF[]> polygons38 = ContourHelper.append(contours, grid);
        polygons38.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons38);
        grid.closed = false;
        PathHelper.addCell(0, 37, grid.vertices);

        // Passes the contour tagged 37; this block assigns 38.
        ArrayList<PointF[]> polygons39 = ContourHelper.append(contours, grid);
        polygons39.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons39);
        grid.closed = false;
        PathHelper.addCell(0, 38, grid.vertices);

        // Hands over the cell-38 contour; the 41st contour is made here and gets 39.
        ArrayList<PointF[]> polygons40 = ContourHelper.append(contours, grid);
        polygons40.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons40);
        grid.closed = false;
        PathHelper.addCell(0, 39, grid.vertices);

        // The contour tagged 39 is passed on; the next tag is 40.
        ArrayList<PointF[]> polygons41 = ContourHelper.append(contours, grid);
        polygons41.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons41);
        grid.closed = false;
        PathHelper.addCell(0, 40, grid.vertices);

        // Takes the contour tagged 40; with width 1 and height 1 the rectangle is the unit square
        // from (0,0) to (1,1).
        ArrayList<PointF[]> polygons42 = ContourHelper.append(contours, grid);
        polygons42.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons42);
        grid.closed = false;
        PathHelper.addCell(0, 41, grid.vertices);

        // Receives the cell-41 contour; tag 42 goes to the contour this block builds.
        ArrayList<PointF[]> polygons43 = ContourHelper.append(contours, grid);
        polygons43.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons43);
        grid.closed = false;
        PathHelper.addCell(0, 42, grid.vertices);

        // Hands on the contour tagged 42; 45 contours exist after this block.
        ArrayList<PointF[]> polygons44 = ContourHelper.append(contours, grid);
        polygons44.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons44);
        grid.closed = false;
        PathHelper.addCell(0, 43, grid.vertices);

        // The cell-43 contour reaches append; this block's contour becomes tag 44.
        ArrayList<PointF[]> polygons45 = ContourHelper.append(contours, grid);
        polygons45.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons45);
        grid.closed = false;
        PathHelper.addCell(0, 44, grid.vertices);

        // Passes the contour tagged 44; tag 45 is next.
        ArrayList<PointF[]> polygons46 = ContourHelper.append(contours, grid);
        polygons46.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons46);
        grid.closed = false;
        PathHelper.addCell(0, 45, grid.vertices);

        // Receives the cell-45 contour; the 48th contour is built and tagged 46.
        ArrayList<PointF[]> polygons47 = ContourHelper.append(contours, grid);
        polygons47.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons47);
        grid.closed = false;
        PathHelper.addCell(0, 46, grid.vertices);

        // Takes the contour tagged 46; for a 1920 by 1080 image the bottom-right corner below is
        // (1920, 1080).
        ArrayList<PointF[]> polygons48 = ContourHelper.append(contours, grid);
        polygons48.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons48);
        grid.closed = false;
        PathHelper.addCell(0, 47, grid.vertices);

        // Hands over the cell-47 contour; this block's tag is 48.
        ArrayList<PointF[]> polygons49 = ContourHelper.append(contours, grid);
        polygons49.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons49);
        grid.closed = false;
        PathHelper.addCell(0, 48, grid.vertices);

        // The contour tagged 48 is passed on; the contour built here gets 49 and is the 51st
        // overall.
        ArrayList<PointF[]> polygons50 = ContourHelper.append(contours, grid);
        polygons50.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons50);
        grid.closed = false;
        PathHelper.addCell(0, 49, grid.vertices);

        // Receives the contour tagged 49; tag 50 follows.
        ArrayList<PointF[]> polygons51 = ContourHelper.append(contours, grid);
        polygons51.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons51);
        grid.closed = false;
        PathHelper.addCell(0, 50, grid.vertices);

        // Takes the cell-50 contour; 53 contours exist after this block.
        ArrayList<PointF[]> polygons52 = ContourHelper.append(contours, grid);
        polygons52.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons52);
        grid.closed = false;
        PathHelper.addCell(0, 51, grid.vertices);

        // Passes the contour tagged 51; this block tags its contour 52.
        ArrayList<PointF[]> polygons53 = ContourHelper.append(contours, grid);
        polygons53.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons53);
        grid.closed = false;
        PathHelper.addCell(0, 52, grid.vertices);

        // Hands on the cell-52 contour; the 55th contour is built here with tag 53.
        ArrayList<PointF[]> polygons54 = ContourHelper.append(contours, grid);
        polygons54.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons54);
        grid.closed = false;
        PathHelper.addCell(0, 53, grid.vertices);

        // The contour tagged 53 goes to append; tag 54 is next.
        ArrayList<PointF[]> polygons55 = ContourHelper.append(contours, grid);
        polygons55.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons55);
        grid.closed = false;
        PathHelper.addCell(0, 54, grid.vertices);

        // Receives the contour tagged 54; this block's contour gets 55.
        ArrayList<PointF[]> polygons56 = ContourHelper.append(contours, grid);
        polygons56.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons56);
        grid.closed = false;
        PathHelper.addCell(0, 55, grid.vertices);

        // Takes the cell-55 contour; 58 contours have been built after this block.
        ArrayList<PointF[]> polygons57 = ContourHelper.append(contours, grid);
        polygons57.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons57);
        grid.closed = false;
        PathHelper.addCell(0, 56, grid.vertices);

        // Passes the contour tagged 56; tag 57 follows.
        ArrayList<PointF[]> polygons58 = ContourHelper.append(contours, grid);
        polygons58.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons58);
        grid.closed = false;
        PathHelper.addCell(0, 57, grid.vertices);

        // Hands over the cell-57 contour; the 60th contour is made here and tagged 58.
        ArrayList<PointF[]> polygons59 = ContourHelper.append(contours, grid);
        polygons59.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons59);
        grid.closed = false;
        PathHelper.addCell(0, 58, grid.vertices);

        // Receives the contour tagged 58; 59 goes to this block's contour.
        ArrayList<PointF[]> polygons60 = ContourHelper.append(contours, grid);
        polygons60.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons60);
        grid.closed = false;
        PathHelper.addCell(0, 59, grid.vertices);

        // The cell-59 contour is passed on; tag 60 is next.
        ArrayList<PointF[]> polygons61 = ContourHelper.append(contours, grid);
        polygons61.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons61);
        grid.closed = false;
        PathHelper.addCell(0, 60, grid.vertices);

        // Takes the contour tagged 60; the 63rd contour is built here and gets 61.
        ArrayList<PointF[]> polygons62 = ContourHelper.append(contours, grid);
        polygons62.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons62);
        grid.closed = false;
        PathHelper.addCell(0, 61, grid.vertices);

        // Passes the cell-61 contour; 62 is assigned here.
        ArrayList<PointF[]> polygons63 = ContourHelper.append(contours, grid);
        polygons63.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons63);
        grid.closed = false;
        PathHelper.addCell(0, 62, grid.vertices);

        // Hands on the contour tagged 62; tag 63 follows.
        ArrayList<PointF[]> polygons64 = ContourHelper.append(contours, grid);
        polygons64.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons64);
        grid.closed = false;
        PathHelper.addCell(0, 63, grid.vertices);

        // Receives the cell-63 contour; the 66th contour is tagged 64.
        ArrayList<PointF[]> polygons65 = ContourHelper.append(contours, grid);
        polygons65.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons65);
        grid.closed = false;
        PathHelper.addCell(0, 64, grid.vertices);

        // The contour tagged 64 goes to append; this block assigns 65.
        ArrayList<PointF[]> polygons66 = ContourHelper.append(contours, grid);
        polygons66.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons66);
        grid.closed = false;
        PathHelper.addCell(0, 65, grid.vertices);

        // Takes the cell-65 contour; tag 66 is next.
        ArrayList<PointF[]> polygons67 = ContourHelper.append(contours, grid);
        polygons67.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons67);
        grid.closed = false;
        PathHelper.addCell(0, 66, grid.vertices);

        // Passes the contour tagged 66; the 69th contour gets 67.
        ArrayList<PointF[]> polygons68 = ContourHelper.append(contours, grid);
        polygons68.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons68);
        grid.closed = false;
        PathHelper.addCell(0, 67, grid.vertices);

        // Hands over the cell-67 contour; tag 68 follows, and only one block remains after this
        // one.
        ArrayList<PointF[]> polygons69 = ContourHelper.append(contours, grid);
        polygons69.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons69);
        grid.closed = false;
        PathHelper.addCell(0, 68, grid.vertices);

        // The last append call, receiving the contour tagged 68; the contour built here, the 71st,
        // gets 69 and is never passed to append.
        ArrayList<PointF[]> polygons70 = ContourHelper.append(contours, grid);
        polygons70.add(new PointF[]{
                new PointF(width * 0F, height * 0F), // top-left
                new PointF(width * 0F, height * 1F), // bottom-left
                new PointF(width * 1F, height * 1F), // bottom-right
                new PointF(width * 1F, height * 0F)});
        grid = new Contour(polygons70);
        grid.closed = false;
        // The final addCell call uses 69, the largest tag; across the 70 calls every value from 0
        // to 69 appears exactly once.
        PathHelper.addCell(0, 69, grid.vertices);

        // Only the contour from the last block, tagged 69, reaches contours through this add;
        // every earlier one went to ContourHelper.append instead, and no other line here hands
        // this one on.
        contours.add(grid);
    }
}
