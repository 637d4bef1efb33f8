/*
 * Lets the user select coupons from a list passed in the "couponBeans" extra, shows the running
 * total, and returns the chosen ids and total as the activity result. The list is held in a static
 * field, so selections carry over to the next launch while the same coupons are offered, until
 * clearCache discards it. Confirmation is refused when the total reaches the "maxCoupon" extra.
 */
package com.obvotec.house.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotec.house.R;
import com.obvotec.house.adapter.ChoiceCouponAdapter;
import com.obvotec.house.beans.CouponBean;
import com.obvotec.house.views.TopLayoutView;

import java.util.ArrayList;

/**
 * 选择优惠券页面
 */
public class ChoiceCouponActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Static, so it outlives each instance. initLogic, onClick and onItemClick all read and change
     * this shared list.
     */
    private static ArrayList<CouponBean> beans;
    private ChoiceCouponAdapter adapter;
    private TextView selectedText;
    private TopLayoutView topLayout;
    /**
     * Upper limit from the "maxCoupon" extra. The confirmed total must stay strictly below it.
     */
    private double maxCouponCnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_coupon);
        initViews();
        initLogic();
    }

    private void initLogic() {
        topLayout.setParameter(this, "选择优惠券");
        ArrayList<CouponBean> tempBeans = (ArrayList<CouponBean>)
                getIntent().getSerializableExtra("couponBeans");
        // The earlier list, with its selection states, is kept while it holds the same coupons as the
        // incoming list. Otherwise the list from the intent replaces it.
        if (beans == null || !ids(beans).equals(ids(tempBeans))) {
            beans = tempBeans;
        }
        // Without the extra this is 0.0, and any total, even 0, then fails the check in onClick.
        maxCouponCnt = getIntent().getDoubleExtra("maxCoupon", 0.0);
        adapter = new ChoiceCouponAdapter(this, beans);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshMoney();
    }

    private void refreshMoney() {
        // The total is recomputed from scratch on each call, adding coupon_money for each row
        // whose selection is 1.
        int couponCnt = 0;
        for (CouponBean bean : beans){
            if (bean.getSeleted() == 1){
                couponCnt += bean.getCoupon_money();
            }
        }
        selectedText.setText(Html.fromHtml("已选择：<font color='#e74c3a'>" + couponCnt + "元</font>"));
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        selectedText = (TextView) findViewById(R.id.selectedText);
        topLayout = (TopLayoutView) findViewById(R.id.topLayout);
        topLayout.addRightText("全选", "rightBtn");
        topLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case Menu.NONE: // 顶部右侧"全选"按钮
                // Select-all only sets rows. Tapping individual rows is the only way to deselect
                // them.
                for (CouponBean bean : beans){
                    bean.setSeleted(1);
                }
                refreshMoney();
                adapter.notifyDataSetChanged();
                break;
            case R.id.confirmBtn:
                int couponCnt = 0;
                ArrayList<String> couponIds = new ArrayList<>();
                for (CouponBean bean : beans){
                    if (bean.getSeleted() == 1){
                        couponCnt += bean.getCoupon_money();
                        couponIds.add(bean.getId());
                    }
                }
                // Example: with a limit of 50, coupons of 20 and 30 total 50 and are rejected with
                // a toast while the screen stays open. The 20 alone passes.
                if (couponCnt >= maxCouponCnt){
                    Toast.makeText(this, R.string.tip_coupon_use, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("couponIds", couponIds);
                data.putExtra("couponCnt", couponCnt);
                // The caller receives an ArrayList of String ids under "couponIds" and the int
                // total under "couponCnt".
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * Ids are collected in list order, so the same coupons in a different order count as a
     * different list in initLogic.
     */
    private static ArrayList<String> ids(ArrayList<CouponBean> list) {
        ArrayList<String> ids = new ArrayList<>();
        for (CouponBean bean : list) {
            ids.add(bean.getId());
        }
        return ids;
    }

    /**
     * After this, the next launch takes the list straight from its intent, and earlier selections
     * are lost.
     */
    public static void clearCache(){
        beans = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CouponBean couponBean = beans.get(position);
        // Each tap toggles the row between 0 and 1, and the total and rows are then refreshed.
        if (couponBean.getSeleted() == 1){
            couponBean.setSeleted(0);
        }else{
            couponBean.setSeleted(1);
        }
        refreshMoney();
        adapter.notifyDataSetChanged();
    }
}
