/*
 * Shows and edits the profile held in a UserBean loaded from SharePre. onCreate finds the views,
 * then initLogic fills them from the bean, using HouseConfig to turn stored type keys into display
 * text. Clicks either open pick-lists that change the bean and its TextView at once, or start
 * other activities whose replies come back through onActivityResult under request codes 1001 to
 * 1005. A picked photo is Base64-encoded and posted straight away, while the other edits stay in
 * the bean until the submit checks pass and modifyPro posts it. success tells the two server
 * replies apart by request URL.
 */
package com.obvotec.house.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.BitmapTools;
import com.pelnolin.framework.tools.Prompt;
import com.pelnolin.framework.views.CircleImageView;
import com.obvotec.house.R;
import com.obvotec.house.beans.ImageBean;
import com.obvotec.house.beans.UserBean;
import com.obvotec.house.fragments.TMineFragment;
import com.obvotec.house.logic.HouseConfig;
import com.obvotec.house.logic.ObvoTec;
import com.obvotec.house.logic.LouRequest;
import com.obvotec.house.logic.PhotoManager;
import com.obvotec.house.logic.SharePre;
import com.obvotec.house.views.TopLayoutView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements View.OnClickListener{

	private CircleImageView avatarImg;
	private TextView nameText;
	private TopLayoutView topLayout;
	private TextView phoneNumberText;
	private SharePre sharePre;
	/**
	 * Working copy that every picker and activity result writes into; it is saved back with
	 * saveUserBean only after the modify request succeeds.
	 */
	private UserBean userBean;
	private ImageLoader imageLoader;
	private PhotoManager photoManager;
	private TextView ageText;
	private TextView genderText;
	private TextView statusText;
	private TextView constText;
	private TextView jobText;
	private TextView desText;
	private HouseConfig houseConfig;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		// initViews must run first, since initLogic writes text into the views it looks up.
		initViews();
		initLogic();
	}

	private void initLogic() {
		houseConfig = HouseConfig.getInstance(this);
		topLayout.setParameter(this, "个人信息");
		sharePre = new SharePre(this);
		userBean = sharePre.getUserBean();
		imageLoader = ImageLoader.getInstance();
		// PhotoManager is rooted in Universal Image Loader's disk cache folder, with a trailing
		// slash added so the path ends in a separator.
		photoManager = new PhotoManager(imageLoader.getDiskCache().getDirectory().getAbsolutePath()+"/");
		imageLoader.displayImage(userBean.getAvatar(), avatarImg, ObvoTec.avatarOptions);
		nameText.setText(userBean.getName());
		phoneNumberText.setText(userBean.getPhoneNumber());
		desText.setText(userBean.getDescribe());
		
		// The bean keeps HouseConfig keys rather than text; getValue maps each key to its label,
		// from the same map that getTypeList reads for the pickers.
		jobText.setText(houseConfig.getValue(userBean.getJob_type_no()));
		constText.setText(houseConfig.getValue(userBean.getConst_type_no()));
		ageText.setText(houseConfig.getValue(userBean.getAge_type_no()));
		genderText.setText(ObvoTec.getGender(userBean.getSex()));
		statusText.setText(ObvoTec.getHouseState(userBean.getHouse_state()));
		
	}

	private void initViews() {
		avatarImg = (CircleImageView)findViewById(R.id.avatarImg);
		nameText = (TextView)findViewById(R.id.nameText);
		topLayout = (TopLayoutView)findViewById(R.id.topLayout);
		phoneNumberText = (TextView)findViewById(R.id.phoneNumberText);
		desText = (TextView)findViewById(R.id.desText);
		jobText = (TextView)findViewById(R.id.jobText);
		constText = (TextView)findViewById(R.id.constText);
		ageText = (TextView)findViewById(R.id.ageText);
		genderText = (TextView)findViewById(R.id.genderText);
		statusText = (TextView)findViewById(R.id.statusText);
		
		findViewById(R.id.updatePhoneNumberLyt).setOnClickListener(this);
		findViewById(R.id.updateUserNameLyt).setOnClickListener(this);
		findViewById(R.id.avatarLyt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
        case R.id.avatarLyt:
        	AlertDialog.Builder listDialog =  new AlertDialog.Builder(this);
            // Item 0 starts the camera under request 1001 and any other item the gallery under
            // 1002; onActivityResult tells the two apart by that code.
            listDialog.setItems(new String[]{"拍照","相册"}, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	if (which==0) {
                		startActivityForResult(photoManager.getCameraIntent(), 1001);
					}else {
						startActivityForResult(photoManager.getPhotoIntent(), 1002);
					}
                }
            });
            listDialog.show();
            break;
        case R.id.updateUserNameLyt:
        	intent = new Intent(this,UpdateUserNameActivity.class);
        	// The current name goes out under the extra "data", and the reply for 1003 is read
        	// back from the same extra name.
        	intent.putExtra("data", userBean.getName());
        	startActivityForResult(intent,1003);
			break;
        case R.id.updatePhoneNumberLyt:
        	intent = new Intent(this,UpdatePhoneNumberActivity.class);
        	// The number is taken from the label, which initLogic and the 1005 result keep equal
        	// to the bean's value.
        	intent.putExtra("number", phoneNumberText.getText().toString());
			startActivityForResult(intent, 1005);
			break;
        case R.id.myStatusLyt:
        	AlertDialog.Builder builder=new AlertDialog.Builder(this);		//先得到构造器 
        	builder.setTitle("你需要"); //设置标题 
        	builder.setItems(ObvoTec.HOUSE_STATUS, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					statusText.setText(ObvoTec.HOUSE_STATUS[which]);
					// The chosen list index itself becomes house_state, so after any pick the
					// submit check for -1 passes.
					userBean.setHouse_state(which);
				}
			}); 
        	builder.show(); 
			break;
        case R.id.myGenderLyt:
        	builder=new AlertDialog.Builder(this);		//先得到构造器 
        	builder.setTitle("请选择性别"); //设置标题 
        	builder.setItems(ObvoTec.GENDERS, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					genderText.setText(ObvoTec.GENDERS[which]);
					// The index is stored as a string in both sex and gender; picking the second
					// entry, for example, stores "1".
					userBean.setSex(which+"");
					userBean.setGender(which+"");
				}
			}); 
        	builder.show(); 
			break;
        case R.id.myAgeLyt:
			// getTypeList and getTypeStringList keep the same order, so the dialog's which index
			// points at the matching ProfileBean and its key.
			final ArrayList<ProfileBean> ageList = getTypeList("09");
			builder=new AlertDialog.Builder(this);		//先得到构造器 
        	builder.setTitle("请选择年龄段"); //设置标题 
        	builder.setItems(getTypeStringList(ageList), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ageText.setText(ageList.get(which).name);
					userBean.setAge_type_no(ageList.get(which).no);
				}
			});
        	builder.show(); 
			break;
        case R.id.myConstLyt:
			final ArrayList<ProfileBean> contList = getTypeList("17");
			builder=new AlertDialog.Builder(this);		//先得到构造器 
        	builder.setTitle("请选择星座"); //设置标题 
        	builder.setItems(getTypeStringList(contList), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					constText.setText(contList.get(which).name);
					userBean.setConst_type_no(contList.get(which).no);
				}
			});
        	builder.show(); 
			break;
        case R.id.myJobLyt:
			final ArrayList<ProfileBean> jobList = getTypeList("18");
			builder=new AlertDialog.Builder(this);		//先得到构造器 
        	builder.setTitle("请选择所属行业"); //设置标题 
        	builder.setItems(getTypeStringList(jobList), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					jobText.setText(jobList.get(which).name);
					userBean.setJob_type_no(jobList.get(which).no);
				}
			});
        	builder.show(); 
			break;
        case R.id.descLyt:
        	intent = new Intent(this,UpdateDescribeActivity.class);
        	intent.putExtra("data", userBean.getDescribe());
        	startActivityForResult(intent, 1004);
			break;
        case R.id.submitBtn:
        	// Checks run in a fixed order and stop at the first missing field with one toast;
        	// modifyPro is reached only when all seven fields are set.
        	if (TextUtils.isEmpty(userBean.getName())) {
        		Toast.makeText(this, "需要完善姓名信息", Toast.LENGTH_SHORT).show();
        		return;
			}
        	// A house_state of -1 counts as not chosen here; any pick from the status list
        	// replaces it with an index of 0 or more.
        	if (userBean.getHouse_state()==-1) {
        		Toast.makeText(this, "需要完善状态信息", Toast.LENGTH_SHORT).show();
        		return;
			}
        	if (TextUtils.isEmpty(userBean.getSex())) {
        		Toast.makeText(this, "需要完善性别信息", Toast.LENGTH_SHORT).show();
        		return;
			}
        	if (TextUtils.isEmpty(userBean.getAge_type_no())) {
        		Toast.makeText(this, "需要完善年龄信息", Toast.LENGTH_SHORT).show();
        		return;
			}
        	if (TextUtils.isEmpty(userBean.getConst_type_no())) {
        		Toast.makeText(this, "需要完善星座信息", Toast.LENGTH_SHORT).show();
        		return;
			}
        	if (TextUtils.isEmpty(userBean.getJob_type_no())) {
        		Toast.makeText(this, "需要完善行业信息", Toast.LENGTH_SHORT).show();
        		return;
			}
        	if (TextUtils.isEmpty(userBean.getDescribe())) {
        		Toast.makeText(this, "需要完善租友简介信息", Toast.LENGTH_SHORT).show();
        		return;
			}
        	modifyPro();
			break;
        case R.id.back:
        	finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Collects every HouseConfig entry whose key starts with the given prefix as a key and label
	 * pair. Order follows HashMap iteration, so it is not sorted, and a prefix that matches
	 * nothing gives an empty list and an empty dialog.
	 */
	private ArrayList<ProfileBean> getTypeList(String type){
		HashMap<String, String> map = houseConfig.getMap();
		ArrayList<ProfileBean> proBeans = new ArrayList<ProfileBean>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (entry.getKey().toString().startsWith(type)) {
				proBeans.add(new ProfileBean(entry.getKey().toString(),entry.getValue().toString()));
			}
		}
		return proBeans;
	}
	
	/**
	 * Copies just the labels, index for index, into the array AlertDialog.setItems needs.
	 */
	private String[] getTypeStringList(ArrayList<ProfileBean> beans){
		String[] strs = new String[beans.size()];
		for (int i = 0; i < beans.size(); i++) {
			strs[i] = beans.get(i).name;
		}
		return strs;
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Cancelled results do nothing; on RESULT_OK only codes 1001 and 1002 set imagePath, so
		// the upload block below runs just for a photo.
		if (resultCode==Activity.RESULT_OK) {
			String imagePath = null;
			if (requestCode==1001) {
				imagePath=photoManager.getCameraPath();
			}else if(requestCode==1002){
				imagePath=photoManager.getPhotoPath(data, this);
			}else if (requestCode==1003) {
				String name = data.getStringExtra("data");
				userBean.setName(name);
				nameText.setText(name);
			}else if (requestCode==1004) {
				String des = data.getStringExtra("data");
				userBean.setDescribe(des);
				desText.setText(des);
			}else if (requestCode==1005) {
				// The new number is read back from SharePre under "phoneNumber" rather than from
				// the result Intent.
				userBean.setPhoneNumber(sharePre.getStrValue("phoneNumber"));
				phoneNumberText.setText(userBean.getPhoneNumber());
			}
			if (!TextUtils.isEmpty(imagePath)) {
				ImageBean bean = new ImageBean();
				if (imagePath.startsWith("file://")) {
					bean.setFilePath(imagePath);
				}else {
					bean.setFilePath("file://"+imagePath);
				}
				// The image is decoded scaled toward 240 by 240; a null bitmap means it could not
				// be read, so nothing is uploaded.
				Bitmap bitmap = imageLoader.loadImageSync(bean.getFilePath(),new ImageSize(240, 240),ObvoTec.avatarOptions);
				if (bitmap == null) {
					Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// This is the bitmap's size in memory, not the file's: a 240 by 240 bitmap at 4
				// bytes a pixel has 960 row bytes, times 240 rows gives 230400.
				int bitmapSize=bitmap.getRowBytes()*bitmap.getHeight();
				String bitmapStr = Base64.encodeToString(BitmapTools.bitmap2Bytes(bitmap), Base64.DEFAULT);
	    		// Recycling comes after encoding, because a recycled bitmap can no longer be read.
	    		if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
	    		bean.setFileName(ObvoTec.getPhotoFileName(bean.getFilePath()));
	    		bean.setData(bitmapStr);
	    		bean.setFileSize(bitmapSize);
	    		Prompt.showLoadingDialog("上传头像...", this);
	            // The avatar is posted as soon as it is picked, separately from modifyPro, and its
	            // reply is matched by URL in success.
	            LouRequest request = new LouRequest(this);
	            request.setUrl("https://img.house.example/head/app/upload");
	            request.setParams(bean);
	            request.setReqStyle(Request.ReqStyle.REQ_POST);
	            request.setResult(this);
	            request.execute();
			}
		}
	}
	
	/**
	 * Posts the whole bean with every edit made on this screen; success stores it locally only
	 * once the server answers.
	 */
	private void modifyPro(){
        Prompt.showLoadingDialog("正在修改...", this);
        LouRequest louRequest = new LouRequest(this);
        louRequest.setReqStyle(Request.ReqStyle.REQ_POST);
        louRequest.setResult(this);
        louRequest.setParams(userBean);
        louRequest.setUrl("https://api.house.example/customer/modify.html");
        louRequest.execute();
    }

	@Override
	public void success(Request req, Object data) {
		Prompt.dismissLoadingDialog();
		// Both requests report to this one callback, so the request URL decides which reply this
		// is.
		if (req.getUrl().equals("https://img.house.example/head/app/upload")) {
			try {
				// A missing imgUrl does not throw here; only a body that is not JSON reaches the
				// catch.
				String imgUrl = new JSONObject(data.toString()).optString("imgUrl");
				userBean.setAvatar(imgUrl);
				// The avatar is written to SharePre at once, unlike the other fields, which wait
				// for the modify reply.
				sharePre.set("avatar", imgUrl);
				String avatarUrl = ObvoTec.getFitSizeUrl(userBean.getAvatar(), "_230_230");
				imageLoader.displayImage(avatarUrl, avatarImg, ObvoTec.avatarOptions);
				TMineFragment.setIsNeedRefresh(true);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}else if ("https://api.house.example/customer/modify.html".equals(req.getUrl())) {
			Toast.makeText(this, "修改成功", Toast.LENGTH_LONG).show();
			// The local copy is replaced only now, after the server accepted the change, and then
			// the screen closes.
			sharePre.saveUserBean(userBean);
			TMineFragment.setIsNeedRefresh(true);
			finish();
		}
	}
	
	/**
	 * Pairs a HouseConfig key (no) with its label (name) for the pick-lists; the key is what gets
	 * stored in the bean.
	 */
	class ProfileBean{
		String no;
		String name;
		public ProfileBean(String no,String name) {
			this.no=no;
			this.name=name;
		}
	}
	
}
