/*
 * Loads a city list from the server, shows it in the inherited A–Z list and returns the picked
 * city to the caller. A POST request with an hour-long cache is sent once setup logic runs, and a
 * loading dialog shows meanwhile. On success the JSON is parsed into CityBean objects and
 * AZInitialize is started. A tap sends the chosen bean back as the result.
 */
package com.obvotec.house.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.Prompt;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.beans.CityBean;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.ObvoTec;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CityActivity extends AZActivity {




    @Override
    protected void initLogic() {
        super.initLogic();
        getCities();
    }

    private void getCities(){
        Prompt.showLoadingDialog("数据加载中...", this);
        LouRequest louRequest = new LouRequest(this);
        louRequest.setUrl("https://api.estate-app.example/common/citys.html");
        louRequest.setResult(this);
        louRequest.setCacheValid(ObvoTec.HTTP_CACHE_HOUR);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.execute();
    }

    @Override
    public void success(Request req, Object data) {

        // The dialog is dismissed on any success, even for a different URL.
        Prompt.dismissLoadingDialog();
        if(req.getUrl().equals("https://api.estate-app.example/common/citys.html")){
            Type type = new TypeToken<ArrayList<CityBean>>() {}.getType();
            // azList is filled before AZInitialize is started.
            azList = HttpHelper.getGson().fromJson(data.toString(), type);
            new AZInitialize().execute();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes tempBeans, not azList.
        CityBean bean = (CityBean) tempBeans.get(position).getData();
        Intent intent = new Intent();
        intent.putExtra("data",bean);
        // The caller reads the city from the "data" extra.
        setResult(RESULT_OK,intent);
        finish();
    }
}
