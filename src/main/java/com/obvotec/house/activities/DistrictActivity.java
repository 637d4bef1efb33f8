/*
 * Lists the districts of the city passed as "cityId" and returns the tapped one to the caller.
 * AZActivity supplies the list screen; this class fetches the data in initLogic, fills azList in
 * success and hands the choice back through setResult.
 */
package com.obvotec.house.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelnolin.framework.http.HttpHelper;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.http.Request.ReqStyle;
import com.pelnolin.framework.tools.Prompt;
import com.google.gson.reflect.TypeToken;
import com.obvotec.house.beans.DistrictBean;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.ObvoTec;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class DistrictActivity extends AZActivity
{
    @Override
    protected void initLogic()
    {
        super.initLogic();
        getDistrict();
    }

    private void getDistrict()
    {
        Prompt.showLoadingDialog("数据加载中...", this);
        String cityId = this.getIntent().getStringExtra("cityId");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("cityId", cityId);
        LouRequest lRequest = new LouRequest(this);
        lRequest.setUrl("https://api.housing.example/common/districts.html");
        lRequest.setResult(this);
        lRequest.setParams(map);
        // The request is tagged with the city id and given ObvoTec.HTTP_CACHE_HOUR as its cache
        // validity.
        lRequest.setMark(cityId);
        lRequest.setCacheValid(ObvoTec.HTTP_CACHE_HOUR);
        lRequest.setReqStyle(ReqStyle.REQ_POST);
        lRequest.execute();
    }

    @Override
    public void success(Request req, Object data)
    {
        // The dialog is dismissed for every response, before the URL is checked.
        Prompt.dismissLoadingDialog();
        if (req.getUrl().equals("https://api.housing.example/common/districts.html"))
        {
            // An anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // DistrictBean objects.
            Type type = new TypeToken<ArrayList<DistrictBean>>()
            {
            }.getType();
            azList = HttpHelper.getGson().fromJson(data.toString(), type);
            // AZInitialize is then run on the freshly parsed azList.
            new AZInitialize().execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        // position is used as an index into tempBeans, not azList.
        DistrictBean areaBean = (DistrictBean) tempBeans.get(position)
                .getData();
        Intent data = new Intent();
        data.putExtra("data", areaBean);
        setResult(Activity.RESULT_OK, data);
        this.finish();
    }
}
