/*
 * Uploads the images in an ImageUploadBean, one POST request per image, from an AsyncTask, sending
 * each local file as base64 after loading it at a 320x320 target size. Results are matched to
 * images by the list index carried in the request mark. Each success stores the returned id and
 * url in that bean, and once every image with a file path has an id the finish listener runs. Any
 * failure dismisses the loading dialog, cancels the task and shows a toast. setOnUploadFinish must
 * be called before execute, because the listener is invoked without a null check.
 */
package com.obvotec.house.logic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.pelnolin.framework.http.OnDataResult;
import com.pelnolin.framework.http.Request;
import com.pelnolin.framework.tools.BitmapTools;
import com.pelnolin.framework.tools.Prompt;
import com.obvotec.house.R;
import com.obvotec.house.adapter.TUploadGridAdapter;
import com.obvotec.house.beans.ImageBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

import org.json.JSONObject;

public class ImageUploadSyn {
	/**
	 * Images counted for the progress message, capped at the list size by addUploadCnt and shared
	 * by the loop and the result callback.
	 */
	private int uploadCnt;
	private String name;
	private OnUploadFinish onUploadFinish;
	private ImageUploadBean uploadBean;
	private Activity activity;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public ImageUploadSyn(ImageUploadBean uploadBean, String name) {
		this.name = name;
		activity = uploadBean.getActivity();
		this.uploadBean = uploadBean;
		this.imageLoader = uploadBean.getImageLoader();
		this.options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.color.dark_gray).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public void execute() {
		new SynClas().execute();
	}

	public void setOnUploadFinish(OnUploadFinish onUploadFinish) {
		this.onUploadFinish = onUploadFinish;
	}

	public ImageUploadBean getUploadBean() {
		return uploadBean;
	}

	class SynClas extends AsyncTask<Void, Void, Void> {
		private int sent;

		// every image already had its id (a retry): nothing was sent, so the upload is finished now
		@Override
		protected void onPostExecute(Void result) {
			if (sent == 0) {
				onUploadFinish.onUploadFinish();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < uploadBean.imageBeans.size(); i++) {
				ImageBean bean = uploadBean.imageBeans.get(i);
				// Beans with an id were uploaded before and are only counted. A bean with neither
				// id nor path, such as the empty one the bean constructor adds to an empty list,
				// is skipped without being counted or sent.
				if (TextUtils.isEmpty(bean.getImgId())) {
					if (!TextUtils.isEmpty(bean.getFilePath())) {
						Bitmap bitmap = imageLoader.loadImageSync(bean
								.getFilePath(), new ImageSize(320, 320),
								options);
						// a file that is gone or can't be decoded fails the upload like a failed request
						if (bitmap == null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									onDataResult.faild(null, 0, null);
								}
							});
							return null;
						}
						// This is the in-memory bitmap size, not the file size: with RGB_565 each
						// pixel is 2 bytes, so a 320x240 result gives 640 * 240 = 153600.
						int fileSize = bitmap.getRowBytes() * bitmap.getHeight();
						String base64 = Base64.encodeToString(BitmapTools
								.bitmap2Bytes(bitmap), Base64.DEFAULT);
						bean.setFileName(ObvoTec.getPhotoFileName(bean
								.getFilePath()));
						bean.setData(base64);
						bean.setFileSize(fileSize);
						LouRequest request = new LouRequest(activity);
						request.setUrl(uploadBean.uploadUrl);
						request.setParams(bean);
						request.setReqStyle(Request.ReqStyle.REQ_POST);
						// the mark carries the image index back to the result callback
						request.setMark(String.valueOf(i));
						request.setResult(onDataResult);
						request.execute();
						sent++;
					}
				} else {
					addUploadCnt();
				}
			}
			return null;
		}

		private void addUploadCnt() {
			if (uploadCnt < uploadBean.imageBeans.size()) {
				uploadCnt++;
				publishProgress();
			}
		}

		OnDataResult onDataResult = new OnDataResult() {

			@Override
			public void success(Request req, Object data) {
			}

			@Override
			public void faild(Request req, int code, String errorMsg) {
				Prompt.dismissLoadingDialog();
				// Once cancelled, AsyncTask skips onPostExecute, so the no-request finish path
				// cannot fire after a failure.
				SynClas.this.cancel(true);
				Toast.makeText(activity, "上传失败,网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void dataResult(Request req, Object data) {
				try {
					String json = data.toString();
					Prompt.printLog("上传图片成功", json);
					JSONObject j = new JSONObject(json);
					// A non-200 status, a missing data object or a non-numeric mark all end in
					// faild.
					if (j.optInt("status") == 200) {
						JSONObject jData = j.optJSONObject("data");
						String imgID = jData.optString("imgId");
						String imgUrl = jData.optString("imgUrl");
						String mark = req.getMark();
						ImageBean bean = uploadBean.imageBeans
								.get(Integer.valueOf(mark));
						bean.setImgId(imgID);
						bean.setImgUrl(imgUrl);
						if (isFinishUpload(uploadBean.imageBeans)) {
							onUploadFinish.onUploadFinish();
						}
						addUploadCnt();
					} else {
						faild(req, 0, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					faild(req, 0, null);
				}
			}
		};

		@Override
		protected void onProgressUpdate(Void... values) {
			Prompt.updateMsg("上传" + name + "第" + uploadCnt + "张图片");
		}

	}

	/**
	 * Returns false at the first image that has a path but no id. Before that point it drops the
	 * base64 data of images that already have an id, so data after a pending image is kept until a
	 * later check.
	 */
	private boolean isFinishUpload(ArrayList<ImageBean> imgs) {
		for (int i = 0; i < imgs.size(); i++) {
			if (TextUtils.isEmpty(imgs.get(i).getImgId())) {
				if (!TextUtils.isEmpty(imgs.get(i).getFilePath())) {
					return false;
				}
			} else {
				imgs.get(i).setData(null);
			}
		}
		return true;
	}

	public interface OnUploadFinish {
		public void onUploadFinish();
	}

	/**
	 * Shared between the picker grid and the uploader: the list passed in is held and given to the
	 * adapter directly, so both see the same entries. An empty list gets one blank ImageBean so it
	 * is never empty.
	 */
	public static class ImageUploadBean {
		int curPos;
		int maxUpload = 8;
		GridView gridView;
		String uploadUrl;
		ArrayList<ImageBean> imageBeans;
		BaseAdapter adapter;
		private Activity activity;
		private ImageLoader imageLoader;

		public ImageUploadBean(GridView gridView, String uploadUrl,
				ArrayList<ImageBean> imageBeans, Activity act) {
			this.gridView = gridView;
			this.uploadUrl = uploadUrl;
			this.imageBeans = imageBeans;
			if (this.imageBeans.isEmpty()) {
				this.imageBeans.add(new ImageBean());
			}
			this.activity = act;
			imageLoader = ImageLoader.getInstance();
			TUploadGridAdapter adapter = new TUploadGridAdapter(act, imageBeans,
					imageLoader);
			gridView.setAdapter(adapter);
			this.adapter = adapter;
		}

		public ImageLoader getImageLoader() {
			return imageLoader;
		}

		public Activity getActivity() {
			return activity;
		}

		public BaseAdapter getAdapter() {
			return adapter;
		}

		public void setCurPos(int curPos) {
			this.curPos = curPos;
		}

		public int getCurPos() {
			return curPos;
		}

		public void setMaxUpload(int maxUpload) {
			this.maxUpload = maxUpload;
		}

		public int getMaxUpload() {
			return maxUpload;
		}
	}
}
