/*
 * Base screen for searchable A–Z lists. A subclass supplies azList and runs AZInitialize, which
 * turns each IAZ item into an AZBean with a sort letter, sorts them and publishes them as beans.
 * beans holds the full sorted set, and tempBeans is the list the adapter shows. Each search
 * rebuilds tempBeans from beans, and SideBar touches scroll to the first row of the touched
 * letter. The title and search hint come from the "title" and "hintText" intent extras.
 */
package com.obvotec.house.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.tools.sort.SideBar;
import com.pelnolin.framework.tools.sort.SortComparator;
import com.obvotec.house.R;
import com.obvotec.house.adapter.AZAdapter;
import com.obvotec.house.beans.AZBean;
import com.obvotec.house.beans.IAZ;
import com.obvotec.house.views.TopLayoutView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public abstract class AZActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TopLayoutView topLayout;
	protected EditText searchEdit;
	private ListView listView;
	protected SideBar sideBar;
	protected TextView dialog;
	private AZAdapter adapter;

	/**
	 * Source items; they must be set before AZInitialize runs, because doInBackground reads them.
	 */
	protected ArrayList<? extends IAZ> azList;
	/**
	 * Rows the adapter displays. This one list object is cleared and refilled, never replaced, so
	 * the adapter keeps showing it.
	 */
	protected ArrayList<AZBean> tempBeans;
	/**
	 * Full sorted set that searches filter from; AZInitialize replaces it when it finishes.
	 */
	protected ArrayList<AZBean> beans;
	protected TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_az);
		initViews();
		initLogic();
	}

	protected void initLogic() {

		String title = getIntent().getStringExtra("title");
		String hintText = getIntent().getStringExtra("hintText");

		topLayout.setParameter(this, title);
		// The hint and the empty message both embed hintText, so one layout serves any kind of
		// item.
		searchEdit.setHint("输入" + hintText + "、拼音或首字母查询");
		emptyText.setText("暂无数据\n请确认您输入的" + hintText + "是否存在");

		tempBeans = new ArrayList<AZBean>();
		beans = new ArrayList<AZBean>();
		adapter = new AZAdapter(this, tempBeans);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters on every keystroke, always starting again from the full list.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter != null) {
					// A result of -1 means no row has that letter, so the list stays where it is.
					int position = adapter.getLetterForSection(s.charAt(0));
					if (position != -1) {
						listView.setSelection(position);
					}
				}
			}
		});
	}

	private void initViews() {
		topLayout = (TopLayoutView) findViewById(R.id.topLayout);
		listView = (ListView) findViewById(R.id.listView);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		dialog = (TextView) findViewById(R.id.dialog);
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		emptyText = (TextView) findViewById(R.id.emptyText);
	}

	@Override
	public void onClick(View v) {
		// Only the back control acts here, and it closes the screen.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds tempBeans from beans. Empty text shows everything. Otherwise a bean matches if its
	 * name contains the text as typed, or if its lowercased pinyin or its stored initial starts
	 * with the lowercased text. For example, "BJ" matches a bean with initial "bj" through the
	 * initial, even when the name has no "BJ". Does nothing until initLogic has created the
	 * adapter.
	 */
	private void filterData(String filterStr) {
		if (adapter != null) {
			tempBeans.clear();
			if (TextUtils.isEmpty(filterStr)) {
				tempBeans.addAll(beans);
			} else {
				for (AZBean bean : beans) {
					String name = bean.getAzName();
					String lowerCase = filterStr.toLowerCase(Locale.ENGLISH);
					if (name.contains(filterStr) ||
					// 全拼
							bean.getPinyin().toLowerCase(Locale.ENGLISH)
									.startsWith(lowerCase) ||
							// 首字母缩写
							bean.getInitial().startsWith(lowerCase)) {
						tempBeans.add(bean);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds and sorts its own beans off the UI thread; the screen's beans and the visible list are
	 * replaced only in onPostExecute, so a search never walks a list that is being filled.
	 */
	protected class AZInitialize extends AsyncTask<Void, Void, Void> {

		/**
		 * Filled privately off the UI thread, then handed over whole in onPostExecute.
		 */
		private final ArrayList<AZBean> beans = new ArrayList<AZBean>();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!beans.isEmpty()) {
				beans.clear();
			}
			for (int i = 0; i < azList.size(); i++) {
				IAZ iaz = azList.get(i);
				AZBean azBean = new AZBean();
				azBean.setAzName(iaz.getAZName());
				azBean.setPinyin(iaz.getPingYing());
				azBean.setInitial(iaz.getPYSort());
				azBean.setData(iaz.getData());
				// An item with empty pinyin gets "#" as its pinyin and its sort letter.
				if (TextUtils.isEmpty(azBean.getPinyin())) {
					azBean.setPinyin("#");
					azBean.setSortLetter("#");
				} else {
					// The sort letter is the uppercased first pinyin character if it is A–Z,
					// otherwise "#". So "zhang" gives "Z" and "3d" gives "#".
					String sortString = azBean.getPinyin().substring(0, 1)
							.toUpperCase(Locale.ENGLISH);
					if (sortString.matches("[A-Z]")) {
						azBean.setSortLetter(sortString);
					} else {
						azBean.setSortLetter("#");
					}
				}
				beans.add(azBean);
			}
			if (!beans.isEmpty()) {
				// SortComparator places "#" items after the lettered ones.
				Collections.sort(beans, new SortComparator());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Prompt.dismissLoadingDialog();
			// Runs on the UI thread and needs the adapter and tempBeans from initLogic. tempBeans
			// is refilled with the whole new sorted list.
			AZActivity.this.beans = beans;
			tempBeans.clear();
			tempBeans.addAll(beans);
			adapter.notifyDataSetChanged();
			// The empty view is attached only now, so no empty message appears while loading.
			listView.setEmptyView(findViewById(android.R.id.empty));
		}

	}
}
