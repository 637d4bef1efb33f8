/*
 * Shows the status history of one order, whose id arrives as the "id" intent extra. The id is
 * encrypted, posted as "order_id", and the response body is parsed as a list of tracking entries
 * shown in the list view.
 */
package com.obvotec.house.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.adapter.TOrderTrackerAdapter;
import com.obvotec.house.beans.OrderTrackerBean;
import com.obvotec.house.logic.LouRSA;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.views.TopLayoutView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 租客-订单详情-订单跟踪界面
 * 
 *
 */
public class TOrderTrackActivity extends BaseActivity implements View.OnClickListener{

	private ListView listView;
	
	private TopLayoutView topLayoutView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_track);
		
		initViews();
		initLogic();
	}
	
	private void initLogic() {
		topLayoutView.setParameter(this, "订单状态跟踪");
		// A missing extra leaves id null, and it is passed on to encryption as is.
		String id = getIntent().getStringExtra("id");
		
		getData(id);
	}
	
	//获取订单跟踪数据
	private void getData(String id){
		Prompt.showLoadingDialog("数据正在加载...", this);
		
		HashMap<String, String> map = new HashMap<>();
		// The order id is sent encrypted by LouRSA, not as plain text.
		map.put("order_id", LouRSA.getLouRSA().encrypt(id));		//订单id
		LouRequest louRequest = new LouRequest(this);
		louRequest.setUrl("https://api.rental-app.example/order/statuslist.html");
		louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
		louRequest.setParams(map);
		louRequest.setResult(this);
		louRequest.execute();
	}

	@Override
	public void success(Request req, Object data) throws JSONException {
		Prompt.dismissLoadingDialog();
		
		Type type = new TypeToken<ArrayList<OrderTrackerBean>>(){}.getType();
		// The whole response body must be a JSON array, unlike the list screen, which reads named
		// fields from an object.
		ArrayList<OrderTrackerBean> list = HttpHelper.getGson().fromJson(data.toString(), type);
		//设置适配器
		listView.setAdapter(new TOrderTrackerAdapter(this, list));
	}
	
	private void initViews() {
		topLayoutView = (TopLayoutView) findViewById(R.id.topLayout);
		listView = (ListView) findViewById(R.id.listView);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:		//返回
			finish();
			break;
		default:
			break;
		}
	}
}
