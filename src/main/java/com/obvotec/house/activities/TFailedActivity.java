/*
 * Shows an order that failed review, with fixed headline texts and a reason line filled in from
 * the server. initLogic reads the order id from the "id" extra, and getOrderInfo posts it,
 * encrypted with LouRSA, to the order detail endpoint. success parses the reply with Gson into a
 * TOrderDetailRel and shows its verify memo. The confirm button opens TOrder1Activity and closes
 * this screen.
 */
package com.obvotec.house.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.obvotec.house.R;
import com.obvotec.house.beans.TOrderDetailRel;
import com.obvotec.house.logic.LouRSA;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.views.ScheduleView;
import com.obvotec.house.views.TopLayoutView;

import java.util.HashMap;

import org.json.JSONException;

public class TFailedActivity extends BaseActivity implements View.OnClickListener {

	private TopLayoutView topLayout;
	private TextView statusText;
	private TextView tipText;
	private TextView noteText;
	private Button confirm;
	private ScheduleView scheduleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t_faild);
		initViews();
		initLogic();
	}

	private void initLogic() {
		scheduleView.setStatus(2);
		String id = getIntent().getStringExtra("id");
		getOrderInfo(id);
		topLayout.setParameter(this, "订单详情");
		statusText.setText("很抱歉");
		tipText.setText("您的订单未通过审核");
		// Placeholder text until success replaces it with the memo from the reply.
		noteText.setText("请求服务器失败原因");
		confirm.setText("创建新订单");
	}

	private void getOrderInfo(String id) {
		// The loading dialog opened here is closed again in success.
		Prompt.showLoadingDialog("数据加载中...", this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("order_number", LouRSA.getLouRSA().encrypt(id));
        LouRequest louRequest = new LouRequest(this);
        louRequest.setUrl("https://api.house.example/order/detail.html");
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setParams(map);
        louRequest.setResult(this);
        louRequest.execute();
	}

	@Override
	public void success(Request req, Object data) throws JSONException {
		Prompt.dismissLoadingDialog();
		// The whole reply body is parsed with the shared Gson instance from HttpHelper.
		TOrderDetailRel detailRel = HttpHelper.getGson().fromJson(data.toString(), TOrderDetailRel.class);
		noteText.setText("原因:"+detailRel.getVerifyMemo());
    }
	
	private void initViews() {
		topLayout = (TopLayoutView) findViewById(R.id.topLayout);
        statusText = (TextView) findViewById(R.id.statusText);
        tipText = (TextView) findViewById(R.id.tipText);
        noteText = (TextView) findViewById(R.id.noteText);
        confirm = (Button) findViewById(R.id.confirm);
        scheduleView = (ScheduleView) findViewById(R.id.scheduleView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			Intent intent = new Intent(this,TOrder1Activity.class);
			startActivity(intent);
			// Finishing after startActivity drops this screen from the back stack, so going back
			// from the new order does not return here.
			finish();
			break;
		case R.id.back:
        	finish();
			break;
		default:
			break;
		}
	}

}
