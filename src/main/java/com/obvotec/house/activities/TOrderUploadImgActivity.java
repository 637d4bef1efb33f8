/*
 * Lets the user gather photos for two groups, a lease contract and a business card or badge,
 * upload them, and return both lists to the caller. Each group is an UploadBean that ties a grid
 * and its adapter to an upload URL and an ImageBean list. The last entry of that list is normally
 * an empty placeholder used as the add cell. curUploadBean names the group that the next dialog,
 * picker or browser result applies to. "完成" uploads the contract group and then the card group
 * through UploadSyn, and resultData returns RESULT_OK once every entry with a file has an imgId.
 */
package com.obvotec.house.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.pelnolin.framework.http.OnDataResult;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.BitmapTools;
import com.pelnolin.framework.tools.Prompt;
import com.obvotec.house.R;
import com.obvotec.house.adapter.TUploadGridAdapter;
import com.obvotec.house.beans.IBrowserImage;
import com.obvotec.house.beans.ImageBean;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.PhotoManager;
import com.obvotec.house.views.TopLayoutView;
import com.obvotec.house.views.image.ImageGridActivity;
import com.obvotec.house.views.image.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Description:订单上传照片
 * 1.请求上传的是租赁合同
 * 2.请求上传的是公司名片和工牌
 */
@SuppressWarnings("deprecation")
public class TOrderUploadImgActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Key of the contract list in both the incoming and the result intent, and also the value
     * compared against a grid's getTag() to tell which group was touched.
     */
    public static final String TAG_CONTRACT = "contract";//租赁合同图片的TAG

    /**
     * Same role as TAG_CONTRACT, for the card or badge group.
     */
    public static final String TAG_ENTERPRISE = "enterprise";//公司名片和工牌的TAG

    private TopLayoutView topLayoutView;

    private GridView contractGrid, enterpriseGrid;//上传图片的GridView (租赁合同、名片/工牌)

    private View contractBtn, enterpriseBtn;//上传图片的Button (租赁合同、名片/工牌)

    private ImageLoader imageLoader;//图片加载器

    private PhotoManager photoManager;

    /**
     * Set by toGetImage, onItemClick and the delete dialog, and read by onActivityResult and
     * addEmptyBean, so a result always lands in the group chosen last.
     */
    private UploadBean curUploadBean;//当前正在操作的上传数据对象,因为每个应用上传数据不一样,因此根据当前情况获取当前操作的数据

    private UploadBean contractBean, enterpriseBean;//上传时的数据对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_t_order_upload_img);

        initViews();

        initLogic();

    }

    private void initLogic() {

        imageLoader = ImageLoader.getInstance();

        topLayoutView.setParameter(this, "上传照片");

        topLayoutView.addRightText("完成", "rightBtn");

        topLayoutView.setOnClickListener(this);

        final Intent data = this.getIntent();

        // Both extras must be present, though an empty list is fine, because UploadBean calls
        // isEmpty on the list it receives. The lists are edited in place and later sent back by
        // resultData.
        ArrayList<ImageBean> pactImgs = (ArrayList<ImageBean>) data
                .getSerializableExtra(TAG_CONTRACT);

        ArrayList<ImageBean> epImgs = (ArrayList<ImageBean>) data
                .getSerializableExtra(TAG_ENTERPRISE);

        contractBean = new UploadBean(contractBtn, contractGrid,
                "https://img.upload-host.example/order/pact/app/upload", pactImgs);

        // Overrides UploadBean's default of 4, which the card group keeps. The limit counts the
        // placeholder cell as well, so a full group holds maxUpload images and no placeholder.
        contractBean.maxUpload = 8;//最大上传8张图片

        enterpriseBean = new UploadBean(enterpriseBtn, enterpriseGrid,
                "https://img.upload-host.example/order/card/app/upload", epImgs);

        // PhotoManager gets ImageLoader's disk-cache directory, with a trailing slash, as its base
        // path.
        String absolutePath = imageLoader.getDiskCache().getDirectory().getAbsolutePath();
        photoManager = new PhotoManager(absolutePath + "/");

    }

    private void initViews() {
        topLayoutView = (TopLayoutView) findViewById(R.id.topLayout);
        contractBtn = findViewById(R.id.contractBtn);
        enterpriseBtn = findViewById(R.id.enterpriseBtn);
        contractGrid = (GridView) findViewById(R.id.contractGridView);
        enterpriseGrid = (GridView) findViewById(R.id.enterpriseGridView);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Menu.NONE is the id of the "完成" text that addRightText puts in the top bar. It
            // starts the upload.
            case Menu.NONE:
                startUploadImages();
                break;
            case R.id.contractBtn:
                toGetImage(contractBean);
                break;
            case R.id.enterpriseBtn:
                toGetImage(enterpriseBean);
                break;
            case R.id.back:
                finish();
                break;
        }

    }

    /**
     * 跳转到操作图片选择操作框
     */
    private void toGetImage(UploadBean bean) {
        // Recorded before the dialog opens so that onActivityResult fills this group's list.
        curUploadBean = bean;
        AlertDialog.Builder listDialog
                = new AlertDialog.Builder(TOrderUploadImgActivity.this);

        final String[] choice = new String[]{"拍照", "相册"};
        listDialog.setItems(choice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {//拍照获取图片
                    // Request code 1001 is handled in onActivityResult, which reads the picture
                    // path back through photoManager.getCameraPath().
                    startActivityForResult(photoManager.getCameraIntent(), 1001);
                } else {
                    //设置可选择照片的数量
                    Intent intent = new Intent(TOrderUploadImgActivity.this, ImageGridActivity.class);
                    // Number of photos the gallery may return: the free slots, plus one when the
                    // last entry is the placeholder, because that cell is filled too. Example: the
                    // contract limit of 8 with 3 images and a placeholder (size 4) gives 8 - 4 + 1
                    // = 5. The get(size - 1) call relies on the list being non-empty.
                    int maxChoice = bean.maxUpload -bean.imageBeans.size();
                    if(bean.imageBeans.get(bean.imageBeans.size() -1).getFilePath() == null){
                        maxChoice+=1;
                    }
                    // ImageGridActivity receives this cap as "image_count". The 1009 handler
                    // assumes no more images come back than this, since each one fills the next
                    // index.
                    intent.putExtra("image_count", maxChoice);
                    //从相册获取图片
                    startActivityForResult(intent,
                            1009);
                }
            }
        });
        listDialog.show();
    }

    /**
     * 长按弹出对话框,是否删除当前图片
     */
    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view,
                                   final int position, long id) {

        // Picks the group by the grid's tag. Each grid's tag must match one of the two TAG
        // constants, because bean is dereferenced below.
        UploadBean bean = null;
        if (TAG_CONTRACT.equals(parent.getTag())) {
            bean = contractBean;
        } else if (TAG_ENTERPRISE.equals(parent.getTag())) {
            bean = enterpriseBean;
        }
        //不是最后一张图片
        final UploadBean finalBean = bean;
        // Only entries with a file can be deleted. Long-pressing the placeholder does nothing but
        // still consumes the event by returning true.
        if (!TextUtils.isEmpty(finalBean.imageBeans.get(position).getFilePath())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("删除");
            builder.setMessage("您要删除这张图片吗?");
            builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finalBean.imageBeans.remove(position);
                    // A size of maxUpload - 1 after removal means the group was full and had no
                    // placeholder, so one is added back. curUploadBean is pointed at this group
                    // first because addEmptyBean reads the limit and the last entry through it.
                    // Example: a contract group full at 8 loses one image, leaving 7, and a
                    // placeholder restores 8 cells. If a placeholder was already last,
                    // addEmptyBean adds nothing.
                    if (finalBean.imageBeans.size() == (finalBean.maxUpload - 1)) {
                        curUploadBean = finalBean;
                        addEmptyBean(finalBean.imageBeans);
                    }

                    finalBean.adapter.notifyDataSetChanged();
                }
            });

            builder.setNegativeButton(R.string.cancel, null);

            builder.show();
        }

        return true;
    }

    /**
     * gridView点击事件
     * 逻辑:
     * 1.如果没有添加图片,则跳转到选择图片的处理
     * 2.如果已经添加了图片,则跳转到浏览页面,进行大图浏览
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (TAG_CONTRACT.equals(parent.getTag())) {
            curUploadBean = contractBean;
        } else if (TAG_ENTERPRISE.equals(parent.getTag())) {
            curUploadBean = enterpriseBean;
        }
        // Remembered so that a camera or gallery result fills this exact cell.
        curUploadBean.curPos = position;
        ImageBean imageBean = curUploadBean.imageBeans.get(position);
        // A null file path marks the placeholder cell.
        if (imageBean.getFilePath() == null) {//没有添加图片,跳转到选择图片的处理
            toGetImage(curUploadBean);
        } else {//已经添加选中的图片,浏览大图
            Intent intent = new Intent(this, UploadBrowserImageActivity.class);
            if (TAG_CONTRACT.equals(parent.getTag())) {
                intent.putExtra("name", "租赁合同");
            } else {
                intent.putExtra("name", "名片或工牌");
            }
            // The browser gets the whole list, placeholder included, and its 1003 result replaces
            // that list.
            intent.putExtra("imgUrls", curUploadBean.imageBeans);
            intent.putExtra("imgIndex", position);
            startActivityForResult(intent, 1003);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, camera or browser leaves the group unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        if (requestCode == 1003) {//从大图浏览返回
            ArrayList<IBrowserImage> iBrowserImages = (ArrayList<IBrowserImage>) data.getSerializableExtra("data");

            // The list is rebuilt from what the browser sends back. The trailing placeholder is
            // then re-added if the last entry has a file.
            curUploadBean.imageBeans.clear();
            for (IBrowserImage iBrowserImage : iBrowserImages) {
                curUploadBean.imageBeans.add((ImageBean) iBrowserImage.getBrowserData());
            }

            addEmptyBean(curUploadBean.imageBeans);

            curUploadBean.adapter.notifyDataSetChanged();
        } else if (requestCode == 1001) {//拍照获取图片
            String imagePath = photoManager.getCameraPath();
            if (!TextUtils.isEmpty(imagePath)) {
                // First photo for this group: the large button gives way to the grid.
                if (curUploadBean.gridView.getVisibility() == View.GONE) {
                    curUploadBean.gridView.setVisibility(View.VISIBLE);
                    curUploadBean.uploadBtn.setVisibility(View.GONE);
                }

                ArrayList<ImageBean> imageBeans = curUploadBean.imageBeans;
                ImageBean bean = imageBeans.get(curUploadBean.curPos);
                if (imagePath.startsWith("file://")) {
                    bean.setFilePath(imagePath);
                } else {
                    bean.setFilePath("file://" + imagePath);
                }

                // The cell at curPos now has a file, so a new placeholder is appended unless the
                // group has reached maxUpload.
                addEmptyBean(curUploadBean.imageBeans);

                curUploadBean.adapter.notifyDataSetChanged();
            }

        } else if (requestCode == 1009) {//从相册获取图片

            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data
                    .getSerializableExtra("images");

            if (!images.isEmpty()) {
                if (curUploadBean.gridView.getVisibility() == View.GONE) {
                    curUploadBean.gridView.setVisibility(View.VISIBLE);
                    curUploadBean.uploadBtn.setVisibility(View.GONE);
                }
                String imagePath;
                // Each picked image fills the cell at curPos, and a new placeholder is appended
                // before curPos advances onto it. Example: with 3 images and the placeholder at
                // index 3, picking two fills indexes 3 and 4 and leaves a placeholder at 5, for a
                // size of 6 under a limit of 8.
                for (ImageItem item : images) {
                    imagePath = item.getImagePath();
                    if (!imagePath.startsWith("file://")) {
                        imagePath = "file://".concat(imagePath);
                    }

                    curUploadBean.imageBeans.get(curUploadBean.curPos).setFilePath(imagePath);
                    addEmptyBean(curUploadBean.imageBeans);
                    curUploadBean.curPos += 1;
                }

                curUploadBean.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 增加空数据到集合
     *
     * @param imageBeans
     */
    private void addEmptyBean(ArrayList<ImageBean> imageBeans) {
        // Appends an empty ImageBean only when the list is below curUploadBean's limit and is
        // either empty or ends with a file-backed entry, so repeated calls never stack two
        // placeholders. It reads the last entry through curUploadBean.imageBeans rather than the
        // argument, so the argument must be curUploadBean's own list.
        if (imageBeans.size() < curUploadBean.maxUpload) {
            if (imageBeans.isEmpty()) {
                imageBeans.add(new ImageBean());
            } else {
                if (curUploadBean.imageBeans.get(curUploadBean.imageBeans.size() - 1)
                        .getFilePath() != null) {
                    imageBeans.add(new ImageBean());
                }
            }
        }
    }


    /**
     * 开始上传图片
     */
    private void startUploadImages() {
        // A contract list holding only one empty entry means no contract photo was added. The card
        // group is allowed to stay empty.
        if (contractBean.imageBeans.size() == 1
                && TextUtils.isEmpty(contractBean.imageBeans.get(0).getFilePath())) {
            Toast.makeText(this, "请添加租赁合同", Toast.LENGTH_SHORT).show();
        } else {

            // When every file-backed entry already has an imgId, for example photos passed in from
            // an earlier upload, the result is returned without any request.
            if (isFinishUpload(contractBean.imageBeans)
                    && isFinishUpload(enterpriseBean.imageBeans)) {
                resultData();
                return;
            }

            // The dialog cannot be cancelled by the user. It is closed by resultData or by
            // onDataResult.faild.
            Prompt.showLoadingDialog("开始上传图片..", this);
            Prompt.setCancelable(false);
            // Only the contract task starts here; its onPostExecute starts the card task.
            new UploadSyn(contractBean, "租赁合同").execute();
        }
    }

    /**
     * 判断图片是否已经完成上传
     *
     * @param imgs 图片集合
     * @return 是否全部上传完成
     */
    private boolean isFinishUpload(ArrayList<ImageBean> imgs) {

        // Entries without a file, such as the placeholder, count as finished. As a side effect,
        // entries that already have an imgId have their Data cleared, so the Base64 string set
        // during upload is not handed back to the caller.
        for (int i = 0; i < imgs.size(); i++) {
            if (TextUtils.isEmpty(imgs.get(i).getImgId())) {
                if (!TextUtils.isEmpty(imgs.get(i).getFilePath())) {
                    return false;
                }
            } else {//添加了本地图片,如果已经上传了图片,则将本地图片传递的Data置为null
                imgs.get(i).setData(null);
            }
        }

        return true;
    }

    /**
     * 图片上传成功,结果回传给调用页
     */
    private void resultData() {
        Prompt.dismissLoadingDialog();
        Toast.makeText(TOrderUploadImgActivity.this, "上传成功", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent();
        // These are the same keys as the incoming extras, so the caller reads back the lists it
        // passed in, possibly still ending with a placeholder.
        intent.putExtra(TAG_CONTRACT, contractBean.imageBeans);
        intent.putExtra(TAG_ENTERPRISE, enterpriseBean.imageBeans);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * 上传数据
     */
    class UploadBean {
        GridView gridView;
        View uploadBtn;
        BaseAdapter adapter;
        String uploadUrl;
        ArrayList<ImageBean> imageBeans;
        /**
         * Limit on the list size, placeholder included; addEmptyBean stops adding placeholders
         * once the list reaches it.
         */
        int maxUpload = 4;//默认最大上传4张
        /**
         * Index of the cell the next camera or gallery result fills. It stays 0 when a group is
         * opened through its button, which matches the single placeholder at index 0.
         */
        int curPos;//当前点击的按钮位置

        /**
         * An empty incoming list gets one placeholder and keeps the button visible. A non-empty
         * list shows the grid at once and gets no placeholder here. The adapter is built on this
         * same imageBeans list, which is why each edit elsewhere is followed by
         * notifyDataSetChanged.
         */
        public UploadBean(View uploadBtn, GridView gridView, String uploadUrl, ArrayList<ImageBean> imgs) {
            this.uploadBtn = uploadBtn;
            this.gridView = gridView;
            this.uploadUrl = uploadUrl;
            this.imageBeans = imgs;

            if (imageBeans.isEmpty()) {
                imageBeans.add(new ImageBean());
            } else {//有数据,显示GridView,隐藏选择照片按钮
                gridView.setVisibility(View.VISIBLE);
                uploadBtn.setVisibility(View.GONE);
            }

            TUploadGridAdapter adapter = new TUploadGridAdapter(TOrderUploadImgActivity.this,
                    imageBeans, imageLoader);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(TOrderUploadImgActivity.this);
            gridView.setOnItemLongClickListener(TOrderUploadImgActivity.this);
            this.adapter = adapter;
        }
    }


    /**
     * 图片上传
     */
    class UploadSyn extends AsyncTask<Void, Void, Void> {
        private UploadBean uploadBean;
        private String name;
        private int uploadCnt;//上传图片的个数
        /**
         * RGB_565 uses two bytes per pixel. A dark gray cell is shown when decoding fails.
         */
        private DisplayImageOptions options;//图片加载显示的配置

        /**
         * Uploads one group's pending images. The name argument appears in the progress text.
         */
        public UploadSyn(UploadBean uploadBean, String name) {
            this.uploadBean = uploadBean;
            this.name = name;
            options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.color.dark_gray)
                    .cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap bitmap;
            ImageBean bean;
            // Entries with an imgId were uploaded earlier and are only counted. Placeholders are
            // skipped, and every other entry is decoded and sent.
            for (int i = 0; i < uploadBean.imageBeans.size(); i++) {
                bean = uploadBean.imageBeans.get(i);
                if (TextUtils.isEmpty(bean.getImgId())) {//没有上传过的图片
                    if (!TextUtils.isEmpty(bean.getFilePath())) {//图片信息有内容
                        /**
                         *
                         * 加载图片的顺序是：
                         1.从内存里面加载
                         2.从文件地址中加载
                         3.从网络中加载
                         */
                        bitmap = imageLoader.loadImageSync(
                                bean.getFilePath(), new ImageSize(320, 320), options);
                        if (bitmap == null) {//图片已删除或无法解码,按上传失败处理
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onDataResult.faild(null, 0, null);
                                }
                            });
                            return null;
                        }
                        // fileSize is the decoded bitmap's in-memory size, not the encoded byte
                        // count. Example: a 320x240 RGB_565 bitmap has 640 bytes per row, giving
                        // 640 * 240 = 153600.
                        int bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();
                        // The Base64 image and the file name are stored on the bean itself, which
                        // setParams sends as the request parameters.
                        String bitmapStr = Base64.encodeToString(BitmapTools.bitmap2Bytes(bitmap), Base64.DEFAULT);
                        bean.setFileName(ObvoTec.getPhotoFileName(bean.getFilePath()));
                        bean.setData(bitmapStr);
                        bean.setFileSize(bitmapSize);
                        LouRequest request = new LouRequest(TOrderUploadImgActivity.this);
                        request.setUrl(uploadBean.uploadUrl);
                        request.setParams(bean);
                        request.setReqStyle(Request.ReqStyle.REQ_POST);
                        // The list index travels with the request as its mark, so dataResult can
                        // find the bean the returned imgId belongs to.
                        request.setMark(String.valueOf(i));
                        request.setResult(onDataResult);
                        request.execute();
                    }
                } else {//已经上传成功,进行计数
                    addUploadCnt();
                }
            }
            return null;
        }

        /**
         * Shared by every request this task sends.
         */
        OnDataResult onDataResult = new OnDataResult() {
            @Override
            public void success(Request req, Object data) {

            }

            @Override
            public void dataResult(Request req, Object data) {
                try {
                    String json = data.toString();
                    Prompt.printLog("上传图片成功", json);
                    JSONObject jsonObj = new JSONObject(json);
                    // Only status 200 counts as success. Any other status, or a reply that cannot
                    // be parsed, goes to faild.
                    if (jsonObj.optInt("status") == 200) {//数据正常返回
                        addUploadCnt();
                        // optJSONObject returns null when "data" is absent. The resulting
                        // exception lands in the catch below and is treated as a failure.
                        String imgID = jsonObj.optJSONObject("data").optString("imgId");
                        String mark = req.getMark();
                        ImageBean bean = uploadBean.imageBeans.get(Integer.valueOf(mark));
                        bean.setImgId(imgID);


                        // With a single card entry the card task is never started (see
                        // onPostExecute), so a finished contract group is enough to return.
                        if (enterpriseBean.imageBeans.size() == 1) {
                            if (isFinishUpload(contractBean.imageBeans)) {
                                resultData();
                            }
                        } else {
                            // Otherwise the result is returned only from the card task's
                            // callbacks, and only once both groups have imgIds.
                            if (uploadBean.equals(enterpriseBean)//当前上传的是公司名片,则说明所有图片都已经完成
                                    //因为租赁合同一定在公司名片前面上传
                                    && isFinishUpload(contractBean.imageBeans)
                                    && isFinishUpload(enterpriseBean.imageBeans)) {
                                resultData();
                            }
                        }


                    } else {
                        faild(req, 0, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    faild(req, 0, null);
                }
            }

            @Override
            public void faild(Request req, int status, String message) {
                // Any failed request ends the whole upload: the dialog closes and this task is
                // cancelled, leaving the user on the screen. Entries that already received an
                // imgId are skipped when 完成 is tapped again.
                Prompt.dismissLoadingDialog();
                UploadSyn.this.cancel(true);
                Toast.makeText(TOrderUploadImgActivity.this, "上传失败,网络异常", Toast.LENGTH_SHORT).show();
            }
        };

        /**
         * 图片上传计数,记录上传的结果,是否上传成功
         */
        private void addUploadCnt() {
            // The count never exceeds the list size. Each increment refreshes the dialog text
            // through onProgressUpdate.
            if (uploadCnt < uploadBean.imageBeans.size()) {
                uploadCnt += 1;
                publishProgress();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after doInBackground has sent its requests. For the contract
            // task, it starts the card task only when the card list holds more than one entry.
            if (uploadBean.equals(contractBean)) {//当前上传的是租赁合同
                uploadCnt = 0;
                ArrayList<ImageBean> imageBeans = enterpriseBean.imageBeans;
                if (imageBeans.size() > 1) {//当前有存在图片,则上传名片/工牌
                    new UploadSyn(enterpriseBean, "企业凭证").execute();
                }
            } else if (uploadBean.equals(enterpriseBean)) {//当前上传的是公司名片/工牌，则说明所有图片都已经完成
                // The end of the card task also checks for completion, which covers card entries
                // that were all uploaded earlier and so trigger no callback.
                if (isFinishUpload(contractBean.imageBeans)
                        && isFinishUpload(enterpriseBean.imageBeans)) {
                    resultData();
                }

            }
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            // For example, "上传租赁合同第2张图片" after the second counted contract image.
            Prompt.updateMsg("上传" + name + "第" + uploadCnt + "张图片");
        }

    }

}
