/*
 * Builds a filter screen with four single-choice grids (price, area, age, gender) and a
 * region/plate picker, and returns the chosen values to the caller as intent extras. One POST
 * fetches the options, and success fills each grid, putting a "不限" entry marked with showType 1 at
 * the top of each list. Taps mark one item per grid through markSel, and age and gender also store
 * the tapped item's type_no at once. On confirm, initParams turns the marked price and area labels
 * into numeric bounds, while the region and plate codes come back from FilterPlateActivity under
 * request 2001.
 */
package com.obvotec.house.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.obvotec.house.R;
import com.obvotec.house.adapter.JointFilterAdapter;
import com.obvotec.house.beans.FilterBean;
import com.obvotec.house.beans.FilterSimpleBean;
import com.obvotec.house.beans.IFilterBean;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.views.TopLayoutView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class JointFilterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TopLayoutView topLayoutView;
	private GridView priceGrid, ageGrid, genderGrid, squareGrid;
	private JointFilterAdapter priceAdapter, ageAdapter, genderAdapter, squareAdapter;
	private TextView dcName, plateName;

	private int filterResultCode = RESULT_OK;
	/**
	 * Defaults sent when nothing is picked: empty region, plate and age codes, and gender "-1",
	 * which onClick converts to an int with Integer.valueOf.
	 */
	private String code1 = "", code2 = "", age_range = "", gender = "-1";
	private String name1, name2;
	/**
	 * Filled by initParams only at confirm time, so all four start at 0.
	 */
	private int money_max, money_min, square_max, square_min;

	/**
	 * Built by generateList in success; either one stays null when the server sends no values, and
	 * a null list blocks confirm.
	 */
	private ArrayList<? extends IFilterBean> moneyList, squareList;
	private FilterBean filterBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joint_filter);
		initViews();
		initLogic();
	}

	private void initLogic() {
		topLayoutView.setParameter(this, "筛选");
		priceGrid.setOnItemClickListener(this);
		ageGrid.setOnItemClickListener(this);
		genderGrid.setOnItemClickListener(this);
		squareGrid.setOnItemClickListener(this);
		// Dismissed in success once the options arrive.
		Prompt.showLoadingDialog(R.string.loading, this);
		getData();
	}

	private void getData() {
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.rental.example/house/select.html");
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		// Responses are delivered to success on this activity.
		louRequest.setResult(this);
		louRequest.execute();
	}

	private void initViews() {
		topLayoutView = (TopLayoutView) findViewById(R.id.topLayout);
		priceGrid = (GridView) findViewById(R.id.priceGridView);
		genderGrid = (GridView) findViewById(R.id.genderGridView);
		ageGrid = (GridView) findViewById(R.id.ageGridView);
		squareGrid = (GridView) findViewById(R.id.squareGridView);
		dcName = (TextView) findViewById(R.id.dcName);
		plateName = (TextView) findViewById(R.id.plateName);
	}

	@Override
	public void success(Request req, Object data) throws JSONException {
		Prompt.dismissLoadingDialog();
		filterBean = HttpHelper.getGson().fromJson(data.toString(), FilterBean.class);
		if (filterBean.getAge_objs() != null) {
			// Inserting at index 0 of the bean's own list keeps adapter positions aligned with
			// getAge_objs(), which onItemClick indexes directly by position.
			filterBean.getAge_objs().add(0, new FilterBean.FilterFieldBean("不限", 1));
			ageAdapter = new JointFilterAdapter(this, filterBean.getAge_objs());
			ageGrid.setAdapter(ageAdapter);
		}

		if (filterBean.getGender_objs() != null) {
			filterBean.getGender_objs().add(0, new FilterBean.FilterFieldBean("不限", 1));
			genderAdapter = new JointFilterAdapter(this, filterBean.getGender_objs());
			genderGrid.setAdapter(genderAdapter);
		}

		moneyList = generateList(filterBean.getMoney());
		if (moneyList != null) {
			priceAdapter = new JointFilterAdapter(this, moneyList);
			priceGrid.setAdapter(priceAdapter);
		}

		squareList = generateList(filterBean.getSquare());
		if (squareList != null) {
			squareAdapter = new JointFilterAdapter(this, squareList);
			squareGrid.setAdapter(squareAdapter);
		}

	}

	/**
	 * Returns null for a null or empty array; otherwise it returns a "不限" entry marked 1 followed
	 * by every string marked 0, e.g. {"1000-2000","2000以上"} gives three entries with the first one
	 * selected.
	 */
	private ArrayList<? extends IFilterBean> generateList(String[] strs) {
		ArrayList<IFilterBean> list = null;
		if (strs != null && strs.length > 0) {
			list = new ArrayList<IFilterBean>();
			list.add(new FilterSimpleBean("不限", 1));
			for (int i = 0; i < strs.length; i++) {
				list.add(new FilterSimpleBean(strs[i], 0));
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.confirm:
			// Confirm does nothing until both the price and the area lists were built.
			if (moneyList != null && squareList != null) {
				initParams();
				Intent data = new Intent();
				data.putExtra("region_id", code1);
				data.putExtra("plate_id", code2);
				data.putExtra("money_max", money_max);
				data.putExtra("money_min", money_min);
				data.putExtra("square_max", square_max);
				data.putExtra("square_min", square_min);
				// gender holds a type_no string, or "-1" by default; Integer.valueOf throws on
				// text that is not a number.
				data.putExtra("gender", Integer.valueOf(gender));
				data.putExtra("age_range", age_range);
				setResult(filterResultCode, data);
				finish();
			}
			break;

		case R.id.setipLyt:
			Intent intent = new Intent(this, FilterPlateActivity.class);
			// The result is handled in onActivityResult under the same code 2001.
			this.startActivityForResult(intent, 2001);
			break;
		}
	}

	// Parses the selected price and area labels into min/max bounds ("以下" = up to, "以上" = from).
	private void initParams() {
		// Only the first item marked 1 is read; the break stops the scan.
		for (IFilterBean bean : moneyList) {
			if (bean.getShowType() == 1) {
				String txt = bean.getText();
				Pattern pattern = Pattern.compile("\\d+");
				Matcher matcher = pattern.matcher(txt);
				// A label without digits, such as "不限", sets both bounds to 0.
				if (!matcher.find()) {
					money_max = 0;
					money_min = 0;
				} else if (txt.contains("以下")) {
					money_max = Integer.valueOf(matcher.group());
					money_min = 0;
				} else if (txt.contains("以上")) {
					// Example "5000以上": min 5000 and max Integer.MAX_VALUE, while "2000以下" would
					// give max 2000 and min 0.
					money_max = Integer.MAX_VALUE;
					money_min = Integer.valueOf(matcher.group());
				} else {
					// A range such as "1000-2000" gives min 1000 and, from the second match, max
					// 2000; with only one number present, max keeps its earlier value.
					money_min = Integer.valueOf(matcher.group());
					if (matcher.find()) {
						money_max = Integer.valueOf(matcher.group());
					}
				}
				break;
			}
		}
		// Same parsing as the price loop, applied to the area list.
		for (IFilterBean bean : squareList) {
			if (bean.getShowType() == 1) {
				String txt = bean.getText();
				Pattern pattern = Pattern.compile("\\d+");
				Matcher matcher = pattern.matcher(txt);
				if (!matcher.find()) {
					square_max = 0;
					square_min = 0;
				} else if (txt.contains("以下")) {
					square_max = Integer.valueOf(matcher.group());
					square_min = 0;
				} else if (txt.contains("以上")) {
					square_max = Integer.MAX_VALUE;
					square_min = Integer.valueOf(matcher.group());
				} else {
					square_min = Integer.valueOf(matcher.group());
					if (matcher.find()) {
						square_max = Integer.valueOf(matcher.group());
					}
				}
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		filterResultCode = RESULT_OK;
		if (priceGrid.getId() == parent.getId()) {
			markSel(moneyList, position);
			priceAdapter.notifyDataSetChanged();
		} else if (ageGrid.getId() == parent.getId()) {
			// The tapped item's type_no is stored at once, while price and area are only read at
			// confirm time.
			age_range = filterBean.getAge_objs().get(position).getType_no();
			markSel(filterBean.getAge_objs(), position);
			ageAdapter.notifyDataSetChanged();
		} else if (genderGrid.getId() == parent.getId()) {
			gender = filterBean.getGender_objs().get(position).getType_no();
			markSel(filterBean.getGender_objs(), position);
			genderAdapter.notifyDataSetChanged();
		} else if (squareGrid.getId() == parent.getId()) {
			markSel(squareList, position);
			squareAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears every flag, then toggles the tapped item; because the loop has just cleared it, the
	 * tapped item always ends up marked 1.
	 */
	private void markSel(ArrayList<? extends IFilterBean> list, int pos) {
		for (IFilterBean iFilterBean : list) {
			iFilterBean.setShowType(0);
		}
		IFilterBean bean = list.get(pos);
		if (bean.getShowType() == 1) {
			bean.setShowType(0);
		} else {
			bean.setShowType(1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick from request 2001 updates the region and plate; a cancelled
		// picker keeps the earlier codes.
		if (resultCode == RESULT_OK && requestCode == 2001) {
			filterResultCode = RESULT_OK;
			code1 = data.getStringExtra("code1");
			code2 = data.getStringExtra("code2");
			name1 = data.getStringExtra("name1");
			name2 = data.getStringExtra("name2");
			dcName.setText(name1);
			plateName.setText(name2);

			// Once a place is chosen, the name row takes the place of the hint text.
			this.findViewById(R.id.siteLyt).setVisibility(View.VISIBLE);
			this.findViewById(R.id.siteTipText).setVisibility(View.GONE);
		}
		
	}

}
