/*
 * Binds ayat cursor rows into row_surat views, showing the Arabic text in a font, size and colour
 * chosen from settings and the translation numbered by row position. The constructor walks the
 * cursor once to map each ayat_id to its row index and to build the sorted section labels that
 * quick scroll reads through getSections and getPositionForSection. Callers mark rows by position
 * through toggleSelected, which gives a highlight background, and through audioSelected, which
 * colours one row's Arabic text blue; getView reads both lists on every bind.
 */
package wd.pkh.alhadi.databases;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import wd.pkh.alhadi.Pengaturan;
import wd.pkh.alhadi.R;

/**
 * Cursor adapter for ayat rows, indexing sections by ayat id for quick scroll.
 */
public class MyCursorAdapter extends SimpleCursorAdapter implements 
															SectionIndexer {
	
    /**
     * Caches the two TextViews in the row's tag so a reused row skips findViewById.
     */
    public class ViewHolder {
        public TextView arti;
        public TextView arab;
    }

	private String[] sections;
	private int selectedPos = -1;
	/**
	 * These are positions, not database ids, because getView checks them against the row position.
	 */
	private final ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	private final ArrayList<Integer> selectedAudIds = new ArrayList<Integer>();
	/**
	 * Maps ayat_id text to its cursor row; a repeated ayat_id keeps the last row.
	 */
	private final HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	private Typeface font, fontArti;
	private int size1, size2, warna1, warna2;

	public MyCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);

		// With a null or empty cursor the loop never runs, so sections stays null and the fonts,
		// sizes and colours keep their defaults.
		if (c != null) {
			int i = 0;
			if (c.moveToFirst()) {
				do {
					String ayatId = c.getString(c
							.getColumnIndexOrThrow("ayat_id"));
					String hitung = c.getString(c
							.getColumnIndexOrThrow("nama"));

					alphaIndexer.put(ayatId, i);
					ArrayList<String> alkitab = new ArrayList<>();
					alkitab.add(hitung);

					// The section list is rebuilt from all keys seen so far on each row; after the
					// last row it holds every ayat_id that parses as an integer, in numeric order,
					// so keys "10", "2" and "1" give "1", "2", "10".
					Set<String> sectionLetters = alphaIndexer.keySet();
					ArrayList<String> sectionList = new ArrayList<String>(
							sectionLetters);
					ArrayList<Integer> intArr = getIntegerArray(sectionList);
					Collections.sort(intArr);

					sections = new String[intArr.size()];

                    if(Pengaturan.getFont(mContext).equals("0")){
                        font = Typeface.createFromAsset(mContext.getAssets(), "fonts/me_quran.ttf");
                    }else if(Pengaturan.getFont(mContext).equals("1")){
                        font = Typeface.createFromAsset(mContext.getAssets(), "fonts/trado.ttf");
                    }

                    if(Pengaturan.getFontSize(mContext).equals("0")){
                        size1 = 25;
                    }else if(Pengaturan.getFontSize(mContext).equals("1")){
                        size1 = 30;
                    }else if(Pengaturan.getFontSize(mContext).equals("2")){
                        size1 = 36;
                    }

                    if(Pengaturan.getFontSizeTerjemah(mContext).equals("0")){
                        size2 = 12;
                    }else if(Pengaturan.getFontSizeTerjemah(mContext).equals("1")){
                        size2 = 14;
                    }else if(Pengaturan.getFontSizeTerjemah(mContext).equals("2")){
                        size2 = 18;
                    }

                    // A theme value outside "0" to "4" leaves both colours at 0, which is fully
                    // transparent.
                    if (Pengaturan.getTema(mContext).equals("0")) {
                        warna1 = Color.rgb(235, 240, 195);
                        warna2 = Color.rgb(250, 255, 210);
                    } else if(Pengaturan.getTema(mContext).equals("1")){
                        warna1 = Color.rgb(252, 220, 253);
                        warna2 = Color.rgb(246, 238, 246);
                    } else if(Pengaturan.getTema(mContext).equals("2")){
                        warna1 = Color.rgb(255, 248, 215);
                        warna2 = Color.rgb(254, 251, 237);
                    } else if(Pengaturan.getTema(mContext).equals("3")){
                        warna1 = Color.rgb(254, 255, 180);
                        warna2 = Color.rgb(255, 255, 222);
                    } else if(Pengaturan.getTema(mContext).equals("4")){
                        warna1 = Color.rgb(190, 230, 230);
                        warna2 = Color.rgb(243, 252, 252);
                    }

					fontArti = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
					
					for (int j = 0; j < intArr.size(); j++) {

						// Labels are rewritten from the parsed int, so getPositionForSection finds
						// them in alphaIndexer only when ayat_id is written exactly as
						// Integer.toString writes it.
						sections[j] = intArr.get(j).toString();
					}
					++i;

				} while (c.moveToNext());
			}
		}

	}

	public void setSelectedPosition(int pos) {
		selectedPos = pos;
	}

	public int getSelectedPosition() {
		return selectedPos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

				// Creating ViewHolder and InflateParams
        ViewHolder holder;


                        // If holder not exist then locate all view from UI file.
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              convertView = inflater.inflate(R.layout.row_surat, parent, false);

            // objectHolder instance
            holder = new ViewHolder();

             holder.arab = convertView.findViewById(R.id.arab);
             holder.arti = convertView.findViewById(R.id.arti);

             convertView.setTag(holder);
                        }
                        else {
             // view already defined, retrieve view details
				holder = (ViewHolder) convertView.getTag();}


		// ORs in subpixel text so the view's other paint flags stay set.
		holder.arab.setPaintFlags(holder.arab.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
  		holder.arab.setTypeface(font, Typeface.NORMAL);
  		holder.arab.setGravity(Gravity.END);
  		holder.arab.setTextSize(size1);
  		holder.arti.setTypeface(fontArti, Typeface.NORMAL);
  		holder.arti.setTextSize(size2);
  		
  		convertView.setLongClickable(true);
  		Cursor cursor = (Cursor) getItem(position);
  		String arab = cursor.getString(cursor.getColumnIndex("nama"));
  		String arti = cursor.getString(cursor.getColumnIndex("arti"));
  		
  		// Type "0" wraps each occurrence of the fixed Arabic sequence in a #c54444 font tag and
  		// renders it through Html.fromHtml; type "1" shows the text as stored; any other value
  		// keeps the reused view's text.
  		if(Pengaturan.getQuranType(mContext).equals("0")){
  		String arabtanpaspasi = arab.replace("\u0671\u0644\u0644\u064e\u0651\u0670\u0647\u0652",
  				"<font color='#c54444'>\u0671\u0644\u0644\u064e\u0651\u0670\u0647\u0652</font>");
  		holder.arab.setText(Html.fromHtml(arabtanpaspasi));
  		} else if (Pengaturan.getQuranType(mContext).equals("1")){
  		holder.arab.setText(arab);
  		}

  		holder.arab.setGravity(Gravity.END);
  		// The number shown is the position plus one, not the ayat_id column.
  		holder.arti.setText((position+1) + ". " + arti);
		
		// A selected row only gets the highlight background; its text colour stays as the reused
		// view last had it.
		if (selectedIds.contains(position)) {
			convertView.setBackgroundColor(Color.rgb(255, 220, 57));
        } else {
		if (selectedAudIds.contains(position)) {
           holder.arab.setTextColor(Color.rgb(59, 108, 220));
        } else{
            holder.arab.setTextColor(Color.rgb(25, 25, 25));
        }

        // Unselected rows alternate the two theme colours, with warna1 on even positions and
        // warna2 on odd ones.
        if(position%2 == 0){
            convertView.setBackgroundColor(warna1);
        }else {
            convertView.setBackgroundColor(warna2);
        }
    }
      		
		return convertView;
	}

	/**
	 * Looks the label back up to get its row index; a label absent from alphaIndexer gives null,
	 * which fails when unboxed to int.
	 */
	@Override
	public int getPositionForSection(int section) {

		return alphaIndexer.get(sections[section]);
	}

	/**
	 * Every position reports section 0.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return 0;

	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	private ArrayList<Integer> getIntegerArray(ArrayList<String> stringArray) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		// Non-numeric strings are logged and dropped, so they get no section.
		for (String stringValue : stringArray) {
			try {
				// Convert String to Integer, and store it into integer
				// array list.
				result.add(Integer.parseInt(stringValue));
			} catch (NumberFormatException nfe) {

				Log.w("NumberFormat", "Parsing failed! " + stringValue
						+ " can not be an integer");
			}
		}
		return result;
	}

	/**
	 * Takes an Integer so remove(Object) drops that value; an int argument would pick remove(int)
	 * and drop by index instead.
	 */
	public void toggleSelected(Integer id) { 

		if (selectedIds.contains(id))
			selectedIds.remove(id);
		else
			selectedIds.add(id);

	}

    /**
     * Keeps at most one audio position, replacing any earlier one.
     */
    public void audioSelected(Integer id) {

        selectedAudIds.clear();
        selectedAudIds.add(id);

    }

    /**
     * Leaves the list empty whatever id is passed.
     */
    public void remAudioSelected(Integer id) {

        selectedAudIds.remove(id);
        selectedAudIds.clear();

    }

}
