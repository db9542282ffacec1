/*
 * Shows a form for publishing a car listing (departure, destination, category, end time, contact,
 * text and up to a row of photos) and sends it to the server through DarhadApiImpl. Clicks fill
 * the shared publishCarModel, and so do the city and classification callbacks that arrive through
 * the singleton CityChangeTask and ClassificationChangeTask registries. onCreate registers this
 * activity with those registries and with LoginListenerTask, and onDestroy unregisters it. Photos
 * come from the camera or the album into sdcardTempFile, are scaled and JPEG-compressed on a
 * worker thread, and are collected in imgFiles. Publishing uploads imgFiles with PostImgTask
 * first, which then chains PostPublishMsgTask; with no thumbnails it posts the listing directly.
 */
package com.solnonia.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.Contract;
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
import com.solnonia.utils.DateTimePickDialogUtil;
import com.solnonia.utils.DayUtile;
import com.solnonia.utils.GetUserAccountInfo;
import com.solnonia.utils.PictureHelper;
import com.solnonia.utils.PublicPopupWindow;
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
import java.util.Date;
import java.util.List;

/**
 * The three interfaces are the callbacks the singleton registries invoke: a city picked, a
 * category picked, and a completed login.
 */
public class PublishCarActivity extends FragmentActivity implements
		OnCityChangedListener, OnClassificationChangeListener, OnLoginListener {
	/**
	 * Created in initViews with the user id, replaced in onCreate when a "publish" extra is
	 * passed, then filled by the pick callbacks and the publish click before being posted.
	 */
	private PublishCarModel publishCarModel;
	private EditText etDepartureRealName;
	private EditText etDestinationRealName;
	private EditText etContactPerson;
	private EditText etContactTl;
	private LinearLayout addLayout;
	private ImageView addImageView;
	private TextView etTitle;
	private TextView etContent;
	private TextView titleBarText;
	private TextView tvAddressDeparture;
	private TextView tvAddressDestination;
	private TextView tvEndData;
	/**
	 * 分类
	 */
	private TextView tvclassification;
	/**
	 * 地址列表
	 */
	private PopupWindow popupWindow;
	private AddressView addressView;
	/**
	 * Taken from GetUserAccountInfo in initViews and replaced by the stored USER_NAME after a
	 * login; used as the model's user id and as the key for GetUserInfoTask.
	 */
	private String phoneNumber;

	/**
	 * Created with the activity on the main thread, so the Runnables that compression threads and
	 * logined() post to it run on the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * 1代表显示到达列表,0代表显示出发
	 */
	private int addressFlag;

	/**
	 * 从相机申请照片
	 */
	private static final int TAKE_PHOTO = 101;
	/**
	 * 从相册申请图片
	 */
	private static final int PICK_PHOTO = 100;
	/**
	 * 调用照相机返回图片文件
	 */
	private File sdcardTempFile;
	/**
	 * Built once on the first tap of the add button and reused; its item listener reads
	 * sdcardTempFile only when an item is chosen, so it uses the path set by the latest tap.
	 */
	private AlertDialog dialog;

	/**
	 * Image URLs passed in the "imgs" extra; setImages turns each one into a thumbnail.
	 */
	private List<String> imgUrls;
	/**
	 * Files to upload; thumbnails add entries when their image is ready and remove them when
	 * tapped.
	 */
	private List<File> imgFiles;
	private Button btnPublish;
	private Button btnReleaseNotes;
	private SharedPreferences sp;
	private String userName;

	private boolean fromBtn = false;
	private SecondLevelView childView;
	private PopupWindow popupWindowClassification;
	private PublicPopupWindow publicPopupWindow;
	/**
	 * 类别ID
	 */
	private int dafenleiId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before the preference and extra handling below, because that code
		// writes into the views and the model that initViews creates.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_publish_car);
		initViews();
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userName = sp.getString("USER_NAME", "");
		// An empty stored user name opens the login screen, but onCreate still continues, so this
		// form stays underneath and logined() fills it in once login finishes.
		if (userName.equals("")) {
			Intent intent = new Intent();
			intent.setClass(PublishCarActivity.this, LoginActivity.class);
			startActivity(intent);
		} else {
			etContactTl.setText(userName);
		}
		// A model passed in the "publish" extra replaces the one initViews created and pre-fills
		// every field; its own user id is used instead of the one set in initViews.
		if (getIntent().getSerializableExtra("publish") != null) {
			publishCarModel = (PublishCarModel) getIntent().getSerializableExtra(
					"publish");
			publishModelToViews(publishCarModel);
		} else {
			String name = PublishNameUtil.getInstance().getPublishName(this);
			String phone = PublishNameUtil.getInstance().getPublishPhone(this);
			// With no saved contact name, GetUserInfoTask fetches one from the server; the phone
			// field keeps the user name written above.
			if (name.equals("")) {
				GetUserInfoTask getUserInfoTask = new GetUserInfoTask();
				getUserInfoTask.execute();
			} else {
				etContactPerson.setText(name);
				// A saved phone overrides the user name in the phone field only when it is not
				// empty.
				if (!phone.equals(""))
					etContactTl.setText(phone);
			}
		}
		// The "imgs" extra is expected to be an ArrayList of URL strings.
		if (getIntent().getSerializableExtra("imgs") != null) {
			imgUrls = (ArrayList<String>) getIntent().getSerializableExtra(
					"imgs");
			setImages(imgUrls);
		}
		// Each registration here is matched by a removal in onDestroy.
		LoginListenerTask.getInstace().addListener(this);
		CityChangeTask.getInstance().addMessage(this);
		ClassificationChangeTask.getInstance().addListener(this);
	}

	/**
	 * 执行选择图片后的操作方法
	 */
	private void fromAlbum() {
		// Builds one thumbnail for the picture now at sdcardTempFile, using the add button's
		// layout params so the thumbnails match its size.
		final ImageView img = new ImageView(this);
		LayoutParams params = (LayoutParams) addImageView.getLayoutParams();
		params.setMargins(3, 3, 3, 3);
		img.setLayoutParams(params);
		img.setBackgroundColor(Color.BLACK);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Decoding runs here on the main thread; compression and the final bitmap are handled
		// later on a worker thread, which also sets the tag.
		zipImg(img);
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping a thumbnail removes it from the row and drops its compressed file from
				// the upload list by the File stored in its tag.
				addLayout.removeView(img);
				imgFiles.remove((File) img.getTag());
				addImageView.setVisibility(View.VISIBLE);
			}
		});
		addLayout.addView(img);
		// Once the row holds 10 children the add button is hidden; removing any thumbnail shows it
		// again.
		if (addLayout.getChildCount() == 10) {
			addImageView.setVisibility(View.GONE);
		} else {
			addImageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 压缩图片
	 * 
	 * @param img
	 */
	private void zipImg(ImageView img) {
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight, without allocating pixels, so the
		// sample size can be chosen before the real decode.
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath(), newOpts);
		// Reset before the second decode, otherwise it would again return no bitmap.
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 按800*480计算缩放比例
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Only the longer side is used for the sample size. A 3264x2448 landscape photo gives
		// 3264/480 = 6. A 2448x3264 portrait gives 3264/800 = 4. A square image goes by its
		// width.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		// Each branch divides a side that is larger than its limit, so it yields at least 1; this
		// guard keeps inSampleSize positive in every case.
		if (be <= 0)
			be = 1;
		// BitmapFactory rounds a sample size down to a power of two, so a computed 6 decodes at
		// 1/4 of each side.
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		Bitmap bitmap1 = BitmapFactory.decodeFile(
				sdcardTempFile.getAbsolutePath(), newOpts);
		compressImage(bitmap1, img);// 压缩好比例大小后再进行质量压缩
	}

	/**
	 * 质量压缩方法
	 * 
	 * @param image
	 * @param img
	 */
	private void compressImage(final Bitmap image, final ImageView img) {
		// The rotation angle is read on the main thread, before the worker starts, and applied to
		// the recompressed bitmap.
		final int angle = PictureHelper
				.readPictureDegree(sdcardTempFile.getAbsolutePath());
		// The thread keeps this picture's file, even if another pick repoints sdcardTempFile.
		final File picture = sdcardTempFile;
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The first pass at quality 70 gives the starting size.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				image.compress(CompressFormat.JPEG, 70, baos);
				int options = 70;
				Log.e("初始大小", "初始大小" + baos.toByteArray().length);
				// Trace when the data stays over 300 bytes: the loop recompresses at 70, then at
				// 60, then at 50, and stops after the pass at 50, so quality never drops below 50.
				while (baos.toByteArray().length > 300) { // 循环判断压缩后图片是否大于300字节,大于继续压缩
					baos.reset();// 重置baos即清空baos
					image.compress(CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
					if (options <= 51)
						break;
					options -= 10;// 每次都减少10
				}
				// Decoding the compressed bytes again gives a bitmap that carries the JPEG quality
				// loss, and this is the one shown and cached.
				byte[] bs = baos.toByteArray();
				ByteArrayInputStream isBm = new ByteArrayInputStream(bs);
				Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
				// finalbitmap is final so the handler Runnable can capture it.
				final Bitmap finalbitmap = PictureHelper.rotaingImageView(
						angle, bitmap);
				// 在这里把图片写缓存到sd卡
				DataCache.getInstance().SaveMyPictur(finalbitmap,
						picture.getName());
				// 在这里传递文件路径用于传到服务器
				String path = DataCache.getInstance().sdCardPath
						+ "/NService/Pictures/MyPicture";
				// Builds the path of the cached copy from sdCardPath and the picture's file name;
				// if no file is there yet, its parent folders are created.
				File f = new File(path, picture.getName());
				if (!f.exists()) {
					f.getParentFile().mkdirs();
				}
				// Tag and list entry are set on the worker thread; imgFiles is a synchronized list
				// for this reason.
				img.setTag(f);
				imgFiles.add(f);
				// Views may only be changed on the UI thread, so the bitmap is handed over through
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

	/**
	 * 初始化视图控件
	 */
	private void initViews() {
		// Looks up every view, builds the initial model, fills the default end time and attaches
		// all click handlers.
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btnReleaseNotes = (Button) findViewById(R.id.releaseNotes);
		btnReleaseNotes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The progress popup is created lazily and shared by the release-notes load and
				// publishing.
				if (publicPopupWindow == null) {
					publicPopupWindow = new PublicPopupWindow(
							PublishCarActivity.this,
							findViewById(R.id.baseLayout));
				}
				// Stays visible until getPublishNote's onPostExecute dismisses it.
				publicPopupWindow.setText("正在读取");
				publicPopupWindow.show();
				new getPublishNote().execute();

			}
		});
		etDepartureRealName = (EditText) findViewById(R.id.et_departureRealName);
		etDestinationRealName = (EditText) findViewById(R.id.et_destinationName);
		// May be null when no account is stored; it is used as the user id regardless.
		phoneNumber = GetUserAccountInfo.getInstance()
				.getPhoneNumber(PublishCarActivity.this);
		publishCarModel = new PublishCarModel();
		publishCarModel.setUserId(phoneNumber);
		String title = getIntent().getStringExtra("title");
		titleBarText = (TextView) findViewById(R.id.titleBarText);
		titleBarText.setText(title);
		// Compression threads add to the list while the main thread removes from it.
		imgFiles = Collections.synchronizedList(new ArrayList<File>());
		addLayout = (LinearLayout) findViewById(R.id.addLayout);
		addImageView = (ImageView) findViewById(R.id.addimg);
		etTitle = (TextView) findViewById(R.id.etTitle);
		etContent = (TextView) findViewById(R.id.et_content);
		tvEndData = (TextView) findViewById(R.id.tvEndtime);// 发布截止时间
		etContactPerson = (EditText) findViewById(R.id.etContactPerson);
		etContactTl = (EditText) findViewById(R.id.etContactTel);
		tvclassification = (TextView) findViewById(R.id.tvclassification);
		tvAddressDeparture = (TextView) findViewById(R.id.tvaddressdeparture);
		tvAddressDestination = (TextView) findViewById(R.id.tvaddressdestination);
		// Defaults to -1 when the extra is missing; LoadChildType sends it as a string, so that
		// case queries "-1".
		dafenleiId = getIntent().getIntExtra("dafenleiId", -1);
		Log.e("dafenleiId", "dafenleiId = " + dafenleiId);

		// 发布按钮
		btnPublish = (Button) findViewById(R.id.publish);

		/*** 初始化发布截止时间 ***/
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;// 必须加1
		int day = c.get(Calendar.DAY_OF_MONTH);
		int dayCount = DayUtile.dayCount(year, month);
		// With a dayCount of 30 for the month, day 12 becomes 13; day 30 becomes day 1 of the next
		// month, and month 12 rolls over to month 1 of the next year.
		if (dayCount > day) {
			day = day + 1;
		} else {
			// When day is greater than dayCount, neither branch changes anything and today's date
			// is kept.
			if (day == dayCount) {
				day = 1;
				month++;
				if (month > 12) {
					month = 1;
					year++;
				}
			}
		}
		String currenDate = year + "-" + month + "-" + day;
		// The "HH" pattern is the 24-hour clock. The text is "year-month-day HH:mm" with no zero
		// padding on month or day. ":00" is appended on publish to add seconds.
		String currentTime = DateFormat.format("HH:mm",
				new Date()).toString();
		String endTime = currenDate + " " + currentTime;
		tvEndData.setText(endTime);
		tvEndData.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The picker starts from the text already in the field and writes the chosen value
				// back into tvEndData.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						PublishCarActivity.this,
						tvEndData.getText().toString());
				dateTimePicKDialog.dateTimePicKDialog(tvEndData, true);
			}
		});
		/*** 发布信息 ***/
		btnPublish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabled to block repeat taps; it is re-enabled when login is missing, when the
				// image upload fails, and when PostPublishMsgTask finishes.
				btnPublish.setClickable(false);

				// The contact name is saved before the login check, so it is kept for the next
				// form even if publishing stops here.
				PublishNameUtil.getInstance().setPublishName(
						PublishCarActivity.this,
						etContactPerson.getText().toString());
				// 联系人
				publishCarModel.setContactPerson(etContactPerson.getText()
						.toString().trim());
				// 信息类型
				publishCarModel.setInfoType(getIntent().getStringExtra(
						"infotype"));
				// 联系电话
				publishCarModel.setContactTel(etContactTl.getText().toString()
						.trim());
				// 标题
				publishCarModel.setTitle(etTitle.getText().toString().trim());
				// 发布截止时间
				publishCarModel.setEndDate(tvEndData.getText().toString()
						.trim()
						+ ":00");
				// 内容
				publishCarModel.setContent(etContent.getText().toString().trim());
				// 出发地点名
				publishCarModel.setDepartureName(tvAddressDeparture.getText()
						.toString().trim());
				// 目的地点名
				publishCarModel.setDestinationName(tvAddressDestination
						.getText().toString().trim());
				// 出发地名
				publishCarModel.setDeparturenamereal(etDepartureRealName
						.getText().toString().trim());
				// 目的地名
				publishCarModel.setDestinationnamereal(etDestinationRealName
						.getText().toString().trim());

				// 判断是否登录了
				String userPhone = GetUserAccountInfo.getInstance()
						.getPhoneNumber(PublishCarActivity.this);
				// Login is judged by a stored phone number, not by the user name read in onCreate.
				if (userPhone != null) {
					if (publicPopupWindow == null) {
						publicPopupWindow = new PublicPopupWindow(
								PublishCarActivity.this,
								findViewById(R.id.baseLayout));
					}
					publicPopupWindow.setText("正在发布");
					publicPopupWindow.show();
					// With any thumbnails in the row, PostImgTask uploads the images and then
					// starts the post; otherwise the listing is posted straight away.
					if (addLayout.getChildCount() != 0) {
						PostImgTask posttask = new PostImgTask();
						posttask.execute();
					} else {
						PostPublishMsgTask postPublishMsgTask = new PostPublishMsgTask();
						postPublishMsgTask.execute();
					}
				} else {
					btnPublish.setClickable(true);
					// 未登录就跳到登录页面
					startActivity(new Intent().setClass(
							PublishCarActivity.this, LoginActivity.class));
				}
			}
		});
		tvAddressDeparture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// addressFlag tells onCityChange which side to fill, because departure and
				// destination share one popup.
				addressFlag = 0;
				if (popupWindow == null) {
					// The first tap loads cities, and initAddressView shows the popup when they
					// arrive; later taps reuse the popup built then.
					LoadCityTask loadCityTask = new LoadCityTask(true);
					loadCityTask.execute();
				} else if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(findViewById(R.id.relativeLayout1));
				}
			}
		});
		tvAddressDestination.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addressFlag = 1;
				if (popupWindow == null) {
					LoadCityTask loadCityTask = new LoadCityTask(true);
					loadCityTask.execute();
				} else if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(findViewById(R.id.relativeLayout1));
				}
			}
		});

		tvclassification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern as the address popup: load the categories once, then only show the
				// popup again.
				if (popupWindowClassification == null) {
					LoadChildType loadChildType = new LoadChildType(true);
					loadChildType.execute();
				} else if (!popupWindowClassification.isShowing()) {
					popupWindowClassification
							.showAsDropDown(findViewById(R.id.relativeLayout1));
				}
			}
		});

		addImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new temp path is set on every tap before the dialog appears, so the camera
				// writes to it; an album pick later replaces it with the chosen file's path.
				sdcardTempFile = new File(
						DataCache.getInstance().sdCardPath
								+ "/Nservice/Pictures/Temp", "tmp_pic_"
								+ SystemClock.currentThreadTimeMillis() + ".jpg");
				if (dialog == null) {
					dialog = new AlertDialog.Builder(PublishCarActivity.this)
							.setItems(new String[] { "照相机", "相册" },
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (which == 0) {
												// 调用相机
												Intent intent2 = new Intent(
														MediaStore.ACTION_IMAGE_CAPTURE);
												// With EXTRA_OUTPUT the camera writes the full image
												// to sdcardTempFile, which is why the TAKE_PHOTO
												// result reads the file and not the returned intent.
												intent2.putExtra(
														MediaStore.EXTRA_OUTPUT,
														Uri.fromFile(sdcardTempFile));
												startActivityForResult(intent2,
														TAKE_PHOTO);
											} else {
												// 相册选择
												Intent intent = new Intent(
														Intent.ACTION_PICK);
												intent.setType("image/*");
												startActivityForResult(intent,
														PICK_PHOTO);
											}
										}
									}).create();
				}
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
		// userName is only refreshed in onCreate and logined(), so this tap opens login only while
		// no user name has been loaded.
		etContactTl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (userName.equals("")) {
					Intent intent = new Intent();
					intent.setClass(PublishCarActivity.this, LoginActivity.class);
					startActivity(intent);
				}

			}
		});
	}

	/* 从相册或相机返回的数据中获取所选图片 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks leave the form unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PICK_PHOTO:// 相册选择
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					// Opening and closing a stream first checks that the picked image is readable;
					// a FileNotFoundException is an IOException and ends in the toast.
					cr.openInputStream(uri).close();
					String[] proj = { MediaStore.Images.Media.DATA };
					// The DATA column gives the picture's file-system path, which zipImg needs
					// because it decodes from a path.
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
			case TAKE_PHOTO:// 照相
				// The camera has already written to the sdcardTempFile chosen when the add button
				// was tapped.
				fromAlbum();
				break;
			}
		}
	}

	/**
	 * Builds the category popup only on the first call, so the content is set from the first
	 * result only; fromBtn decides whether to show it at once.
	 */
	private void initClassification(List<SecondLevelTypeModel> childTypeModels,
			boolean fromBtn) {
		if (popupWindowClassification == null) {
			childView = new SecondLevelView(PublishCarActivity.this);

			popupWindowClassification = new PopupWindow(childView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			childView.setContent(childTypeModels);
			popupWindowClassification.setBackgroundDrawable(new BitmapDrawable());
			popupWindowClassification.setOutsideTouchable(true);
			popupWindowClassification.setAnimationStyle(R.style.popwin_anim_style);
			popupWindowClassification.setFocusable(true);

		}
		if (fromBtn && popupWindowClassification != null) {
			popupWindowClassification.showAsDropDown(findViewById(R.id.relativeLayout1));
		}
	}

	/**
	 * 初始化地址选择窗口
	 * 
	 * @param cityModels
	 */
	private void initAddressView(List<CityModel> cityModels, boolean fromBtn) {
		// Builds the city popup once; the back button handler is attached again on every call.
		if (popupWindow == null) {
			addressView = new AddressView(PublishCarActivity.this);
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
		addressView.getBackBtn().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 地址选择回调事件
	 */
	@Override
	public void onCityChange(String sCode, String cityName, String contryName,
			boolean isFromPublish) {
		// A flag of 0 fills departure and 1 fills destination; each label is "city-country", and
		// sCode is stored as that side's id.
		if (addressFlag == 0) {
			tvAddressDeparture.setText(cityName + "-" + contryName);
			publishCarModel.setDepartureId(sCode);
			publishCarModel.setDepartureName(cityName + "-" + contryName);
		} else if (addressFlag == 1) {
			tvAddressDestination.setText(cityName + "-" + contryName);
			publishCarModel.setDestinationId(sCode);
			publishCarModel.setDestinationName(cityName + "-" + contryName);
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onClassificationChangeListener(String name,
			String parentTypeId, String typeId, boolean isFromPublish) {
		// Stores the chosen category's id and name in the model, then closes the popup.
		tvclassification.setText(name);
		publishCarModel.setTypeId(typeId);
		publishCarModel.setTypeName(name);
		if (popupWindowClassification != null
				&& popupWindowClassification.isShowing()) {
			popupWindowClassification.dismiss();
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
		ClassificationChangeTask.getInstance().removeListener(this);
		CityChangeTask.getInstance().removeMessage(this);
		LoginListenerTask.getInstace().removeListener(this);
	}

	/**
	 * 上传图片
	 * 
	 * */
	private class PostImgTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Uploads a copy of imgFiles, so the list it sends does not change while worker
			// threads or taps change imgFiles.
			String result = DarhadApiImpl.getInstance().postImg(new ArrayList<File>(imgFiles));
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means the image upload failed. The trip is not posted, and the
			// button and progress popup are reset.
			if (result != null) {
				// The upload's result string is stored as the model's file names before the
				// listing is posted.
				publishCarModel.setFileNames(result);
				PostPublishMsgTask postPublishMsgTask = new PostPublishMsgTask();
				postPublishMsgTask.execute();
			} else {
				btnPublish.setClickable(true);
				if (publicPopupWindow != null && publicPopupWindow.isShowing()) {
					publicPopupWindow.dismiss();
				}
				Toast.makeText(PublishCarActivity.this, Contract.ERROR_MESSAGE,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void logined() {
		// Posted through handler so the field updates run on the UI thread whichever thread calls
		// logined.
		handler.post(new Runnable() {
			@Override
			public void run() {
				sp = getSharedPreferences("userInfo", MODE_PRIVATE);
				userName = sp.getString("USER_NAME", "");
				etContactTl.setText(userName);
				// After a login, the stored user name also becomes the phone number used as the
				// user id.
				phoneNumber = userName;
				publishCarModel.setUserId(phoneNumber);
				new GetUserInfoTask().execute();
			}
		});
	}

	private class LoadCityTask extends AsyncTask<Void, Void, List<CityModel>> {

		/**
		 * Passed on to initAddressView to decide whether the popup opens as soon as the cities
		 * arrive.
		 */
		boolean fromBtn = false;

		public LoadCityTask(boolean fromBtn) {
			super();
			this.fromBtn = fromBtn;
		}

		@Override
		protected List<CityModel> doInBackground(Void... arg0) {
			List<CityModel> cityModels = DarhadApiImpl.getInstance()
					.getCityModels();
			return cityModels;
		}

		@Override
		protected void onPostExecute(List<CityModel> result) {
			super.onPostExecute(result);
			// On a null result no popup is built, so the next tap tries the load again.
			if (result != null) {
				initAddressView(result, fromBtn);
			} else {
				Toast.makeText(PublishCarActivity.this, Contract.ERROR_MESSAGE,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private class LoadChildType extends
			AsyncTask<Void, Void, List<SecondLevelTypeModel>> {

		boolean fromBtnChild = false;

		public LoadChildType(boolean fromBtn) {
			super();
			fromBtnChild = fromBtn;
		}

		@Override
		protected List<SecondLevelTypeModel> doInBackground(Void... arg0) {
			// dafenleiId is sent as its decimal string.
			List<SecondLevelTypeModel> childTypeModels = DarhadApiImpl
					.getInstance().getChildTypeModels(dafenleiId + "");
			return childTypeModels;
		}

		@Override
		protected void onPostExecute(List<SecondLevelTypeModel> result) {
			super.onPostExecute(result);
			if (result != null) {
				initClassification(result, fromBtnChild);
			} else {
				Toast.makeText(PublishCarActivity.this, Contract.ERROR_MESSAGE,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 发布车辆信息
	 */
	private class PostPublishMsgTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Sends the shared model from the background thread; the click handler has finished
			// filling it before this task starts.
			return DarhadApiImpl.getInstance().postPublishCar(publishCarModel);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			btnPublish.setClickable(true);
			if (publicPopupWindow != null && publicPopupWindow.isShowing()) {
				publicPopupWindow.dismiss();
			}
			// Success closes the form; failure keeps it open for another try.
			if (result) {
				finish();
			} else {
				Toast.makeText(PublishCarActivity.this, Contract.ERROR_MESSAGE,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 获取个人信息
	 */
	private class GetUserInfoTask extends AsyncTask<Void, Void, UserInfoModel> {

		@Override
		protected UserInfoModel doInBackground(Void... params) {
			UserInfoModel userInfo = DarhadApiImpl.getInstance().getUserInfo(
					phoneNumber);
			return userInfo;
		}

		@Override
		protected void onPostExecute(UserInfoModel result) {
			super.onPostExecute(result);
			// Only the contact name is filled from the profile; the phone field is left as it is.
			if (result != null) {
				publishCarModel.setUserId(phoneNumber);
				etContactPerson.setText(result.getName());
			}
		}

	}

	/**
	 * 更新界面
	 * 
	 * @param publishCarModel
	 */
	private void publishModelToViews(PublishCarModel publishCarModel) {
		// Replaces the activity's model so later callbacks and the publish click update the
		// passed-in object.
		this.publishCarModel = publishCarModel;
		tvAddressDeparture.setText(publishCarModel.getDepartureName());
		tvAddressDestination.setText(publishCarModel.getDestinationName());
		tvclassification.setText(publishCarModel.getTypeName());
		etContent.setText(publishCarModel.getContent());
		etTitle.setText(publishCarModel.getTitle());
		etContactPerson.setText(publishCarModel.getContactPerson());
		etContactTl.setText(publishCarModel.getContactTel());
		etDepartureRealName.setText(publishCarModel.getDeparturenamereal());
		etDestinationRealName.setText(publishCarModel.getDestinationnamereal());
	}

	/**
	 * 添加图片
	 * 
	 * @param urls
	 */
	private void setImages(List<String> urls) {
		// Each URL becomes a thumbnail whose image ThreadPoolUtil loads; the loaded-file callback
		// adds the file to imgFiles for upload.
		for (String url : urls) {
			final ImageView img = new ImageView(this);
			LayoutParams params = (LayoutParams) addImageView.getLayoutParams();
			params.setMargins(3, 3, 3, 3);
			img.setLayoutParams(params);
			img.setBackgroundColor(Color.BLACK);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ThreadPoolUtil.getInstance().loadImage(img, url, 1);
			ThreadPoolUtil.getInstance().setOnImgLoadedListener(
					new ImgLoadedListener() {
						@Override
						public void loaded(File file,String url) {
							imgFiles.add(file);
						}
					});
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					addLayout.removeView(img);
					// Removes the file stored in the thumbnail's tag from the upload list and
					// shows the add button again.
					imgFiles.remove(img.getTag());
					addImageView.setVisibility(View.VISIBLE);
				}
			});
			addLayout.addView(img);
			if (addLayout.getChildCount() == 10) {
				addImageView.setVisibility(View.GONE);
			} else {
				addImageView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 获取发布须知
	 */
	private class getPublishNote extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			String result = DarhadApiImpl.getInstance().getPublishNote();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The popup is closed before branching; a non-null result is the URL that WebActivity
			// opens under the "发布须知" title.
			if (publicPopupWindow != null && publicPopupWindow.isShowing()) {
				publicPopupWindow.dismiss();
			}
			if (result != null) {
				Intent intent = new Intent();
				intent.putExtra("url", result);
				intent.putExtra("title", "发布须知");
				intent.setClass(PublishCarActivity.this, WebActivity.class);
				PublishCarActivity.this.startActivity(intent);
			} else {
				Toast.makeText(PublishCarActivity.this, Contract.ERROR_MESSAGE,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
