/*
 * Adapts a list of groups, each holding a list of ayat children, to an expandable list, inflating
 * list_group for headers and row_item for children and reusing any view passed in. Child rows take
 * their text sizes and Arabic layout from the Pengaturan settings each time they are drawn, and
 * pass filter through highlight so matches get an orange background. When isArab is set, the
 * search runs over the child's getArabGundul text and its offsets are applied to the reshaped
 * Arabic text; otherwise the translation is searched directly.
 */
package wd.pkh.alhadi.databases;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;

import wd.pkh.alhadi.Pengaturan;
import wd.pkh.alhadi.R;
import wd.pkh.alhadi.util.ChildInfo;
import wd.pkh.alhadi.util.GroupInfo;

/**
 * Groups come from suratList, children from each group's ayat list; filter is the search text to
 * mark.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<GroupInfo> suratList;
	private String filter;
	private boolean isArab;
	/**
	 * These are fields kept across calls, so a font-size setting other than "0", "1" or "2" leaves
	 * the size from the previous row, or 0 before any row has set it.
	 */
	private int size1, size2;
	
	public ExpandableListAdapter(Context context, ArrayList<GroupInfo> suratList, String filter, boolean isArab) {
		this.context = context;
		this.suratList = suratList;
		this.filter = filter;
		this.isArab = isArab;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<ChildInfo> ayatList = suratList.get(groupPosition)
				.getAyatList();
		return ayatList.get(childPosition);
	}

	/**
	 * Ids are positions inside the group, so the same ids repeat in every group.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

    @Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildInfo detailInfo = (ChildInfo) getChild(groupPosition, childPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.row_item, null);
		}
		
		TextView arab = convertView.findViewById(R.id.arab);
		TextView arti = convertView.findViewById(R.id.arti);

        if(Pengaturan.getFontSize(context).equals("0")){
            size1 = 25;
        }else if(Pengaturan.getFontSize(context).equals("1")){
            size1 = 30;
        }else if(Pengaturan.getFontSize(context).equals("2")){
            size1 = 36;
        }

        if(Pengaturan.getFontSizeTerjemah(context).equals("0")){
            size2 = 12;
        }else if(Pengaturan.getFontSizeTerjemah(context).equals("1")){
            size2 = 14;
        }else if(Pengaturan.getFontSizeTerjemah(context).equals("2")){
            size2 = 18;
        }

        Log.d(DBAdapter.LOG_TAG, "child pos Surat: " + detailInfo.getSurat());
        Log.d(DBAdapter.LOG_TAG, "isArab: " + isArab);

		// In Arabic mode the Arabic view gets the reshaped ayat and the translation is plain;
		// otherwise the translation is highlighted and the ayat is shown as stored.
		if(isArab){
            if(Pengaturan.getQuranType(context).equals("0")){
                String partedText = detailInfo.getAyat();

                String[] partSatuDua = partedText.split("\uFD3F");

                String finalText = "";

                if(partSatuDua.length >1){
                    String reverseText = partSatuDua[1];

                    StringBuffer sb = new StringBuffer(reverseText);
                    String rever = sb.reverse().toString();

                    String[] noAyat = rever.split("\uFD3E");
                    // The number was read backwards, so it is turned round again.
                    finalText = partSatuDua[0] + " \uFD3F" + new StringBuffer(noAyat[1]).reverse() + "\uFD3E  ";
                }

                // Search offsets come from the getArabGundul text and are placed on finalText, so
                // the marks line up only where the two texts share positions.
                arab.setText(highlight(filter, finalText, detailInfo.getArabGundul()));
                arab.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/me_quran.ttf"));
            } else if(Pengaturan.getQuranType(context).equals("1")){
                String partedText = detailInfo.getAyat();

                String[] partSatuDua = partedText.split("\uFD3F");

                String finalText = "";

                if(partSatuDua.length >1){
                    String reverseText = partSatuDua[1];

                    StringBuffer sb = new StringBuffer(reverseText);
                    String rever = sb.reverse().toString();

                    String[] noAyat = rever.split("\uFD3E");
                    // The number was read backwards, so it is turned round again.
                    finalText = partSatuDua[0] + " \uFD3F" + new StringBuffer(noAyat[1]).reverse() + "\uFD3E  ";
                }

                arab.setText(finalText);
                arab.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/me_quran.ttf"));
            }
			arti.setText(detailInfo.getArti());
		} else{
			arab.setText(detailInfo.getAyat());
			// The empty plainText makes highlight search the translation itself.
			arti.setText(highlight(filter, detailInfo.getArti(), ""));
		}
		
		arab.setTextSize(size1);
		arti.setTextSize(size2);
		
		return convertView;
	}
	

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<ChildInfo> ayatList = suratList.get(groupPosition)
				.getAyatList();
		return ayatList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return suratList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return suratList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		GroupInfo suratGroup = (GroupInfo) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.list_group, null);
		}
		TextView tv = convertView.findViewById(R.id.lblListHeader);
		tv.setText(suratGroup.getName().trim());
		return convertView;
	}


    // Marks every occurrence of pattern in text; when plainText is given,
    // positions are searched in it instead of in text.
    private static CharSequence highlight(String pattern, String text, String plainText) {

        // An empty plainText means the search runs on text itself.
        if(plainText.equals(""))
        {
            // This decomposes to NFD, strips combining marks and lowercases, so the pattern must
            // already be lowercase and unaccented to match; offsets found here are applied to the
            // original text, clamped to its length.
            String noAccentText = Normalizer.normalize(text, Normalizer.Form.NFD)
                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();

            int start = noAccentText.indexOf(pattern);
            if (start < 0) {
                return text;
            }
            int spanStart;
            int spanEnd;
            Spannable spannable = new SpannableString(text);
            // Each match gets its own span and the next search starts at its end, so matches never
            // overlap: pattern "an" in "Banan" marks [1,3) and then [3,5).
            while (start >= 0) {
                spanStart = Math.min(start, text.length());
                spanEnd = Math.min(start + pattern.length(), text.length());
                spannable.setSpan(new BackgroundColorSpan(Color.parseColor("#ffab2d")), spanStart,
                        spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = noAccentText.indexOf(pattern, spanEnd);
            }
            return spannable;
        }

        // In the Arabic branch, plainText is normalized the same way and searched, while the spans
        // go on text.
        String noAccentPlainText = Normalizer.normalize(plainText, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();

        int start = noAccentPlainText.indexOf(pattern);
        Log.d(DBAdapter.LOG_TAG, "int start span: " + start);
        if (start < 0) {
            return text;
        } else {
            int spanStart;
            int spanEnd;
            Spannable spannable = new SpannableString(text);
            while (start >= 0) {
                // Clamped to text, which the spans are set on and can be shorter than the plain
                // text.
                spanStart = Math.min(start, text.length());
                Log.d(DBAdapter.LOG_TAG, "spanStart: " + spanStart);
                spanEnd = Math.min(start + pattern.length(), text.length());
                Log.d(DBAdapter.LOG_TAG, "spanEnd: " + spanEnd);
                spannable.setSpan(new BackgroundColorSpan(Color.parseColor("#ffab2d")), spanStart,
                        spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next match is searched in the plain copy too, past this one.
                start = noAccentPlainText.indexOf(pattern, start + pattern.length());
                Log.d(DBAdapter.LOG_TAG, "int start span process: " + start);
            }
            return spannable;
        }

    }

	/**
	 * Ids are positions, so they hold only while suratList and its ayat lists keep their order.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
