/*
 * Shows the address of an existing order and offers two ways onward: renewing the lease through
 * TReletDetailActivity, or starting a new order in TOrder1Activity. The order arrives as the
 * "data" extra and is passed on unchanged for the renewal.
 */
package com.obvotec.house.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvotec.house.R;
import com.obvotec.house.beans.FillOrderBean;
import com.obvotec.house.views.TopLayoutView;

/**
 * Description:续租
 */
public class TReletActivity extends BaseActivity implements View.OnClickListener {

    private TopLayoutView topLayout;

    private TextView addressText;

    private FillOrderBean orderBean;//填单数据对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_t_relet);
        initViews();
        initLogic();
    }

    private void initLogic() {
        topLayout.setParameter(this,"续租");

        // The "data" extra is required, because the address line reads from it straight away.
        orderBean = (FillOrderBean) getIntent().getSerializableExtra("data");

        StringBuilder sb = new StringBuilder();
        // City, district and street address are joined by single spaces.
        sb.append(orderBean.getCityName()).append(" ").append(orderBean.getDistrictName())
                .append(" ").append(orderBean.getAddress());

        addressText.setText(sb.toString());
    }

    private void initViews() {
        topLayout = (TopLayoutView) findViewById(R.id.topLayout);
        addressText = (TextView) findViewById(R.id.addressText);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.reletLyt:
                Intent intent = new Intent(this,TReletDetailActivity.class);
                intent.putExtra("data",orderBean);
                // Request code 1011; onActivityResult closes this screen when the detail screen
                // returns code 4444.
                startActivityForResult(intent, 1011);
                break;
            case R.id.moveHouse:
                intent = new Intent(this,TOrder1Activity.class);
                startActivity(intent);
                // Finished so that going back from the new order does not return to this screen.
                finish();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4444 is the only result code acted on; any other code keeps this screen open.
        if(resultCode == 4444){
            finish();
        }
    }
}
