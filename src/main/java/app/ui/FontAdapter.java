/*
 * List adapter that previews fonts by showing each row in its own typeface. Every typeface is
 * loaded once in the constructor from a font_text/ path. getCount and getView read that list, not
 * the ArrayAdapter's own item list.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garreza.fenlavio.R;

import java.util.ArrayList;

import app.font.FontLoader;

public class FontAdapter extends ArrayAdapter {

    public int layoutResource;
    public Context context;
    public ArrayList typefaces=new ArrayList();

    public FontAdapter(Context context, int layoutResource,String[] fonts) {
        super(context, layoutResource);

        this.layoutResource = layoutResource;
        this.context = context;
       // A font that fails to load keeps its row in the default typeface, so adapter positions
       // stay the indices in fonts.
       for(int i=0;i<fonts.length;i++){

           Typeface tf=FontLoader.loadTypeface(context, "font_text/"+fonts[i]);
           typefaces.add(tf);
       }
    }

    @Override
    public int getCount() {
        return typefaces.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled convertView is reused; only a new row is inflated.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(layoutResource, parent, false);
        }

        TextView textViewFont = view.findViewById(R.id.textViewFontFamily);
        // Only the typeface is changed; the row's text stays as inflated or recycled.
        Typeface typeface = (Typeface) typefaces.get(position);
        textViewFont.setTypeface(typeface);

        return view;
    }
}
