/*
 * Builds a fixed palette of 121 packed colors and shows each one as an oval swatch in a grid. The
 * constructor fills the list once: position 0 holds the caller's default, followed by six 16-step
 * hue ramps and a gray ramp. getView draws one cell per position and reuses a cell that is passed
 * back in.
 */
package app.editor.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.garreza.fenlavio.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends BaseAdapter {
    /**
     * Holds boxed packed colors in grid order, so index 0 is always the constructor's
     * defaultColor.
     */
    private List colors = new ArrayList();
    private Context context;
    int cellSize;

    public ColorAdapter(Context c, int defaultColor) {
        this.context = c;
        this.colors.add(Integer.valueOf(defaultColor));
        this.cellSize = (int) c.getResources().getDimension(R.dimen.cell_size);
        // Each ramp has 16 entries. This one gives green 0, 16 … 240, and the falling ramps start
        // at 255 and stop at 15, so the six ramps add 96 colors around the hue circle.
        for (int gr = 0; gr <= 255; gr += 16) {
            this.colors.add(Integer.valueOf(Color.rgb(255, gr, 0)));
        }
        for (int rg = 255; rg >= 0; rg -= 16) {
            this.colors.add(Integer.valueOf(Color.rgb(rg, 255, 0)));
        }
        for (int gb = 0; gb <= 255; gb += 16) {
            this.colors.add(Integer.valueOf(Color.rgb(0, 255, gb)));
        }
        for (int bg = 255; bg >= 0; bg -= 16) {
            this.colors.add(Integer.valueOf(Color.rgb(0, bg, 255)));
        }
        for (int br = 0; br <= 255; br += 16) {
            this.colors.add(Integer.valueOf(Color.rgb(br, 0, 255)));
        }
        for (int rb = 255; rb >= 0; rb -= 16) {
            this.colors.add(Integer.valueOf(Color.rgb(255, 0, rb)));
        }
        // Steps of 11 from 255 give 24 grays ending at 2, which makes 1 + 96 + 24 = 121 entries.
        for (int gray = 255; gray >= 0; gray -= 11) {
            this.colors.add(Integer.valueOf(Color.rgb(gray, gray, gray)));
        }
    }

    @Override
    public Integer getItem(int arg0) {
        return (Integer) this.colors.get(arg0);
    }

    @Override
    public int getCount() {
        return this.colors.size();
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids can't tell items apart; callers use the position or
        // getItem.
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoundedImageView imageView;
        // A new cell is sized cellSize by cellSize and made oval. A recycled cell keeps those
        // settings and only has its image and color reset below.
        if (convertView == null) {
            imageView = new RoundedImageView(this.context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(this.cellSize, this.cellSize));
            imageView.setCornerRadius(60.0f);
            imageView.mutateBackground(true);
            imageView.setOval(true);
        } else {
            imageView = (RoundedImageView) convertView;
        }
        // Position 0 draws the none icon on the accent color rather than showing defaultColor,
        // although getItem(0) still returns defaultColor.
        if (position == 0) {
            imageView.setImageResource(R.drawable.ic_color_none);
            imageView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorAccent));
        } else {
            // Recycled cells that last showed position 0 would otherwise keep its icon.
            imageView.setImageDrawable(null);
            imageView.setBackgroundColor(((Integer) this.colors.get(position)).intValue());
        }
        imageView.setId(position);
        return imageView;
    }
}
