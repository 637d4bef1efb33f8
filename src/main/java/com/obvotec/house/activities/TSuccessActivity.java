/*
 * Shows the result screen after a rent order is submitted or paid, choosing texts and the progress
 * step from the type extra, and offers routes to the order list or the main screen.
 */
package com.obvotec.house.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvotec.house.R;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.views.ScheduleView;
import com.obvotec.house.views.TopLayoutView;

import java.util.Calendar;

public class TSuccessActivity extends BaseActivity implements View.OnClickListener {

	private TopLayoutView topLayout;
	private ScheduleView scheduleView;
	private TextView tipText;
	private TextView statusText;
	private TextView noteText;
	private Button confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t_suc);

		initViews();
		initLogic();
	}

	private void initLogic() {
		topLayout.setParameter(this, "付房租");
		String type = getIntent().getStringExtra("type");
		// Only the paySuc type shows the paid state at step 3 with the current time; any other or
		// missing type, as when TReletDetailActivity opens it, shows the submitted state at step
		// 2.
		if ("paySuc".equals(type)) {
			statusText.setText("恭喜您");
			scheduleView.setStatus(3);
			String time = ObvoTec.getDateTimeStr(Calendar.getInstance(), System.currentTimeMillis(), true);
			tipText.setText("您的租房已于" + time + "支付成功\n" + "我们已用短信告知房东，支付机构处理中");
		} else {
			statusText.setText("订单提交成功");
			scheduleView.setStatus(2);
			tipText.setText("工作时间1小时内审核完成，将短信通知您");
			noteText.setText("通过后，即可支付");
		}
		confirm.setText("查看我的房租订单");
	}

	private void initViews() {
		topLayout = (TopLayoutView) findViewById(R.id.topLayout);
		tipText = (TextView) findViewById(R.id.tipText);
		statusText = (TextView) findViewById(R.id.statusText);
		noteText = (TextView) findViewById(R.id.noteText);
		confirm = (Button) findViewById(R.id.confirm);
		scheduleView = (ScheduleView) findViewById(R.id.scheduleView);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:	//查看房租订单
			Intent intent = new Intent(this, TOrderListActivity.class);
			// CLEAR_TOP drops screens above an existing order list instance; this screen then
			// finishes.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.back:
			// Back returns to the main screen the same way instead of simply closing.
			Intent intent2 = new Intent(this, TMainActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
			finish();
			break;
		}
	}
}
