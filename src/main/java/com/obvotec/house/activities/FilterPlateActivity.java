/*
 * Shows a two-level picker of districts and their plates and returns the chosen pair to the
 * caller. One POST request, cached for an hour, loads every area, and success splits the list by
 * parent id into the district list and a pool of plates. Tapping a district marks it and refills
 * the visible plate list with that district's children. Tapping a plate puts both codes and names
 * into the result and finishes. The plate list stays empty until a district is tapped, so code1
 * and name1 are always set when a plate is chosen.
 */
package com.obvotec.house.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.adapter.DistrictAdapter;
import com.obvotec.house.adapter.PlateAdapter;
import com.obvotec.house.beans.AreaBean;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.views.TopLayoutView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class FilterPlateActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ListView dcListView, plateListView;
	
	/**
	 * dcBeans backs the district list and plateBeans holds every plate; visPalateBeans is the
	 * subset actually shown, rebuilt on each district tap.
	 */
	private ArrayList<AreaBean> dcBeans, plateBeans, visPalateBeans;
	private DistrictAdapter dcAdapter;
	private PlateAdapter plateAdapter;
	private TopLayoutView topLayoutView;
	/**
	 * Code and name of the last tapped district, sent back together with the chosen plate.
	 */
	private String code1, name1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_plate);
		initViews();
		initLogic();
	}
	private void initLogic() {
		topLayoutView.setParameter(this, "区域/板块");
		dcBeans = new ArrayList<AreaBean>();
		plateBeans = new ArrayList<AreaBean>();
		visPalateBeans = new ArrayList<AreaBean>();
		dcAdapter = new DistrictAdapter(this, dcBeans);
		plateAdapter = new PlateAdapter(this, visPalateBeans);
		dcListView.setAdapter(dcAdapter);
		plateListView.setAdapter(plateAdapter);
		dcListView.setOnItemClickListener(this);
		plateListView.setOnItemClickListener(this);
		// The dialog is dismissed in success when the response arrives.
		Prompt.showLoadingDialog(R.string.loading, this);
		getData();
	}
	private void getData() {
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.rental.example/location/regionscopes.html");
		// cache for one hour
		louRequest.setCacheValid(ObvoTec.HTTP_CACHE_HOUR);
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setResult(this);
		louRequest.execute();
	}
	private void initViews() {
		topLayoutView = (TopLayoutView) findViewById(R.id.topLayout);
		dcListView = (ListView) findViewById(R.id.dcListView);
		plateListView = (ListView) findViewById(R.id.plateListView);
	}
	@Override
	public void success(Request req, Object data) throws JSONException {
		Prompt.dismissLoadingDialog();
		Type type = new TypeToken<ArrayList<AreaBean>>(){
		}.getType();
		ArrayList<AreaBean> allData = HttpHelper.getGson().fromJson(data.toString(), type);
		if(allData == null || allData.isEmpty()){
			return;
		}
		// A placeholder entry heads the district list, added only when the response holds data.
		dcBeans.add(new AreaBean("不限", "0"));
		// entries with parent "0" are districts, the rest are plates
		for(AreaBean areaBean:allData){
			if("0".equals(areaBean.getParent_id())){
				dcBeans.add(areaBean);
			}else {
				plateBeans.add(areaBean);
			}
		}
		dcAdapter.notifyDataSetChanged();
		plateAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if(parent.getId()==dcListView.getId()){
			AreaBean areaBean = dcBeans.get(pos);
			code1 = areaBean.getId();
			name1 = areaBean.getCname();
			// Clears the flag on every district and then sets it on this one, so only one row is
			// marked at a time.
			markSel(areaBean);
			dcAdapter.notifyDataSetChanged();
			refreshPlateData(code1);
		}else if (parent.getId()==plateListView.getId()) {
			AreaBean areaBean = visPalateBeans.get(pos);
			Intent data = new Intent();
			data.putExtra("code1", code1);
			data.putExtra("name1", name1);
			data.putExtra("code2", areaBean.getId());
			data.putExtra("name2", areaBean.getCname());
			setResult(RESULT_OK, data);
			finish();
		}
	}
	private void refreshPlateData(String code1) {
		visPalateBeans.clear();
		// The plate list also starts with a placeholder, followed by plates whose parent id equals
		// the district code; for example, tapping a district with id 5 keeps only the plates with
		// parent 5.
		visPalateBeans.add(new AreaBean("不限", "0"));
		for(AreaBean areaBean:plateBeans){
			if(code1.equals(areaBean.getParent_id())){
				visPalateBeans.add(areaBean);
			}
		}
		plateAdapter.notifyDataSetChanged();
	}
	private void markSel(AreaBean areaBean) {
		for(AreaBean bean:dcBeans){
			bean.setIsShow(false);
		}
		areaBean.setIsShow(true);
	}
}
