/*
 * Fetches the cities that are online, lists them, and closes the screen when the user taps a city
 * whose opened flag is 1 or clicks any view wired to onClick. initViews starts the request as soon
 * as the list is found. success replaces beans with the parsed list and installs a new adapter on
 * each response.
 */
package com.obvotec.house.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.R;
import com.obvotec.house.adapter.JointCityAdapter;
import com.obvotec.house.beans.JointCityRel;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.views.TopLayoutView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class JointCityActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private ListView listView;
    private TopLayoutView topLayoutView;
    private ArrayList<JointCityRel> beans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joint_city);
        initViews();
    }

    private void initViews() {

        listView = (ListView) findViewById(R.id.listView);
        topLayoutView = (TopLayoutView) findViewById(R.id.topLayout);
        topLayoutView.setParameter(this, "选择城市");
        listView.setOnItemClickListener(this);
        // The request starts only after the item listener is set.
        getData();

    }

    private void getData() {
        Prompt.showLoadingDialog(R.string.loading, this);
        LouRequest louRequest = new LouRequest(this);
        louRequest.setUrl("https://api.circlehome.example/common/onlinecity.html");
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setResult(this);
        louRequest.execute();
    }


    @Override
    public void success(Request req, Object data) throws JSONException {
            Prompt.dismissLoadingDialog();
                Type type = new TypeToken<ArrayList<JointCityRel>>() {}.getType();

                beans = HttpHelper.getGson().fromJson(data.toString(), type);

                // A fresh adapter is built around the new list each time a response arrives.
                listView.setAdapter(new JointCityAdapter(this,beans));

    }


    @Override
    public void onClick(View v) {
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // beans is assigned only in success, and rows exist only once that adapter is set.
        JointCityRel jointCityRel = beans.get(position);
        // Cities not marked opened keep the screen open.
        if (jointCityRel!=null && jointCityRel.getOpened() == 1){
            this.finish();
        }
    }
}
