/*
 * Shows a tenant's rental orders for a chosen year, or for all years, with the total rent paid,
 * and pages through them as the user scrolls. One shared parameter map drives every request:
 * "year" filters the list and "time" is the paging cursor, 0 for the first page or else the create
 * time of the last loaded order. The success callback either replaces or appends to orderRels,
 * depending on that cursor. The year picker, loadMore and onNewIntent each change the map and call
 * getOrderList again.
 */
package com.obvotec.house.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.views.MoreListView;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.adapter.TOrderListAdapter;
import com.obvotec.house.beans.TOrderListRel;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.views.TopLayoutView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租客-租房订单列表界面
 * 
 *
 */
public class TOrderListActivity extends BaseActivity implements View.OnClickListener, 
					AdapterView.OnItemClickListener, MoreListView.OnMoreRefresh{

	private TopLayoutView topLayoutView;
	private TextView yearPriceText,			//这年租房价格
						payTipText;		//这年/累计 支付房租(元)
	private MoreListView listView;
	
	private TOrderListAdapter adapter;
	private ArrayList<TOrderListRel> orderRels;
	/**
	 * Mutated in place by every reload path, so its "year" and "time" values always describe the
	 * request most recently sent.
	 */
	private HashMap<String, Object> map;		//请求参数
	
	private int year = 2015;
	/**
	 * Remembers which row opened the detail screen so onActivityResult can update that same row.
	 */
	private int dataPos;		//点击的数据列表position
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t_order_list);
		
		initViews();
		initLogic();
	}
	
	private void initLogic() {
		map = new HashMap<>();
		map.put("limit", ObvoTec.PAGE_LIMIT);
		// Values are autoboxed as Integer here, which the (Integer) cast in the picker handler
		// depends on.
		map.put("sort", -1);
		map.put("year", year);
		map.put("time", 0);
		
		orderRels = new ArrayList<>();
		
		topLayoutView.setParameter(this, "房租订单");
		topLayoutView.addRightImg(R.mipmap.icon_nav_calendar ,"rightImg1");
		topLayoutView.setOnClickListener(this);
		
		listView.setOnMoreRefresh(this);		//MoreListView->OnMoreRefresh
		adapter = new TOrderListAdapter(this, orderRels);
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setOnItemClickListener(this);
		
		// Must run after map is filled, because the tip text is chosen from map's "year", not from
		// the field.
		refreshTipText();
		
		Prompt.showLoadingDialog(R.string.loading, this);
		getOrderList();
	}
	
	//获取T端-租房列表
	private void getOrderList(){
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.rental-app.example/order/list.html");
		louRequest.setParams(map);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setResult(this);
		louRequest.execute();
	}
	
	private void initViews() {
		topLayoutView = (TopLayoutView) findViewById(R.id.topLayout);
		yearPriceText = (TextView) findViewById(R.id.yearPriceText);
		payTipText = (TextView) findViewById(R.id.payTipText);
		listView = (MoreListView) findViewById(R.id.listView);
	}
	
	//刷新提示文字(某年支付租房，累计支付租房)
	private void refreshTipText(){
		if (Integer.valueOf(map.get("year").toString()) == 0) {
			payTipText.setText("您一共累计支付房租(元)");
		}else {
			payTipText.setText("您" + year + "年累计支付房租(元)");
		}
	}

	@Override
	public void success(Request req, Object data) throws JSONException {
		Prompt.dismissLoadingDialog();
		refreshTipText();
		
		JSONObject jsonObj = new JSONObject(data.toString());
		// optDouble yields NaN for a missing key; NaN > 0 is false, so the total then shows "0".
		double allMoney = jsonObj.optDouble("all_money");
		if (allMoney > 0) {
			yearPriceText.setText(ObvoTec.formatCurrency(allMoney));
		}else{
			yearPriceText.setText("0");
		}
		//租客-租房订单列表
		Type type = new TypeToken<ArrayList<TOrderListRel>>(){}.getType();
		ArrayList<TOrderListRel> rels = HttpHelper.getGson().fromJson(jsonObj.optString("orders").toString(), type);
		// A cursor of 0 marks a first-page load (initial, new intent or year change), so old rows
		// are dropped before the new ones are added.
		if (Long.valueOf(map.get("time").toString()) == 0) {
			orderRels.clear();
		}
		if (!(rels == null || rels.isEmpty())) {
			orderRels.addAll(rels);
			adapter.notifyDataSetChanged();
			// A full page means more may exist: with a limit of 10, 10 rows enable load-more and 7
			// rows disable it.
			if (rels.size() >= ObvoTec.PAGE_LIMIT) {
				listView.setRefreshMore(true);
			}else {
				listView.setRefreshMore(false);
			}
		}else {
			adapter.notifyDataSetChanged();
			listView.setRefreshMore(false);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Prompt.showLoadingDialog(R.string.loading, this);		//加载中
		// Resets only the cursor, keeping the chosen year, so the first page of the current filter
		// reloads.
		map.put("time", 0);
		getOrderList();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case Menu.NONE:		//选择时间
			// The calendar image added in initLogic is matched by id Menu.NONE together with its
			// tag; other views with that id do nothing.
			if (!"rightImg1".equals(v.getTag())) break;
			final NumberPicker picker = ObvoTec.getNumberPicker(this);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setView(picker);
			alertDialog.setNegativeButton(R.string.cancel, null);
			alertDialog.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int pos = picker.getValue();
					if (pos != 0) {			//0 全部
						// Picker entries after index 0 are year labels; the trailing 年 is stripped
						// and the rest parsed as the year number.
						year = Integer.valueOf(ObvoTec.YEARS[pos].replace("年", ""));
					}else {
						year = 0;
					}
					int oldYear = (Integer) map.get("year");		//上次选择的时间
					// Choosing the same filter again sends no request; a change also resets the
					// cursor so the response replaces the list.
					if (oldYear != year) {
						map.put("year", year);
						map.put("time", 0);
						
						getOrderList();
					}
				}
			});
			alertDialog.show();		//显示
			break;
		case R.id.back:		//返回
			finish();
			break;
		default:
			break;
		}
	}
	
	//点击列表条目
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or beyond the data size are ignored, so get() cannot go out of range.
		if (position < orderRels.size()) {
			TOrderListRel rel = orderRels.get(position);
			if (rel.getOrderStatus() == 3) {		//租房失败，跳至租房失败界面
				Intent intent = new Intent(this, TFailedActivity.class);
				intent.putExtra("id", rel.getId());
				startActivity(intent);		//启动
			}else {
				dataPos = position;
				Intent intent = new Intent(this, TOrderDetailActivity.class);
				intent.putExtra("id", rel.getId());
				startActivityForResult(intent, 2021);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 2021) {		//返回值
			// The clicked order is marked status 1 locally instead of reloading the list.
			orderRels.get(dataPos).setOrderStatus(1);
			adapter.notifyDataSetChanged();
		}
	}
	
	//加载更多
	@Override
	public void loadMore() {
		// With no rows there is no cursor to page from, so nothing is requested.
		if (!(orderRels == null || orderRels.isEmpty())) {
			TOrderListRel rel = orderRels.get(orderRels.size() - 1);
			map.put("time", rel.getCreateTime());
			getOrderList();
		}
	}
}
