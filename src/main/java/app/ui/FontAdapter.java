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

import font.FontLoader;

public class FontAdapter extends ArrayAdapter {

    public int layoutResource;
    public Context context;
    public ArrayList typefaces=new ArrayList();

    public FontAdapter(Context context, int layoutResource,String[] fonts) {
        super(context, layoutResource);

        this.layoutResource = layoutResource;
        this.context = context;
       // Fonts that fail to load are skipped, so adapter positions can differ from indices in
       // fonts. If fonts[1] fails, position 1 shows fonts[2].
       for(int i=0;i<fonts.length;i++){

           Typeface tf=FontLoader.loadTypeface(context, "font_text/"+fonts[i]);
           if(tf!=null) {
               typefaces.add(tf);

           }
       }
    }

    @Override
    public int getCount() {
        // The count comes from the loaded typefaces, because the superclass was built with no
        // items.
        return typefaces.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows keep their inflated layout; only the typeface is reset for each position.
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.row_font, parent, false);
        }

        TextView textViewFont = view.findViewById(R.id.textViewFontFamily);
        Typeface typeface = (Typeface) typefaces.get(position);
        textViewFont.setTypeface(typeface);

        return view;
    }
}
