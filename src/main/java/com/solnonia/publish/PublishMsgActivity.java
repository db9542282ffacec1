/*
 * Lets the user compose a post and send it. The title and content are edited in EditActivity. The
 * address and category come from popups that load on demand, the end date comes from an inline
 * date picker, and pictures come from the camera or the gallery. Each picked picture is
 * downsampled and then recompressed on a worker thread; the resulting file goes into imgFiles and
 * its thumbnail into addLayout. Publishing copies the form into publishMsgModel, uploads the
 * pictures first when addLayout has children, stores the returned file names and then posts the
 * model. City, category and login changes reach the screen through singleton registries, which
 * onCreate joins and onDestroy leaves.
 */
package com.solnonia.publish;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.Contract;
import com.solnonia.common.EditActivity;
import com.solnonia.fragment.homepage.inhome.address.AddressView;
import com.solnonia.fragment.homepage.inhome.address.CityChangeTask;
import com.solnonia.fragment.homepage.inhome.address.CityModel;
import com.solnonia.fragment.homepage.inhome.address.OnCityChangedListener;
import com.solnonia.nservice.R;
import com.solnonia.secondlevel.ClassificationChangeTask;
import com.solnonia.secondlevel.OnClassificationChangeListener;
import com.solnonia.secondlevel.SecondLevelTypeModel;
import com.solnonia.secondlevel.SecondLevelView;
import com.solnonia.useraccount.LoginActivity;
import com.solnonia.useraccount.LoginListenerTask;
import com.solnonia.useraccount.OnLoginListener;
import com.solnonia.useraccount.UserInfoModel;
import com.solnonia.utils.DataCache;
import com.solnonia.utils.DayUtile;
import com.solnonia.utils.GetUserAccountInfo;
import com.solnonia.utils.PictureHelper;
import com.solnonia.utils.PublicPopupWindow;
import com.solnonia.utils.PublicPopupWindowSuccess;
import com.solnonia.utils.PublishNameUtil;
import com.solnonia.utils.ThreadPoolUtil;
import com.solnonia.utils.ThreadPoolUtil.ImgLoadedListener;
import com.solnonia.web.WebActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Registered with three singleton registries (city picks, category picks and login); each callback
 * writes into publishMsgModel and the visible fields.
 */
public class PublishMsgActivity extends FragmentActivity implements
		OnCityChangedListener, OnClassificationChangeListener,OnLoginListener {
	private TextView tvAddress;
	private TextView tvclassification;
	private TextView etContent, etTitle;
	private EditText etContactPerson, etContactTl;
	private TextView tvEndData;
	private Button btnPublish;
	private Button btnReleaseNotes;
	private PopupWindow popupWindow, popupWindowClassification;
	/**
	 * Created along with the activity, so runnables posted from compression threads and from
	 * logined run on the main thread.
	 */
	private Handler handler = new Handler();
	private ImageView addImageView;
	/**
	 * The picture being handled. It is set to a fresh temp file before the camera or gallery
	 * opens, and replaced by the gallery file's own path after a gallery pick; zipImg and
	 * compressImage both read it.
	 */
	private File sdcardTempFile;
	private LinearLayout addLayout;
	private AlertDialog dialog;
	private AddressView addressView;
	private SecondLevelView childView;
	private PublishMsgModel publishMsgModel;
	/**
	 * Files to upload. Each thumbnail's tag holds the matching File, which lets a tap on the
	 * thumbnail take it out again.
	 */
	private List<File> imgFiles;
	private String phoneNumber;
	private PublicPopupWindow publicPopupWindow;
	private DatePicker datePicker;
	private LinearLayout dateLayout;
	private Button cancle, ok;
	/**
	 * Top-level category id from the launching intent, or -1 when the extra is absent;
	 * LoadChildType sends it as text.
	 */
	private int dafenleiId = -1;
	private List<String> imgUrls;
	private SharedPreferences sp;
	private String userName;
	private TextView titleBarText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_publish_msg);
		initViews();
		// Login state comes from the stored USER_NAME. When it is empty the login screen is
		// started on top, but the rest of the setup still runs.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userName = sp.getString("USER_NAME", "");
		if (userName.equals("")) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			etContactTl.setText(userName);
		}
		// A model passed under "publish" refills the form and replaces the model initViews made,
		// including the user id set there.
		if (getIntent().getSerializableExtra("publish") != null) {
			publishMsgModel = (PublishMsgModel) getIntent()
					.getSerializableExtra("publish");
			publishModelToViews(publishMsgModel);
		} else {
			// Contact details saved by an earlier publish prefill the form. With no saved name,
			// the name is fetched from the server instead; a saved phone overwrites the user name
			// just put into the phone field.
			String name = PublishNameUtil.getInstance()
					.getPublishName(PublishMsgActivity.this);
			String phone = PublishNameUtil.getInstance().getPublishPhone(
					PublishMsgActivity.this);
			if (name.equals("")) {
				GetUserInfoTask getUserInfoTask = new GetUserInfoTask();
				getUserInfoTask.execute();
			} else {
				etContactPerson.setText(name);
				if (!phone.equals("")) {
					etContactTl.setText(phone);
				}
			}
		}
		// Pictures already attached to a post arrive as URLs; setImages loads them into thumbnails
		// and into imgFiles.
		if (getIntent().getSerializableExtra("imgs") != null) {
			imgUrls = (ArrayList<String>) getIntent().getSerializableExtra(
					"imgs");
			setImages(imgUrls);
		}

		// Each of these registrations is undone in onDestroy.
		LoginListenerTask.getInstace().addListener(this);
		CityChangeTask.getInstance().addMessage(this);
		ClassificationChangeTask.getInstance().addListener(this);

	}

	/**
	 * Adds a removable thumbnail for the picture at sdcardTempFile; used for both gallery and
	 * camera results.
	 */
	private void fromAlbum() {
		final ImageView img = new ImageView(this);
		// The thumbnail is given the add button's own LayoutParams object, so the margins set here
		// apply to both views.
		LayoutParams params = (LayoutParams) addImageView.getLayoutParams();
		params.setMargins(3, 3, 3, 3);
		img.setLayoutParams(params);
		img.setBackgroundColor(Color.BLACK);
		img.setScaleType(ScaleType.CENTER_CROP);
		// Returns at once; the image appears later, when the compression thread posts it.
		zipImg(img);
		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addLayout.removeView(img);
				// The tag is the cached File that compressImage also put in imgFiles, so this
				// remove finds the same object.
				imgFiles.remove((File) img.getTag());
				addImageView.setVisibility(View.VISIBLE);
			}

		});
		addLayout.addView(img);
		// With ten children in addLayout the add button is hidden; removing any thumbnail shows it
		// again.
		if (addLayout.getChildCount() == 10) {
			addImageView.setVisibility(View.GONE);
		} else {
			addImageView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Decodes sdcardTempFile in two passes: the first reads only the size, the second decodes with
	 * an inSampleSize chosen from that size.
	 */
	private void zipImg(ImageView img) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(
				sdcardTempFile.getAbsolutePath(), newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Worked numbers: a 3264x2448 landscape photo gives be = (int)(3264 / 480) = 6, and a
		// 2448x3264 portrait gives (int)(3264 / 800) = 4. A square image goes by its width.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath(),
				newOpts);

		// The downsampled bitmap goes on to JPEG recompression, rotation and caching.
		compressImage(bitmap, img);
	}

	/**
	 * Recompresses, rotates and caches one picture on a new thread, then shows the result in img.
	 */
	private void compressImage(final Bitmap image, final ImageView img) {
		// The rotation angle is read on the calling thread, from the path as it stands now.
		final int angle = PictureHelper.readPictureDegree(sdcardTempFile
				.getAbsolutePath());
		// The thread keeps this picture's file, even if another pick repoints sdcardTempFile.
		final File picture = sdcardTempFile;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 质量压缩质量
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				image.compress(Bitmap.CompressFormat.JPEG, 70, baos);
				int options = 70;
				Log.e("初始大小", "初始大小" + baos.toByteArray().length);
				// While the output stays above 300 bytes, the loop re-encodes at 70, then 60, then
				// 50, and stops after the 50 pass because 50 <= 51. So there are at most three
				// re-encodes, and the lowest quality is 50.
				while (baos.toByteArray().length > 300) { // 压缩后大于300字节则继续压缩
					baos.reset(); // 重置baos即清空baos
					image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 按当前质量压缩，把压缩后的数据存放到baos中
					if (options <= 51) {
						break;
					}
					options -= 10;// 每次都减少10
				}
				byte[] bs = baos.toByteArray();
				ByteArrayInputStream isBm = new ByteArrayInputStream(bs);// 把压缩后的数据baos存放到ByteArrayInputStream中
				// The re-decoded bitmap carries the JPEG loss and is then turned by the angle read
				// before the thread started.
				Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
				final Bitmap finalbitmap = PictureHelper.rotaingImageView(angle,
						bitmap);
				// The picture is cached under its own name. tempFile points at that name in the
				// MyPicture folder under DataCache.sdCardPath, and that File is what gets tagged
				// and uploaded.
				DataCache.getInstance().SaveMyPictur(finalbitmap,
						picture.getName());
				File tempFile = new File(DataCache.sdCardPath
						+ "/NService/Pictures/MyPicture",
						picture.getName());
				if (!tempFile.exists()) {
					tempFile.getParentFile().mkdirs();
				}
				img.setTag(tempFile);
				imgFiles.add(tempFile);
				// Views are touched only on the main thread, so the bitmap is set through the
				// handler.
				handler.post(new Runnable() {

					@Override
					public void run() {
						img.setImageBitmap(finalbitmap);
					}
				});

			}
		});
		thread.start();
	}

	private void initViews() {
		titleBarText = (TextView) findViewById(R.id.titleBarText);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btnReleaseNotes = (Button) findViewById(R.id.releaseNotes);
		btnReleaseNotes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				publicPopupWindow = new PublicPopupWindow(
						PublishMsgActivity.this,
						findViewById(R.id.baseLayout));
				publicPopupWindow.setText("正在读取");
				publicPopupWindow.show();
				new getPublishNote().execute();
			}
		});
		// The stored phone number becomes the user id sent with the post; logined replaces it
		// after a login.
		phoneNumber = GetUserAccountInfo.getInstance().getPhoneNumber(this);
		publishMsgModel = new PublishMsgModel();
		publishMsgModel.setUserId(phoneNumber);
		String title = getIntent().getStringExtra("title");
		titleBarText.setText(title);
		// Compression threads add to the list while the main thread removes from it.
		imgFiles = Collections.synchronizedList(new ArrayList<File>());
		addLayout = (LinearLayout) findViewById(R.id.addLayout);
		addImageView = (ImageView) findViewById(R.id.addimg);
		cancle = (Button) findViewById(R.id.cancle);
		ok = (Button) findViewById(R.id.ok);
		datePicker = (DatePicker) findViewById(R.id.datePicker1);
		dateLayout = (LinearLayout) findViewById(R.id.dateLayout);
		etTitle = (TextView) findViewById(R.id.etTitle);
		etContent = (TextView) findViewById(R.id.et_content);
		tvEndData = (TextView) findViewById(R.id.tvEndtime);
		etContactPerson = (EditText) findViewById(R.id.etContactPerson);
		etContactTl = (EditText) findViewById(R.id.etContactTel);
		tvclassification = (TextView) findViewById(R.id.tvclassification);
		tvAddress = (TextView) findViewById(R.id.tvaddress);
		dafenleiId = this.getIntent().getIntExtra("dafenleiId", -1);
		Log.e("dafenleiId", "dafenleiId = " + dafenleiId);
		btnPublish = (Button) findViewById(R.id.publish);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// The default end date is the same day a month ahead, clamped to that month's length.
		int month = c.get(Calendar.MONTH) + 2;
		// MONTH is zero-based, so +2 means next month. December gives 11 + 2 = 13, which wraps to
		// January of the next year.
		if (month > 12) {
			month = 1;
			year++;
		}
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Worked example: on 31 January, month becomes 2 and day 31 is cut down to February's
		// count from DayUtile.dayCount.
		int dayCount = DayUtile.dayCount(year, month);
		if (dayCount < day) {
			day = dayCount;
		}
		// Dates are written as year-month-day without zero padding, the same form the date
		// picker's ok button writes.
		tvEndData.setText(year + "-" + month + "-" + day);
		btnPublish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks repeat taps while sending. It is made clickable again when PostImgTask
				// fails or when PostPublishMsgTask finishes.
				btnPublish.setClickable(false);
				// The contact name and phone are saved before sending; onCreate reads them back to
				// prefill the next post.
				PublishNameUtil.getInstance().setPublishName(
						PublishMsgActivity.this,
						etContactPerson.getText().toString());
				PublishNameUtil.getInstance().setPublishPhone(
						PublishMsgActivity.this,
						etContactTl.getText().toString());
				publishMsgModel.setInfoType(getIntent().getStringExtra(
						"infotype"));
				publishMsgModel.setContactPerson(etContactPerson.getText()
						.toString().trim());
				publishMsgModel.setContactTel(etContactTl.getText().toString()
						.trim());
				publishMsgModel.setTitle(etTitle.getText().toString().trim());
				publishMsgModel
						.setEndDate(tvEndData.getText().toString().trim());
				publishMsgModel
						.setContent(etContent.getText().toString().trim());
				// With no stored phone number, the login screen opens instead of sending.
				if (GetUserAccountInfo.getInstance().getPhoneNumber(
						PublishMsgActivity.this) != null) {
					if (publicPopupWindow == null) {
						publicPopupWindow = new PublicPopupWindow(
								PublishMsgActivity.this,
								findViewById(R.id.baseLayout));
					}
					publicPopupWindow.setText("正在发布");
					publicPopupWindow.show();
					// Any child in addLayout makes the pictures go up first, and PostImgTask then
					// starts PostPublishMsgTask; with no children the post is sent directly.
					if (addLayout.getChildCount() != 0) {
						PostImgTask posttask = new PostImgTask();
						posttask.execute();
					} else {
						PostPublishMsgTask postPublishMsgTask = new PostPublishMsgTask();
						postPublishMsgTask.execute();
					}
				} else {
					startActivity(new Intent().setClass(
							PublishMsgActivity.this, LoginActivity.class));
				}
			}
		});
		tvAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The city list is fetched only while no popup exists; once built, the popup is
				// reused.
				if (popupWindow == null) {
					LoadCityTask loadCityTask = new LoadCityTask(true);
					loadCityTask.execute();
				} else {
					if (popupWindow.isShowing() == false) {
						popupWindow.showAsDropDown(findViewById(R.id.relativeLayout1));

					}
				}
			}
		});

		etTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startEdit(etTitle, "标题", EditActivity.TITLE);
			}
		});

		etContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startEdit(etContent, "内容", EditActivity.CONTENT);
			}
		});

		tvclassification.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern as the address field: the category list loads on the first tap, and
				// later taps reuse the popup.
				if (popupWindowClassification == null) {
					LoadChildType loadChildType = new LoadChildType(true);
					loadChildType.execute();
				} else {
					if (popupWindowClassification != null
							&& popupWindowClassification.isShowing() == false) {
						popupWindowClassification
								.showAsDropDown(findViewById(R.id.relativeLayout1));
					}
				}
			}
		});

		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dateLayout.setVisibility(View.GONE);

			}
		});

		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// DatePicker months are zero-based, hence the +1.
				tvEndData.setText(datePicker.getYear() + "-"
						+ (datePicker.getMonth() + 1) + "-"
						+ datePicker.getDayOfMonth());
				dateLayout.setVisibility(View.GONE);

			}
		});

		tvEndData.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dateLayout.setVisibility(View.VISIBLE);

			}
		});

		addImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new temp path is made on every tap of the add button; the camera writes to it
				// and zipImg later reads it.
				sdcardTempFile = new File(DataCache.getInstance().sdCardPath
						+ "/Nservice/Pictures/Temp", "tmp_pic_"
						+ SystemClock.currentThreadTimeMillis() + ".jpg");
				// The dialog is built once. Its listener reads sdcardTempFile when clicked, so it
				// uses the path made on the latest tap.
				if (dialog == null) {
					dialog = new AlertDialog.Builder(PublishMsgActivity.this)
							.setItems(new String[] { "照相机", "相册" },
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Item 0 is the camera, which writes into
											// sdcardTempFile and returns under request 101. Item 1
											// is the gallery, which returns a content URI under
											// request 100.
											if (which == 0) {
												Intent intent = new Intent(
														MediaStore.ACTION_IMAGE_CAPTURE);
												intent.putExtra(
														MediaStore.EXTRA_OUTPUT,
														Uri.fromFile(sdcardTempFile));

												startActivityForResult(intent,
														101);
											} else {
												Intent intent = new Intent(
														Intent.ACTION_PICK);
												intent.setType("image/*");
												startActivityForResult(intent,
														100);
											}
										}

									}).create();
				}
				if (!dialog.isShowing()) {
					dialog.show();
				}

			}
		});

		etContactTl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the phone field sends the user to log in only when no user name was
				// stored at onCreate or at the last logined.
				if(userName.equals("")){
					Intent intent = new Intent();
					intent.setClass(PublishMsgActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Opens EditActivity on the field's text; its result comes back under the same request code.
	 */
	private void startEdit(TextView field, String name, int code) {
		Intent intent = new Intent(this, EditActivity.class);
		intent.putExtra("content", field.getText().toString());
		intent.putExtra("title", name);
		intent.putExtra("id", code);
		startActivityForResult(intent, code);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Uri uri = null;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Gallery result: the URI is turned into a file path, which becomes sdcardTempFile
			// before fromAlbum runs.
			case 100:
				uri = intent.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					// Opening and closing a stream checks that the picture can be read; an
					// IOException shows the toast and nothing is added.
					cr.openInputStream(uri).close();
					String[] proj = { MediaStore.Images.Media.DATA };
					// The DATA column gives the file-system path of the picked picture.
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					Log.e("path", path);
					sdcardTempFile = new File(path);
					fromAlbum();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
				}
				break;
			// Camera result: the picture is already in sdcardTempFile, set by the add-button tap.
			case 101:
				fromAlbum();
				break;
			}
			
		}
        // The TITLE and CONTENT request codes fill the title and content from the returned "content" extra. They
        // are handled whenever data comes back, whatever the result code.
        if(intent != null){
        	switch (requestCode) {
			case EditActivity.TITLE:
				etTitle.setText(intent.getStringExtra("content"));
				break;
			case EditActivity.CONTENT:
				etContent.setText(intent.getStringExtra("content"));
				break;
			}
        }
	}

	/**
	 * Builds the category popup only once, with the first list it gets. After that, a call only
	 * shows the popup, and only when fromBtn is set.
	 */
	private void initClassification(List<SecondLevelTypeModel> childTypeModels,
			boolean fromBtn) {
		if (popupWindowClassification == null) {
			childView = new SecondLevelView(PublishMsgActivity.this);
			popupWindowClassification = new PopupWindow(childView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			childView.setContent(childTypeModels);
			popupWindowClassification.setBackgroundDrawable(new BitmapDrawable());
			popupWindowClassification.setOutsideTouchable(true);
			popupWindowClassification
					.setAnimationStyle(R.style.popwin_anim_style);
			popupWindowClassification.setFocusable(true);
		}
		if (fromBtn && popupWindowClassification != null) {
			popupWindowClassification.showAsDropDown(findViewById(R.id.relativeLayout1));
		}
	}

	private void initAddressView(List<CityModel> cityModels, boolean fromBtn) {
		if (popupWindow == null) {
			addressView = new AddressView(PublishMsgActivity.this);
			popupWindow = new PopupWindow(addressView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addressView.setContent(cityModels);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(R.style.popwin_anim_style);
			popupWindow.setFocusable(true);

		}
		if (fromBtn && popupWindow != null) {
			popupWindow.showAsDropDown(findViewById(R.id.relativeLayout1));
		}
		// The back-button listener is set again on every call; it only dismisses the popup.
		addressView.getBackBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Loads the city list off the main thread; fromBtn says whether the popup should open once the
	 * list arrives.
	 */
	private class LoadCityTask extends AsyncTask<Void, Void, List<CityModel>> {
		boolean fromBtn = false;

		public LoadCityTask(boolean fromBtn) {
			super();
			this.fromBtn = fromBtn;
		}

		@Override
		protected List<CityModel> doInBackground(Void... params) {
			List<CityModel> cityModels = DarhadApiImpl.getInstance()
					.getCityModels();
			return cityModels;
		}

		@Override
		protected void onPostExecute(List<CityModel> result) {
			super.onPostExecute(result);
			// A null list means the request failed. popupWindow stays null, so the next tap on the
			// address field starts a new load.
			if (result != null) {
				initAddressView(result, fromBtn);
			} else {
				Toast.makeText(PublishMsgActivity.this, Contract.ERROR_MESSAGE,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCityChange(String scode, String cityName, String contryName,
			boolean isFromPublish) {
		// contryName is both shown and stored in the model, with scode as the address id.
		tvAddress.setText(contryName);
		publishMsgModel.setAddressId(scode);
		publishMsgModel.setAddressName(contryName);
		if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
		}
	}

	private class PostImgTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// A copy of imgFiles is uploaded, so compression threads adding to the list do not
			// change what this upload iterates.
			String result = DarhadApiImpl.getInstance().postImg(new ArrayList<File>(imgFiles));
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The returned string becomes the model's file names before the post is sent. A null
			// result ends the send, re-enables the button and closes the progress popup.
			if (result != null) {
				publishMsgModel.setFileNames(result);
				PostPublishMsgTask postPublishMsgTask = new PostPublishMsgTask();
				postPublishMsgTask.execute();
			} else {
				btnPublish.setClickable(true);
				if (publicPopupWindow != null && publicPopupWindow.isShowing()) {
					publicPopupWindow.dismiss();
				}
				Toast.makeText(PublishMsgActivity.this, Contract.ERROR_MESSAGE,
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Sends publishMsgModel. On success it shows the success popup and closes the screen;
	 * otherwise it shows the error toast and the form stays.
	 */
	private class PostPublishMsgTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = DarhadApiImpl.getInstance().postPublishMsg(
					publishMsgModel);
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The button and progress popup are reset before the result is examined, so both paths
			// leave the form usable.
			btnPublish.setClickable(true);
			if (publicPopupWindow != null && publicPopupWindow.isShowing()) {
				publicPopupWindow.dismiss();
			}
			if (result) {
				PublicPopupWindowSuccess publicPopupWindowSuccess = new PublicPopupWindowSuccess(
						PublishMsgActivity.this,
						findViewById(R.id.baseLayout));
				publicPopupWindowSuccess.show();
				finish();
			}else
				Toast.makeText(PublishMsgActivity.this, Contract.ERROR_MESSAGE,
						Toast.LENGTH_SHORT).show();

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		if (popupWindowClassification != null
				&& popupWindowClassification.isShowing()) {
			popupWindowClassification.dismiss();
		}

		if (publicPopupWindow != null && publicPopupWindow.isShowing()) {
			publicPopupWindow.dismiss();
		}

		// Leaving the registries ends the pairing made in onCreate, so this activity is no longer
		// a listener.
		ClassificationChangeTask.getInstance().removeListener(this);
		CityChangeTask.getInstance().removeMessage(this);
		LoginListenerTask.getInstace().removeListener(this);
	}

	private class LoadChildType extends
			AsyncTask<Void, Void, List<SecondLevelTypeModel>> {

		boolean fromBtnChild = false;

		public LoadChildType(boolean fromBtn) {
			super();
			fromBtnChild = fromBtn;
		}

		@Override
		protected List<SecondLevelTypeModel> doInBackground(Void... params) {
			// dafenleiId is sent as decimal text, which is "-1" when the intent had none.
			List<SecondLevelTypeModel> childTypeModels = DarhadApiImpl
					.getInstance().getChildTypeModels(dafenleiId + "");
			return childTypeModels;
		}

		@Override
		protected void onPostExecute(List<SecondLevelTypeModel> result) {
			super.onPostExecute(result);
			if (result != null) {
				initClassification(result, fromBtnChild);
			} else
				Toast.makeText(PublishMsgActivity.this, Contract.ERROR_MESSAGE,
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stores the picked category's id and name in the model, then closes the popup.
	 */
	@Override
	public void onClassificationChangeListener(String name,
			String parentTypeId, String typeId, boolean isFromPublish) {
		tvclassification.setText(name);
		publishMsgModel.setTypeId(typeId);
		publishMsgModel.setTypeName(name);
		if (popupWindowClassification != null
				&& popupWindowClassification.isShowing()) {
			popupWindowClassification.dismiss();
		}
	}

	// 剪切图片
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity to crop uri, write into sdcardTempFile and return the data, under
		// request 103.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("return-data", true);

		intent.putExtra("output", Uri.fromFile(sdcardTempFile));
		startActivityForResult(intent, 103);
	}

	@Override
	public void logined() {
		// Posted through the handler so that the views and the new task are touched on the main
		// thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				userName = sp.getString("USER_NAME", "");
				etContactTl.setText(userName);
				// After login, the stored user name serves as the phone number and user id, and
				// the contact name is then fetched for it.
				phoneNumber = userName;
				publishMsgModel.setUserId(phoneNumber);
				new GetUserInfoTask().execute();
			}
		});

	}

	private class GetUserInfoTask extends
			AsyncTask<Void, Void, UserInfoModel> {
		@Override
		protected UserInfoModel doInBackground(Void... params) {
			// phoneNumber is read when the task runs, so a task started from logined fetches for
			// the new user.
			UserInfoModel userInfo = DarhadApiImpl.getInstance().getUserInfo(
					phoneNumber);
			return userInfo;
		}

		@Override
		protected void onPostExecute(UserInfoModel result) {
			if (result != null) {
				super.onPostExecute(result);
				publishMsgModel.setUserId(phoneNumber);
				etContactPerson.setText(result.getName());
			}
		}
	}

	/**
	 * Copies a passed-in model into the form and keeps it as the model to send, so its ids and
	 * stored names carry over. The end-date field keeps the default set in initViews.
	 */
	private void publishModelToViews(PublishMsgModel publishMsgModel) {
		this.publishMsgModel = publishMsgModel;
		tvAddress.setText(publishMsgModel.getAddressName());
		tvclassification.setText(publishMsgModel.getTypeName());
		etContent.setText(publishMsgModel.getContent());
		etTitle.setText(publishMsgModel.getTitle());
		etContactPerson.setText(publishMsgModel.getContactPerson());
		etContactTl.setText(publishMsgModel.getContactTel());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open date picker; only a second back reaches the default
			// handling.
			if (dateLayout.getVisibility() == View.VISIBLE) {
				dateLayout.setVisibility(View.GONE);
			} else {
				bool = super.onKeyDown(keyCode, event);
			}
		} else
			bool = super.onKeyDown(keyCode, event);
		return bool;
	}

	private void setImages(List<String> urls) {
		// Each URL gets a thumbnail like fromAlbum's, but it is loaded through ThreadPoolUtil
		// rather than from a local file.
		for (String url : urls) {
			final ImageView img = new ImageView(this);
			LayoutParams params = (LayoutParams) addImageView
					.getLayoutParams();
			params.setMargins(3, 3, 3, 3);
			img.setLayoutParams(params);
			img.setBackgroundColor(Color.BLACK);
			img.setScaleType(ScaleType.CENTER_CROP);
			ThreadPoolUtil.getInstance().loadImage(img, url, 1);
			// The loaded listener is set on the shared ThreadPoolUtil for each URL; every call it
			// receives adds the given file to imgFiles.
			ThreadPoolUtil.getInstance().setOnImgLoadedListener(
					new ImgLoadedListener() {

						@Override
						public void loaded(File file, String url) {
							imgFiles.add(file);
						}
					});
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					addLayout.removeView(img);
					imgFiles.remove((File) img.getTag());
					addImageView.setVisibility(View.VISIBLE);
				}

			});
			addLayout.addView(img);
			// Same ten-child limit as fromAlbum, checked after each added thumbnail.
			if (addLayout.getChildCount() == 10) {
				addImageView.setVisibility(View.GONE);
			} else {
				addImageView.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Fetches the publishing-notes URL and opens it in WebActivity. The popup shown by the button
	 * is closed whether or not a URL came back.
	 */
	private class getPublishNote extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = DarhadApiImpl.getInstance().getPublishNote();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (publicPopupWindow != null && publicPopupWindow.isShowing()) {
				publicPopupWindow.dismiss();
			}
			if (result != null) {
				Intent intent = new Intent();
				intent.putExtra("url", result);
				intent.putExtra("title", "发布须知");
				intent.setClass(PublishMsgActivity.this, WebActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(PublishMsgActivity.this, Contract.ERROR_MESSAGE,
						Toast.LENGTH_SHORT).show();
			}

		}

	}
}
