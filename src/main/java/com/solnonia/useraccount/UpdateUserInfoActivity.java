/*
 * Lets the signed-in user edit profile fields and a head picture, then sends both to the server.
 * onCreate builds the views and fills them from the UserInfoModel passed as the "user" extra.
 * Tapping the picture area offers camera or gallery, and either route asks for a 300×300 square
 * crop written to sdcardTempFile, which onActivityResult then shows. Tapping ok copies the fields
 * into userInfoModel and chains two AsyncTasks. PostImgTask uploads the temp file, and the name it
 * gets back goes into the model before PostUserInfoTask sends it and reports success or failure.
 */
package com.solnonia.useraccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.Contract;
import com.solnonia.nservice.R;
import com.solnonia.utils.DataCache;
import com.solnonia.utils.GetUserAccountInfo;
import com.solnonia.utils.PublicPopupWindow;
import com.solnonia.utils.PublicPopupWindowSuccess;
import com.solnonia.utils.StringUtils;
import com.solnonia.utils.ThreadPoolUtil;
import com.solnonia.widget.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateUserInfoActivity extends Activity {

	private UserInfoModel userInfoModel;
	private CircleImageView imageView;
	private EditText mobile, name, enName, email, address, company, remark;
	private RelativeLayout headLayout;
	/**
	 * Set once when the views are built. The camera shot, the gallery crop and the follow-up crop
	 * all write here, and PostImgTask uploads this same file.
	 */
	private File sdcardTempFile;
	/**
	 * Side in pixels of the square crop asked for, used as both outputX and outputY.
	 */
	private int crop = 300;
	private PublicPopupWindow publicPopupWindow;
	private AlertDialog dialog;
	private Button ok;
	private String phoneNumber;
	private String fileNames = "";
	private OnUserInfoChanged onUserInfoChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_user_info);
		initViews();
		// Replaces the empty model that initViews made. The ok handler and both tasks read this
		// field when they run, so they work on the model passed in.
		userInfoModel = (UserInfoModel) getIntent().getSerializableExtra("user");
		setUserinfo(userInfoModel);
	}

	private void initViews() {

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UpdateUserInfoActivity.this.finish();

			}
		});

		phoneNumber = GetUserAccountInfo.getInstance().getPhoneNumber(this);
		userInfoModel = new UserInfoModel();
		ok = (Button) findViewById(R.id.ok);
		mobile = (EditText) findViewById(R.id.mobile);
		name = (EditText) findViewById(R.id.name);
		enName = (EditText) findViewById(R.id.enName);
		email = (EditText) findViewById(R.id.email);
		address = (EditText) findViewById(R.id.address);
		company = (EditText) findViewById(R.id.company);
		remark = (EditText) findViewById(R.id.remark);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				publicPopupWindow = new PublicPopupWindow(UpdateUserInfoActivity.this, findViewById(R.id.baseLayout));
				publicPopupWindow.setText("正在提交");
				publicPopupWindow.show();
				userInfoModel.setAddress(address.getText().toString().trim());
				userInfoModel.setCompany(company.getText().toString().trim());
				userInfoModel.setEmail(email.getText().toString().trim());
				userInfoModel.setEnName(enName.getText().toString().trim());
				userInfoModel.setFileNames(StringUtils.trimToEmpty(fileNames));
				userInfoModel.setColumn5(StringUtils.trimToEmpty(fileNames));
				userInfoModel.setMobilePhone(mobile.getText().toString().trim());
				userInfoModel.setName(name.getText().toString().trim());
				userInfoModel.setRemark(remark.getText().toString().trim());
				// The upload runs first. PostImgTask starts PostUserInfoTask only after a name
				// comes back, so the model is sent with the uploaded picture's name.
				PostImgTask postImgTask = new PostImgTask();
				postImgTask.execute();

			}
		});
		imageView = (CircleImageView) findViewById(R.id.imageView);
		headLayout = (RelativeLayout) findViewById(R.id.headLayout);
		// 确保 sdCardPath 已初始化
		DataCache.getInstance();
		// 保存手机拍摄的图片的地址
		// A null path would give the text "null", so getInstance() above must run first to set
		// sdCardPath.
		String dir = DataCache.sdCardPath + "/Nservice/Pictures/HeadPictures";
		// 临时图片文件名
		String fileName = "tmp_pic_" + SystemClock.currentThreadTimeMillis() + ".jpg";
		// 存储产生的临时文件
		sdcardTempFile = new File(dir, fileName);
		headLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The chooser is built on the first tap and kept. Later taps only show it again,
				// and only if it is not already showing.
				if (null == dialog) {

					dialog = new AlertDialog.Builder(UpdateUserInfoActivity.this).setItems(new String[] { "照相机", "相册" }, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int id) {

							// Item 0 is the camera (request 101), which only saves a full photo,
							// so the crop comes later. Item 1 is the gallery (request 100), which
							// is asked to crop in the same step.
							if (id == 0) {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// 指定调用相机拍照后照片的储存路径
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
								startActivityForResult(intent, 101);

							} else {

								Intent intent = new Intent(Intent.ACTION_PICK);
								// 从相册选取图片并裁剪
								intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
								intent.putExtra("crop", "true");
								intent.putExtra("aspectX", 1);
								intent.putExtra("aspectY", 1);
								intent.putExtra("outputX", crop);
								intent.putExtra("outputY", crop);
								startActivityForResult(intent, 100);

							}
						}
					}).create();
				}
				if (!dialog.isShowing()) {
					dialog.show();
				}

			}
		});
	}

	// 处理返回图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// Request 101 is a fresh camera shot that still needs a crop, which comes back as 103.
			// Both 100 and 103 mean the cropped picture is already in sdcardTempFile, so it is
			// decoded and shown. A cancelled pick, or any result but RESULT_OK, changes nothing.
			if (requestCode == 101) {
				startPhotoZoom(Uri.fromFile(sdcardTempFile));
			} else {
				Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
				imageView.setImageBitmap(bmp);
			}
		}
	}

	// 裁切图片
	public void startPhotoZoom(Uri uri) {
		// Writes back over the same temp file, so onActivityResult can read the result from there
		// when request 103 returns.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		// return-data=true传递的为缩略图
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
		startActivityForResult(intent, 103);
	}

	/**
	 * Fills each field unless its value is the literal text "null", which is left blank so the
	 * word is not shown. The head picture is loaded from Column5.
	 */
	private void setUserinfo(UserInfoModel result) {

		if (null != result) {
			if (!result.getAddress().equals("null")) {
				address.setText(result.getAddress());
			}
			if (!result.getCompany().equals("null")) {
				company.setText(result.getCompany());
			}
			if (!result.getEmail().equals("null")) {
				email.setText(result.getEmail());
			}
			if (!result.getEnName().equals("null")) {
				enName.setText(result.getEnName());
			}
			if (!result.getMobilePhone().equals("null")) {
				mobile.setText(result.getMobilePhone());
			}
			if (!result.getName().equals("null")) {
				name.setText(result.getName());
			}
			if (!result.getRemark().equals("null")) {
				remark.setText(result.getRemark());
			}
			ThreadPoolUtil.getInstance().loadImage(imageView, result.getColumn5());
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a progress popup or chooser that is still up when the screen closes.
		if (null != publicPopupWindow && publicPopupWindow.isShowing()) {
			publicPopupWindow.dismiss();
		}
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	/**
	 * Uploads a one-item list holding sdcardTempFile. A non-null string result is stored as the
	 * model's file names.
	 */
	private class PostImgTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			List<File> imgFiles = new ArrayList<File>();
			imgFiles.add(sdcardTempFile);
			String result = DarhadApiImpl.getInstance().postImg(imgFiles);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means the upload failed: nothing is posted, and the user is told.
			if (result == null) {
				publicPopupWindow.dismiss();
				Toast.makeText(UpdateUserInfoActivity.this, Contract.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
				return;
			}
			userInfoModel.setFileNames(result);
			PostUserInfoTask postUserInfoTask = new PostUserInfoTask();
			postUserInfoTask.execute();
		}

	}

	/**
	 * Sends the whole model. On return it closes the progress popup first, whatever the outcome.
	 */
	private class PostUserInfoTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean temp = DarhadApiImpl.getInstance().updateUserInfo(userInfoModel);
			return temp;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (null != publicPopupWindow && publicPopupWindow.isShowing()) {
				publicPopupWindow.dismiss();
			}
			if (result) {
				// Fired before the finishing check, so the change is announced even when this
				// screen is closing.
				OnUserInfoChangedTask.getInstance().fireMsg();
				// A screen already left gets no popup.
				if (!isFinishing()) {
					PublicPopupWindowSuccess publicPopupWindowSuccess = new PublicPopupWindowSuccess(UpdateUserInfoActivity.this, findViewById(R.id.baseLayout));
					publicPopupWindowSuccess.show();
				}
			} else {
				Toast.makeText(UpdateUserInfoActivity.this, Contract.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
			}
		}

	}
}
