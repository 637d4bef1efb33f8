/*
 * Lists AZBean rows by name and shows a letter header on the first row of each sort letter.
 * getView finds that row with getLetterForSection, a linear scan from the top that runs again for
 * every row drawn. Only the first row with a letter gets the header, so rows must be grouped by
 * letter for each group to show one header.
 */
package com.obvotec.house.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvotec.house.R;
import com.obvotec.house.beans.AZBean;

import java.util.ArrayList;

/**
 * A-Z list: each row shows its name, and the first row of a letter also shows that letter.
 */
public class AZAdapter extends BaseAdapter {
	private Activity act;
	private ArrayList<AZBean> beans;

	public AZAdapter(Activity act, ArrayList<AZBean> beans) {
		this.act = act;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder views = null;
		if (convertView == null) {
			views = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.item_az, parent, false);
			views.letterText = (TextView) convertView.findViewById(R.id.letterText);
			views.nameText = (TextView) convertView.findViewById(R.id.nameText);
			convertView.setTag(views);
		} else {
			views = (ViewHolder) convertView.getTag();
		}

		AZBean bean = beans.get(position);
		String letter = bean.getSortLetter();
		// For letters A, A, B the headers appear at positions 0 and 2; the else branch hides the
		// header on a recycled row.
		if (position == getLetterForSection(letter.charAt(0))) {
			views.letterText.setVisibility(View.VISIBLE);
			views.letterText.setText(letter);
		} else {
			views.letterText.setVisibility(View.GONE);
		}
		views.nameText.setText(bean.getAzName());
		return convertView;
	}

	/**
	 * The first position whose sort letter is the given one, or -1 when no row has it.
	 */
	public int getLetterForSection(char section) {
		// Compares only the first character of each sort letter.
		for (int i = 0; i < beans.size(); i++) {
			if (beans.get(i).getSortLetter().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	class ViewHolder {
		TextView letterText;
		TextView nameText;
	}

}
