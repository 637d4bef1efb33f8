/*
 * Lets the user write a topic title and body, attach pictures and post them to the create
 * endpoint. onCreate binds the views, then initLogic wires the upload helper, the length counters
 * and the optional circle header. Publishing checks the text, then either submits at once or runs
 * ImageUploadSyn, whose onUploadFinish callback calls submit. imgBeans is shared with the
 * ImageUploadBean, and camera, album and browser results all write into it at the slot index held
 * in uploadBean. On success the activity either returns a locally built TopicRel to its caller or,
 * when opened with a circle, reopens TMainActivity.
 */
package com.obvotec.house.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.http.Request.ReqStyle;
import com.pelnolin.framework.tools.Prompt;
import com.obvotec.house.R;
import com.obvotec.house.beans.CircleRel;
import com.obvotec.house.beans.IBrowserImage;
import com.obvotec.house.beans.ImageBean;
import com.obvotec.house.beans.TopicRel;
import com.obvotec.house.beans.UserBean;
import com.obvotec.house.logic.ImageUploadSyn;
import com.obvotec.house.logic.ImageUploadSyn.ImageUploadBean;
import com.obvotec.house.logic.ImageUploadSyn.OnUploadFinish;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.PhotoManager;
import com.obvotec.house.logic.SharePre;
import com.obvotec.house.views.TopLayoutView;
import com.obvotec.house.views.image.ImageGridActivity;
import com.obvotec.house.views.image.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTopicActivity extends BaseActivity implements
        OnClickListener, OnItemClickListener, OnUploadFinish
{
    private TopLayoutView topLayout;
    private EditText titleEdit;
    private EditText contentEdit;
    private GridView gridView;
    private TextView titleSizeText;
    private TextView contentSizeText;
    /**
     * The same list object is handed to ImageUploadBean, so edits here are what the uploader works
     * on; addEmptyBean keeps a blank bean at its end as the add slot while the list is below the
     * upload limit.
     */
    private ArrayList<ImageBean> imgBeans;
    /**
     * Holds the slot index (curPos) that picker results fill, as well as the grid adapter and the
     * upload limit.
     */
    private ImageUploadBean uploadBean;
    // 图片请求
    private PhotoManager photoManager;
    // 加载图片
    private ImageLoader imageLoader;
    // 图片上传同步工具
    private ImageUploadSyn imageUploadSyn;
    /**
     * Set only from the "circle" extra; when present, the circle header is shown and success
     * reopens TMainActivity instead of returning a result.
     */
    private CircleRel circleRel;

    /**
     * Request parameters filled in stages: circle_id in initLogic, title and describe on publish,
     * image ids and main_url in submit; success reads title and describe back from it.
     */
    private HashMap<String, Object> parmsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_topic);
        // initViews must run first because initLogic uses the grid, title bar and edit fields it
        // looks up.
        initViews();
        initLogic();
    }

    private void initLogic()
    {
        // 创建上传bean
        imgBeans = new ArrayList<ImageBean>();
        // The uploader gets the grid, the upload URL, the shared bean list and this activity;
        // submit later reads each bean's image id and URL.
        uploadBean = new ImageUploadBean(gridView,
                "https://img.housing.example/circle/topic/app/upload", imgBeans, this);
        imageUploadSyn = new ImageUploadSyn(uploadBean, "图片");

        gridView.setOnItemClickListener(this);

        parmsMap = new HashMap<String, Object>();
        // If the extra is missing, a null circle_id is put into the map.
        String circleID = getIntent().getStringExtra("circle_id");
        parmsMap.put("circle_id", circleID);

        imageLoader = ImageLoader.getInstance();
        // PhotoManager is given the image loader's disk cache directory with a trailing slash
        // added.
        String absolutePath = imageLoader.getDiskCache().getDirectory()
                .getAbsolutePath();
        photoManager = new PhotoManager(absolutePath + "/");
        topLayout.setParameter(this, "发表话题");
        topLayout.addRightText("发表", "rightBtn");
        topLayout.setOnClickListener(this);

        // Routes upload completion to onUploadFinish, which submits the post.
        imageUploadSyn.setOnUploadFinish(this);

        // The counters only display the length against 20 and 2000; the edits themselves are not
        // limited here.
        titleEdit.addTextChangedListener(new TextSizeWatcher(titleSizeText, 20));
        contentEdit.addTextChangedListener(new TextSizeWatcher(
                contentSizeText, 2000));
        
        circleRel = (CircleRel)getIntent().getSerializableExtra("circle");
        if(circleRel!=null)
        {
            findViewById(R.id.circleLine).setVisibility(View.VISIBLE);
            findViewById(R.id.circleLyt).setVisibility(View.VISIBLE);
            TextView circleTitleText = (TextView)findViewById(R.id.circleTitleText);
            TextView circleAddressText = (TextView)findViewById(R.id.circleAddressText);
            circleTitleText.setText(circleRel.getTitle());
            // Shows city, region and scope joined by full-width bars, for example "A｜B｜C".
            circleAddressText.setText(circleRel.getCity_name()+"｜"+circleRel.getRegion_name()+"｜"+circleRel.getScope_name());
        }
    }

    private void initViews()
    {
        topLayout = (TopLayoutView) findViewById(R.id.topLayout);
        titleEdit = (EditText) findViewById(R.id.titleEdit);
        contentEdit = (EditText) findViewById(R.id.contentEdit);
        gridView = (GridView) findViewById(R.id.gridView);
        titleSizeText = (TextView) findViewById(R.id.titleSizeText);
        contentSizeText = (TextView) findViewById(R.id.contentSizeText);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // This path opens the picker without changing curPos, so the result fills whatever slot
        // uploadBean last pointed at.
        case R.id.mianImg:
            this.toGetImage();
            return;
        case R.id.back:
            this.finish();
            return;
        // The publish action arrives as a click on a view whose id equals Menu.NONE.
        case Menu.NONE:
            // 发表
            String titleStr = titleEdit.getText().toString();
            String contentStr = contentEdit.getText().toString();

            // Length is checked after trimming but the untrimmed text is stored: "  a  " trims to
            // 1 character and is rejected, while " ab " passes and is posted with its spaces.
            if (TextUtils.isEmpty(titleStr) || titleStr.trim().length() < 2)
            {
                Toast.makeText(this, "标题至少2个字哦", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(contentStr) || contentStr.trim().length() < 5)
            {
                Toast.makeText(this, "内容至少5个字哦", Toast.LENGTH_SHORT).show();
                return;
            }
            parmsMap.put("title", titleStr);
            parmsMap.put("describe", contentStr);
            // The loading dialog stays up until success dismisses it for the create URL.
            Prompt.showLoadingDialog("上传数据中...", this);
            if (imageListIsEmpty())
            {
                submit();
            } else
            {
                // While images upload, the dialog cannot be cancelled by the user.
                Prompt.setCancelable(false);
                imageUploadSyn.execute();
            }
            return;
        }
    }

    // 判断空的图片
    private boolean imageListIsEmpty()
    {
        // Only the first slot is checked, so a blank first bean counts as no images even if later
        // beans have paths.
        return imgBeans.isEmpty()
                || TextUtils.isEmpty(imgBeans.get(0).getFilePath());
    }

    // 提交话题
    private void submit()
    {
        // Example: beans with ids "11", "" and "12" and URLs u1, u2, u3 give image_urls
        // ["11","12"] and main_url u1; beans without an id, such as the blank slot, are skipped,
        // and if none has an id, main_url is sent empty.
        String mainUrl = "";
        ArrayList<String> imageList = new ArrayList<String>();
        for (ImageBean imgBean : imgBeans)
        {
            if (!TextUtils.isEmpty(imgBean.getImgId()))
            {
                imageList.add(imgBean.getImgId());
                // 设置默认封面图
                if (TextUtils.isEmpty(mainUrl))
                {
                    mainUrl = imgBean.getImgUrl();
                }
            }
        }
        parmsMap.put("image_urls", imageList);
        parmsMap.put("main_url", mainUrl);
        LouRequest louRequest = new LouRequest(this);
        // The response comes back to success or faild on this activity.
        louRequest.setResult(this);
        louRequest.setUrl("https://api.housing.example/circle/post/create.html");
        louRequest.setParams(parmsMap);
        louRequest.setReqStyle(ReqStyle.REQ_POST);
        louRequest.execute();
    }

    @Override
    public void success(Request req, Object data) throws JSONException
    {
        // Only the create URL is handled; any other response leaves the dialog and the screen as
        // they are.
        if ("https://api.housing.example/circle/post/create.html".equals(req.getUrl()))
        {
            Prompt.dismissLoadingDialog();
            // 上传成功
            Toast.makeText(this, "发表话题成功", Toast.LENGTH_LONG).show();
            // optString yields an empty id if post_id is missing.
            String postID = new JSONObject(data.toString()).optString("post_id");
            // Without a circle, the caller gets a TopicRel built from local data rather than
            // fetched from the server.
            if(circleRel==null)
            {
                //修改本地数据
                UserBean userBean = new SharePre(this).getUserBean();
                TopicRel topicRel = new TopicRel();
                topicRel.setId(postID);
                topicRel.setUser_name(userBean.getName());
                topicRel.setCustomer_id(userBean.getSession());
                topicRel.setUser_avatar(userBean.getAvatar());
                topicRel.setUser_gender(userBean.getGender());
                topicRel.setTitle(parmsMap.get("title").toString());
                topicRel.setDescribe(parmsMap.get("describe").toString());
                // The update time is stored in seconds, hence the division by 1000.
                topicRel.setUpdate_time(System.currentTimeMillis() / 1000);
                // 设置图片
                ArrayList<String> imageList = new ArrayList<String>();
                // As in submit(), only beans with an uploaded image id are taken, so the
                // trailing empty slot adds no null URL to image_urls.
                for (ImageBean imgBean : imgBeans)
                {
                    if (TextUtils.isEmpty(imgBean.getImgId()))
                    {
                        continue;
                    }
                    if (TextUtils.isEmpty(topicRel.getMain_url()))
                    {
                        topicRel.setMain_url(imgBean.getImgUrl());
                    }
                    // Unlike submit, which sends image ids, the local copy stores image URLs.
                    imageList.add(imgBean.getImgUrl());
                }
                topicRel.setImage_urls(imageList.toArray(new String[] {}));
                // 返回数据
                Intent dataInt = new Intent();
                dataInt.putExtra("data", topicRel);
                // RESULT_OK with the "data" extra is what the caller receives; the circle branch
                // sets no result.
                setResult(Activity.RESULT_OK, dataInt);
                
            }else
            {
                //直接刷新
                sendBroadcast(new Intent(ObvoTec.ACTION_CIRCLE_STATE));
                Intent intent = new Intent(this,TMainActivity.class);
                // CLEAR_TOP brings an existing TMainActivity to the front without stacking a new
                // copy; the broadcast above makes its topic list reload on resume.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // Both branches close this screen once the post is created.
            this.finish();
        }
    }

    @Override
    public void faild(Request req, int status, String message)
    {
        // Failure handling is left entirely to BaseActivity.
        super.faild(req, status, message);
    }

    // 获取图片
    private void toGetImage()
    {
        AlertDialog.Builder listDialog = new AlertDialog.Builder(this);
        // Index 0 is the camera; any other choice opens the album.
        String[] items = new String[] { "拍照", "相册" };
        listDialog.setItems(items, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == 0)
                {
                    // Request code 1001 is matched in onActivityResult, which then reads
                    // photoManager's camera path.
                    startActivityForResult(photoManager.getCameraIntent(),
                            1001);
                } else
                {
                    Intent intent = new Intent(CreateTopicActivity.this,
                            ImageGridActivity.class);
                    // 相册
                    int maxChoice = uploadBean.getMaxUpload()
                            - imgBeans.size();
                    if (imgBeans.get(imgBeans.size() - 1).getFilePath() == null)
                    {
                        maxChoice += 1;
                    }
                    intent.putExtra("image_count", maxChoice);
                    startActivityForResult(intent,
                            1009);
                }
            }
        });
        listDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled results change nothing.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 1001)
            {
                // 拍照
                String imagePath = photoManager.getCameraPath();
                if (!TextUtils.isEmpty(imagePath))
                {
                    findViewById(R.id.mainImgTipText).setVisibility(View.GONE);
                    if (!imagePath.startsWith("file://"))
                    {
                        imagePath = "file://" + imagePath;
                    }
                    // The picture fills the slot chosen by curPos, then addEmptyBean appends a new
                    // blank slot if there is room.
                    imgBeans.get(uploadBean.getCurPos()).setFilePath(imagePath);
                    this.addEmptyBean();
                    uploadBean.getAdapter().notifyDataSetChanged();
                }
                return;
            } else if (requestCode == 1009)
            {
                // 相册返回
                @SuppressWarnings("unchecked")
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data
                        .getSerializableExtra("images");
                // This relies on data carrying the "images" extra whenever the result is OK.
                if (!images.isEmpty())
                {
                    findViewById(R.id.mainImgTipText).setVisibility(View.GONE);
                    // 取出图片
                    for (ImageItem imageItem : images)
                    {
                        // Each picked image fills curPos and advances it, and addEmptyBean has
                        // just appended the next blank slot, so the next index exists while the
                        // album kept to image_count. Starting from [blank] with curPos 0, two
                        // images give [img1, img2, blank] with curPos 2.
                        int curPos = uploadBean.getCurPos();
                        String imagePath = imageItem.getImagePath();
                        if (!imagePath.startsWith("file://"))
                        {
                            imagePath = "file://" + imagePath;
                        }
                        imgBeans.get(curPos).setFilePath(imagePath);
                        this.addEmptyBean();
                        uploadBean.setCurPos(curPos + 1);
                    }
                    uploadBean.getAdapter().notifyDataSetChanged();
                }
            } else if (requestCode == 1003)
            {
                // 更新imageList
                @SuppressWarnings("unchecked")
                ArrayList<IBrowserImage> iBrowserImages = (ArrayList<IBrowserImage>) data
                        .getSerializableExtra("data");
                // 移除原来list
                imgBeans.clear();
                // The list is rebuilt from the browser's returned entries, each cast back to
                // ImageBean, and then a blank slot is re-added.
                for (IBrowserImage iBrowserImage : iBrowserImages)
                {
                    imgBeans.add((ImageBean) iBrowserImage.getBrowserData());
                }
                this.addEmptyBean();
                uploadBean.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds one trailing blank slot only while below the upload limit and only if the last bean is
     * filled, so repeated calls add no duplicates; at the limit, for example 9 of 9, no add slot
     * appears. The last bean is read, so the list must hold at least one entry.
     */
    private void addEmptyBean()
    {
        // 添加一个空的bean
        if (imgBeans.size() < uploadBean.getMaxUpload())
        {
            if (imgBeans.get(imgBeans.size() - 1).getFilePath() != null)
            {
                imgBeans.add(new ImageBean());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        // curPos is set before anything else so that a picker result fills the tapped slot.
        uploadBean.setCurPos(position);
        ImageBean imageBean = imgBeans.get(position);
        if (imageBean.getFilePath() == null)
        {
            this.toGetImage();
        } else
        {
            // 跳转图片浏览
            Intent intent = new Intent(this, UploadBrowserImageActivity.class);
            intent.putExtra("name", "帖子图片");
            // The whole list, including the blank slot, goes to the browser with the tapped index;
            // its result comes back as request 1003.
            intent.putExtra("imgUrls", imgBeans);
            intent.putExtra("imgIndex", position);
            startActivityForResult(intent, 1003);
        }
    }

    // 上传完成
    @Override
    public void onUploadFinish()
    {
        // Called by ImageUploadSyn once its upload run ends; submit then sends whatever image ids
        // the beans hold.
        submit();
    }

    // 文字数量计算
    class TextSizeWatcher implements TextWatcher
    {
        private TextView textView;
        private int maxSize;

        public TextSizeWatcher(TextView textView, int maxSize)
        {
            this.textView = textView;
            this.maxSize = maxSize;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Example: 7 characters with a maximum of 20 shows "7/20". The label changes only on
            // edits, so it keeps its layout text until the first change.
            textView.setText(s.length() + "/" + maxSize);
        }
    }
}
