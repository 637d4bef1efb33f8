package com.obvotec.house.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.BitmapTools;
import com.pelnolin.framework.tools.Prompt;
import com.obvotec.house.R;
import com.obvotec.house.beans.IBrowserImage;
import com.obvotec.house.beans.ImageBean;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.PhotoManager;
import com.obvotec.house.logic.SharePre;
import com.obvotec.house.views.TopLayoutView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCircleActivity extends BaseActivity implements View.OnClickListener {


    private TopLayoutView topLayout;
    private ImageView mainImg;
    private TextView addressText;

    private EditText titleEdit;
    private EditText contentEdit;

    private CircleBean circleBean;

    private ImageBean imageBean;
    private SharePre sharePre;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private PhotoManager photoManager;
    private TextView cityText;
    private TextView titleSizeText,contentSizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle);

        initViews();
        initLogic();
    }

    private void initLogic() {
        circleBean = new CircleBean();
        imageBean = new ImageBean();
        sharePre = new SharePre(this);

        imageLoader=ImageLoader.getInstance();
        String cachePath=imageLoader.getDiskCache().getDirectory().getAbsolutePath();
        photoManager=new PhotoManager(cachePath+"/");

        topLayout.setParameter(this, "创建圈子");
        topLayout.addRightText("创建", "rightBtn");
        topLayout.setOnClickListener(this);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        titleEdit.addTextChangedListener(new TextSizeWatcher(titleSizeText,20));
        contentEdit.addTextChangedListener(new TextSizeWatcher(contentSizeText,150));

        // Falls back to a fixed city id and name when this user has none stored.
        String cityId = sharePre.getWithUser("cityId", "001009001");
        String cityName = sharePre.getWithUser("cityName","上海");
        circleBean.city_id = cityId;
        circleBean.city_name = cityName;
        cityText.setText(cityName);
    }

    private void initViews() {
        topLayout = (TopLayoutView) findViewById(R.id.topLayout);
        addressText = (TextView) findViewById(R.id.addressText);

        titleEdit = (EditText) findViewById(R.id.titleEdit);
        contentEdit = (EditText) findViewById(R.id.contentEdit);
        mainImg = (ImageView) findViewById(R.id.mianImg);
        cityText = (TextView) findViewById(R.id.cityText);


        titleSizeText = (TextView) findViewById(R.id.titleSizeText);
        contentSizeText = (TextView) findViewById(R.id.contentSizeText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case Menu.NONE:
                // Any other view with id Menu.NONE falls through here, so the tag must match the
                // one given to addRightText.
                if (!"rightBtn".equals(v.getTag())) break;
                String titleStr=titleEdit.getText().toString();
                String contentStr=contentEdit.getText().toString();

                // Checks run in order and only the first failure is shown. Length rules use
                // trimmed text, but the untrimmed text is what gets stored.
                if(TextUtils.isEmpty(circleBean.scope_id) || TextUtils.isEmpty(circleBean.region_id)){
                    Toast.makeText(this, "请选择区域和板块", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(titleStr) || titleStr.trim().length()<2){
                    Toast.makeText(this,"标题至少2个字哦",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(contentStr) || contentStr.trim().length()<5){
                    Toast.makeText(this,"内容至少5个字哦",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(imageBean.getFilePath())){
                    Toast.makeText(this,"请添加圈子封面图片",Toast.LENGTH_SHORT).show();
                }else{
                    circleBean.title = titleStr;
                    circleBean.describe = contentStr;
                    // Creation takes two requests: UploadSyn posts the cover image, and its
                    // response in success then starts submit.
                    new UploadSyn().execute();
                }
                break;
            case R.id.addressLyt:
                Intent intent=new Intent(this,FilterPlateActivity.class);
                startActivityForResult(intent, 2001);
                break;
            case R.id.mianImg:
                // With no cover yet, tapping picks one; otherwise it opens the browser, where the
                // cover can be removed.
                if(TextUtils.isEmpty(imageBean.getFilePath())){
                    toGetImage();
                }else{
                    ArrayList<ImageBean> imgBeans=new ArrayList<>();
                    imgBeans.add(imageBean);
                    Intent intent2=new Intent(this,UploadBrowserImageActivity.class);
                    intent2.putExtra("name","封面图");
                    intent2.putExtra("imgUrls",imgBeans);
                    intent2.putExtra("imgIndex",0);
                    startActivityForResult(intent2, 1003);
                }
                break;

        }
    }


    private void submit() {
        LouRequest louRequest=new LouRequest(this);
        louRequest.setResult(this);
        louRequest.setUrl("https://api.estate-app.example/circle/create.html");
        louRequest.setParams(circleBean);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.execute();
    }

    @Override
    public void success(Request req, Object data) throws JSONException {
        // The upload reply supplies the cover's URL and id, which must be set on circleBean before
        // the create request is sent.
        if("https://img.estate-app.example/circle/circle/app/upload".equals(req.getUrl())){
            JSONObject jsonObj=new JSONObject(data.toString());
            circleBean.main_url = jsonObj.optString("imgUrl");
            circleBean.main_url_id = jsonObj.optString("imgId");
            submit();
        }else if("https://api.estate-app.example/circle/create.html".equals(req.getUrl())){
            Prompt.dismissLoadingDialog();
            Toast.makeText(this, "创建圈子成功", Toast.LENGTH_LONG).show();
            // finish only schedules the close, so the broadcast below is still sent.
            finish();

            Intent intent =new Intent("action_circle");
            intent.putExtra("task",1);
            sendBroadcast(intent);
        }
    }

    @Override
    public void faild(Request req, int status, String message) {
        super.faild(req, status, message);
    }

    private void toGetImage(){
        AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
        listDialog.setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                    startActivityForResult(photoManager.getCameraIntent(), 1001);
                }else{
                    startActivityForResult(photoManager.getPhotoIntent(), 1002);
                }
            }
        });
        listDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==RESULT_OK){
            // Results from FilterPlateActivity fill region and scope, which the create check
            // requires.
            if(requestCode==2001){
                String code1=data.getStringExtra("code1");
                String code2=data.getStringExtra("code2");
                String name1=data.getStringExtra("name1");
                String name2=data.getStringExtra("name2");

                circleBean.region_id = code1;
                circleBean.scope_id = code2;
                circleBean.region_name = name1;
                circleBean.scope_name = name2;

                addressText.setText(name1 + "｜" + name2);

            }else if(requestCode==1003){
                ArrayList<IBrowserImage> iBrowserImages = (ArrayList<IBrowserImage>) data.getSerializableExtra("data");
                if(iBrowserImages.isEmpty()){
                    imageBean.setFilePath(null);
                    mainImg.setImageResource(R.mipmap.circle_upload_img);
                }

            }else{
                // Handles 1001 (camera) and 1002 (gallery). An empty path leaves the current cover
                // unchanged.
                String imagePath=null;
                if(requestCode==1001){
                    imagePath=photoManager.getCameraPath();
                }else if(requestCode==1002){
                    imagePath=photoManager.getPhotoPath(data, this);
                }

                if(!TextUtils.isEmpty(imagePath)){
                    findViewById(R.id.mainImgTipText).setVisibility(View.GONE);
                    if(!imagePath.startsWith("file://")){
                        imagePath="file://"+imagePath;
                    }
                    imageBean.setFilePath(imagePath);

                    imageLoader.displayImage(imagePath,mainImg,options);
                }
            }
        }
    }


    class UploadSyn extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            Prompt.showLoadingDialog("上传数据中...", CreateCircleActivity.this);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Encodes and sends the cover only when it has a local path and no image id yet.
            if(TextUtils.isEmpty(imageBean.getImgId()) && !TextUtils.isEmpty(imageBean.getFilePath())){
                // Decodes at about 320x320 in RGB_565 to keep the Base64 payload small.
                Bitmap bitmap = imageLoader.loadImageSync(imageBean.getFilePath(),new ImageSize(320,320),options);
                // cancel makes onCancelled run instead of onPostExecute, which closes the dialog
                // and reports the read failure.
                if(bitmap==null){
                    cancel(false);
                    return null;
                }
                // Raw pixel size, not encoded size. For example, 320x240 in RGB_565 gives 640 x
                // 240 = 153600.
                int size=bitmap.getRowBytes()*bitmap.getHeight();
                byte[] bData = BitmapTools.bitmap2Bytes(bitmap);
                String bitmapStr = Base64.encodeToString(bData, Base64.DEFAULT);
                imageBean.setFileName(ObvoTec.getPhotoFileName(imageBean.getFilePath()));
                imageBean.setData(bitmapStr);
                imageBean.setFileSize(size);

                LouRequest request = new LouRequest(CreateCircleActivity.this);
                request.setUrl("https://img.estate-app.example/circle/circle/app/upload");
                request.setParams(imageBean);
                request.setReqStyle(Request.ReqStyle.REQ_POST);
                request.setResult(CreateCircleActivity.this);
                request.execute();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }

        @Override
        protected void onCancelled() {
            Prompt.dismissLoadingDialog();
            Toast.makeText(CreateCircleActivity.this,"图片读取失败",Toast.LENGTH_SHORT).show();
        }
    }

    class CircleBean {
        String city_id;
        String region_id;
        String scope_id;
        String main_url;
        String main_url_id;
        String title;
        String describe;

        String city_name;
        String region_name;
        String scope_name;

    }

    /**
     * Shows a live "length/max" counter, for example "12/20". It does not stop input past the max.
     */
    class TextSizeWatcher implements TextWatcher {

        private TextView textView;
        private int maxSize;

        public TextSizeWatcher(TextView textView,int maxSize){
            this.textView =textView;
            this.maxSize=maxSize;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,int after){
        }
        public void onTextChanged(CharSequence s, int start, int before,int count){
        }

        public void afterTextChanged(Editable s){
            textView.setText(s.length()+"/"+maxSize);
        }
    }
}
