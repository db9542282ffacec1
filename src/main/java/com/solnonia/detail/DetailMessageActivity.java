/*
 * Shows one posted listing with its replies, using one of two layouts chosen by the "type" extra:
 * "0" builds the message layout and "1" the car layout. onCreate reads the extras and the saved
 * user name. With no saved name it only opens the login screen, and logined() builds the views
 * later. Each init method finds the shared views, inflates a header row into the reply list and
 * starts two AsyncTasks: one loads the listing detail and fills the header through setHeaderData,
 * the other appends replies to the adapter. setHeaderData needs type, userName and the init
 * method's fields already set. When the signed-in name equals the listing's user id, it swaps the
 * call and SMS buttons for an edit link that opens the matching publish screen.
 */
package com.solnonia.detail;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.fragment.inhome.slider.SliderFragmentNormal;
import com.solnonia.nservice.R;
import com.solnonia.publish.PublishCarActivity;
import com.solnonia.publish.PublishCarModel;
import com.solnonia.publish.PublishMsgActivity;
import com.solnonia.publish.PublishMsgModel;
import com.solnonia.secondlevel.JcCarInfoModel;
import com.solnonia.secondlevel.JcInfoModel;
import com.solnonia.useraccount.LoginActivity;
import com.solnonia.useraccount.LoginListenerTask;
import com.solnonia.useraccount.OnLoginListener;
import com.solnonia.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Registers itself with the LoginListenerTask singleton so that a sign-in started from here can
 * finish building the screen; onDestroy removes the registration.
 */
public class DetailMessageActivity extends FragmentActivity implements
		OnLoginListener {

	private Button btnReply;
	/**
	 * Switched to child 1 when a detail task returns a non-null result; otherwise it stays on its
	 * first child and gifView shows the no-message image.
	 */
	private ViewSwitcher viewSwitcher;
	private GifImageView gifView;

	private FragmentManager fragmentManager;

	/**
	 * Attachments of the loaded listing; when the list is non-empty, setHeaderData shows the
	 * slider with them.
	 */
	private List<AttachModel> attachModels;

	private String msgid;
	private String dafenleiId;
	/**
	 * Replaced in onCreate by the intent extra, which may be null there; "0" selects the message
	 * layout and "1" the car layout.
	 */
	private String type = "0";
	/**
	 * Category sent with the reply query, "1" for message listings and "2" for car listings, kept
	 * in step with type.
	 */
	private String typeId = "1";

	private FeedBackAdapter feedBackAdapter;
	/**
	 * Backing list shared with feedBackAdapter; replies are appended to it in place so the adapter
	 * sees them after a notify.
	 */
	private List<FeedBackModel> feedBackModels;

	private JcInfoModel jcInfoModel;
	private DetailJcInfoModel detailJcInfoModel;
	private JcCarInfoModel jcCarInfoModel;
	private DetailJcCarInfoModel detailJcCarInfoModel;

	private ViewHolder viewHolder;
	private ListView replayListView;
	private SharedPreferences sp;
	/**
	 * Saved login name, compared with the listing's user id to decide whether the viewer owns the
	 * listing.
	 */
	private String userName;
	private String userId;

	private View headerView;

	private ImageView btnCall;
	private ImageView btnSms;
	private TextView tvPerson;
	private TextView tvPhoneNumber;

	private TextView tvEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail_message);

		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher1);
		gifView = (GifImageView) findViewById(R.id.gif);

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tvEdit = (TextView) findViewById(R.id.tvEdit);

		// Registered before the login check, so logined() is called back if the login screen
		// opened below succeeds.
		LoginListenerTask.getInstace().addListener(this);

		msgid = getIntent().getStringExtra("id");
		dafenleiId = getIntent().getStringExtra("dafenleiId");
		type = getIntent().getStringExtra("type");
		Log.e("type", "type       " + msgid);
		sp = getSharedPreferences("userInfo", 0);
		userName = sp.getString("USER_NAME", "");

		// With no saved name nothing but the reply button is set up here; the views and tasks are
		// built later in logined().
		if (userName.equals("")) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			// A missing extra, or the literal string "null", falls back to the message layout; any
			// value other than "0" or "1" builds neither layout.
			if (type == null || "null".equals(type)) {
				type = "0";
			}
			if (type.equals("0")) {
				typeId = "1";
				initViewsMsg();
			} else if (type.equals("1")) {
				typeId = "2";
				initViewsCar();
			}
		}

		// Wired on every path, so reply is available before the detail loads; it forwards the type
		// and id extras unchanged to ReplyActivity.
		btnReply = (Button) findViewById(R.id.btnReply);
		btnReply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("infoType", type);
				intent.putExtra("infoId", msgid);
				intent.setClass(DetailMessageActivity.this, ReplyActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Wires the message layout. The header must be inflated and its views looked up before
	 * addHeaderView, and addHeaderView must come before setAdapter, which older ListView versions
	 * require. The two tasks then run independently and may finish in either order.
	 */
	private void initViewsMsg() {

		btnCall = (ImageView) findViewById(R.id.call);
		btnSms = (ImageView) findViewById(R.id.sms);

		tvPerson = (TextView) findViewById(R.id.person);
		tvPhoneNumber = (TextView) findViewById(R.id.phoneNumber);

		fragmentManager = getSupportFragmentManager();
		viewHolder = new ViewHolder();

		feedBackModels = new ArrayList<FeedBackModel>();

		replayListView = (ListView) findViewById(R.id.replyListView);
		headerView = getLayoutInflater().inflate(R.layout.item_view_detail,
				null);

		initMsgHeaderView();
		replayListView.addHeaderView(headerView);

		// Shares the feedBackModels list with the adapter, so setFeedBackDatas only has to append
		// and notify.
		feedBackAdapter = new FeedBackAdapter(this, -1, feedBackModels);
		replayListView.setAdapter(feedBackAdapter);

		GetJcInfoById getJcInfoById = new GetJcInfoById();
		getJcInfoById.execute();
		GetFeedBackTask getFeedBackTask = new GetFeedBackTask();
		getFeedBackTask.execute();

	}

	/**
	 * Same steps as initViewsMsg, but with the car header layout, the car slider fragment and the
	 * car detail task.
	 */
	private void initViewsCar() {

		btnCall = (ImageView) findViewById(R.id.call);
		btnSms = (ImageView) findViewById(R.id.sms);

		tvPerson = (TextView) findViewById(R.id.person);
		tvPhoneNumber = (TextView) findViewById(R.id.phoneNumber);

		fragmentManager = getSupportFragmentManager();
		viewHolder = new ViewHolder();

		feedBackModels = new ArrayList<FeedBackModel>();

		replayListView = (ListView) findViewById(R.id.replyListView);
		headerView = getLayoutInflater().inflate(R.layout.item_view_detailcar,
				null);

		initCarHeaderView();
		replayListView.addHeaderView(headerView);

		feedBackAdapter = new FeedBackAdapter(this, -1, feedBackModels);
		replayListView.setAdapter(feedBackAdapter);

		GetJcCarInfoById getJcCarInfoById = new GetJcCarInfoById();
		getJcCarInfoById.execute();
		GetFeedBackTask getFeedBackTask = new GetFeedBackTask();
		getFeedBackTask.execute();
	}

	/**
	 * Fetches the message detail for msgid in doInBackground; onPostExecute runs on the UI thread,
	 * so it can update views directly.
	 */
	private class GetJcInfoById extends
			AsyncTask<Void, Void, DetailJcInfoModel> {
		@Override
		protected DetailJcInfoModel doInBackground(Void... arg0) {
			DetailJcInfoModel temp = DarhadApiImpl.getInstance()
					.getDetailJcInfoById(msgid);

			return temp;
		}

		@Override
		protected void onPostExecute(DetailJcInfoModel result) {
			super.onPostExecute(result);
			// On a null result the switcher keeps its first child and, if the activity is not yet
			// destroyed, the gif changes to the no-message image.
			if (result != null) {

				viewSwitcher.setDisplayedChild(1);
				detailJcInfoModel = result;
				jcInfoModel = detailJcInfoModel.getJcInfoModel();
				attachModels = detailJcInfoModel.getAttachModels();

				// Any exception thrown while the header is being filled is swallowed here, which
				// leaves the header only partly filled.
				try {
					setHeaderData();
				} catch (Exception exception) {

				}

			} else if (gifView != null) {
				gifView.setImageResource(R.drawable.gif_nomessage);

			}
		}
	}

	private class GetJcCarInfoById extends
			AsyncTask<Void, Void, DetailJcCarInfoModel> {
		@Override
		protected DetailJcCarInfoModel doInBackground(Void... arg0) {
			DetailJcCarInfoModel temp = DarhadApiImpl.getInstance()
					.getDetailJcCarInfoById(msgid);

			return temp;
		}

		@Override
		protected void onPostExecute(DetailJcCarInfoModel result) {
			super.onPostExecute(result);
			if (result != null) {
				viewSwitcher.setDisplayedChild(1);
				detailJcCarInfoModel = result;

				// Unlike the message task, this one replaces the model and attachments only when
				// they are non-null, and setHeaderData is not wrapped in a try block.
				if (detailJcCarInfoModel.getJcCarInfoModel() != null) {
					jcCarInfoModel = detailJcCarInfoModel.getJcCarInfoModel();
				}

				if (detailJcCarInfoModel.getAttachModels() != null) {
					attachModels = detailJcCarInfoModel.getAttachModels();
				}

				setHeaderData();
			} else if (gifView != null) {
				gifView.setImageResource(R.drawable.gif_nomessage);
			}
		}
	}

	/**
	 * Loads replies for typeId and msgid; a null result leaves the list unchanged.
	 */
	private class GetFeedBackTask extends
			AsyncTask<Void, Void, List<FeedBackModel>> {

		@Override
		protected List<FeedBackModel> doInBackground(Void... arg0) {
			List<FeedBackModel> temp = DarhadApiImpl.getInstance()
					.getFeedBackById(typeId, msgid);
			return temp;
		}

		@Override
		protected void onPostExecute(List<FeedBackModel> result) {
			super.onPostExecute(result);
			if (result != null) {
				setFeedBackDatas(result);
			}
		}
	}

	/**
	 * Header views for whichever layout was inflated; setHeaderData reads only the fields that the
	 * current type's branch uses.
	 */
	static final class ViewHolder {
		TextView tvDeparturename;
		TextView tvDestinationname;
		TextView tvUpdateTime;
		TextView tvEndTime;
		TextView tvTitle;
		TextView tvAddress;
		TextView tvTypeName;
		TextView tvCreatetime;
		TextView tvHits;
		TextView tvSummary;
		SliderFragmentNormal sliderFragmentNormal;
	}

	/**
	 * Looks up views inside headerView, so it must run after inflation and after fragmentManager
	 * is set. The slider fragment is found by id through the activity's fragment manager and
	 * hidden until setHeaderData finds attachments.
	 */
	private void initMsgHeaderView() {
		viewHolder.tvDeparturename = (TextView) headerView
				.findViewById(R.id.tvdeparturename);
		viewHolder.tvDestinationname = (TextView) headerView
				.findViewById(R.id.tvdestinationname);
		viewHolder.tvUpdateTime = (TextView) headerView
				.findViewById(R.id.updateTime);
		viewHolder.tvEndTime = (TextView) headerView.findViewById(R.id.endTime);
		viewHolder.tvTitle = (TextView) headerView.findViewById(R.id.title);
		viewHolder.tvAddress = (TextView) headerView.findViewById(R.id.address);
		viewHolder.tvTypeName = (TextView) headerView
				.findViewById(R.id.typeName);
		viewHolder.tvCreatetime = (TextView) headerView
				.findViewById(R.id.createtime);
		viewHolder.tvHits = (TextView) headerView.findViewById(R.id.hits);
		viewHolder.tvSummary = (TextView) headerView.findViewById(R.id.summary);
		viewHolder.sliderFragmentNormal = (SliderFragmentNormal) fragmentManager
				.findFragmentById(R.id.sliderNormalDetailjc);
		viewHolder.sliderFragmentNormal.getView().setVisibility(View.GONE);
	}

	/**
	 * Mirrors initMsgHeaderView for the car header; only the slider fragment id differs.
	 */
	private void initCarHeaderView() {
		viewHolder.tvDeparturename = (TextView) headerView
				.findViewById(R.id.tvdeparturename);
		viewHolder.tvDestinationname = (TextView) headerView
				.findViewById(R.id.tvdestinationname);
		viewHolder.tvUpdateTime = (TextView) headerView
				.findViewById(R.id.updateTime);
		viewHolder.tvEndTime = (TextView) headerView.findViewById(R.id.endTime);
		viewHolder.tvTitle = (TextView) headerView.findViewById(R.id.title);
		viewHolder.tvAddress = (TextView) headerView.findViewById(R.id.address);
		viewHolder.tvTypeName = (TextView) headerView
				.findViewById(R.id.typeName);
		viewHolder.tvCreatetime = (TextView) headerView
				.findViewById(R.id.createtime);
		viewHolder.tvHits = (TextView) headerView.findViewById(R.id.hits);
		viewHolder.tvSummary = (TextView) headerView.findViewById(R.id.summary);
		viewHolder.sliderFragmentNormal = (SliderFragmentNormal) fragmentManager
				.findFragmentById(R.id.sliderNormalDetailcar);
		viewHolder.sliderFragmentNormal.getView().setVisibility(View.GONE);
	};

	/**
	 * Fills the header for the current type from the models stored by the detail tasks. If that
	 * model is null, it returns before the slider is shown and before the call and SMS buttons get
	 * listeners. For example, with type "1", userName "u1" and a car user id of "u1", the edit
	 * link is shown and both contact buttons are hidden.
	 */
	private void setHeaderData() {
		if (type.equals("1")) {
			if (jcCarInfoModel == null) {
				return;
			}

		
			userId = jcCarInfoModel.getUserid();

			// Owners get the edit link in place of the call and SMS buttons; others see the
			// buttons as laid out.
			if (userName.equals(userId)) {
				tvEdit.setVisibility(View.VISIBLE);
				btnCall.setVisibility(View.GONE);
				btnSms.setVisibility(View.GONE);
				
				tvEdit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.putExtra("title",
								jcCarInfoModel.getFirstTypeName());
						// Integer.parseInt throws NumberFormatException if the first type id is
						// not a decimal integer, and the click then fails before anything is
						// started.
						intent.putExtra("dafenleiId", Integer
								.parseInt(jcCarInfoModel.getFirstTypeId()));
						PublishCarModel publishCarModel = new PublishCarModel();
						publishCarModel
								.setContactPerson(jcCarInfoModel
										.getContactperson());
						publishCarModel.setContactTel(jcCarInfoModel
								.getContacttel());
						publishCarModel.setContent(jcCarInfoModel.getContent());
						publishCarModel.setDepartureName(jcCarInfoModel
								.getDeparturename());
						publishCarModel.setDeparturenamereal(jcCarInfoModel
								.getDeparturenamereal());
						publishCarModel.setDestinationName(jcCarInfoModel
								.getDestinationname());
						publishCarModel.setDestinationnamereal(jcCarInfoModel
								.getDestinationnamereal());
						publishCarModel.setDestinationId(jcCarInfoModel
								.getDestinationid());
						publishCarModel.setDepartureId(jcCarInfoModel
								.getDepartureid());
						// The car's start date string is what fills the publish model's end date.
						publishCarModel.setEndDate(jcCarInfoModel
								.getStartDateString());
						publishCarModel.setId(jcCarInfoModel.getSysGuid());
						publishCarModel.setInfoType("1");
						publishCarModel.setSummary(jcCarInfoModel.getSummary());
						publishCarModel.setTitle(jcCarInfoModel.getTitle());
						publishCarModel.setTypeId(jcCarInfoModel.getTypeId()
								+ "");
						publishCarModel.setTypeName(jcCarInfoModel
								.getTypeName());
						publishCarModel.setUserId(jcCarInfoModel.getUserid());
						Bundle bundle = new Bundle();
						
						List<String> strings = new ArrayList<String>();
						
						// Image URLs come from detailJcCarInfoModel rather than attachModels; when
						// its attachments are null, no "imgs" extra is added.
						if(detailJcCarInfoModel.getAttachModels()!=null){
							for(int i=0;i<detailJcCarInfoModel.getAttachModels().size();i++){
								strings.add(detailJcCarInfoModel.getAttachModels().get(i).getAccessurl());
							}
							
							// Cast holds because strings was created as an ArrayList just above.
							bundle.putStringArrayList("imgs", (ArrayList<String>) strings);
						}
						
						bundle.putSerializable("publish", publishCarModel);
						intent.putExtras(bundle);
						intent.setClass(DetailMessageActivity.this,
								PublishCarActivity.class);
						startActivity(intent);
						// Finished after the editor starts, so this detail screen leaves the back
						// stack.
						finish();
					}
				});

			}

			// Each place shows its name, a dash, then its second name; for example "A" and "B"
			// give "A-B".
			viewHolder.tvDeparturename.setText(jcCarInfoModel.getDeparturename()
					+ "-" + jcCarInfoModel.getDeparturenamereal());
			viewHolder.tvDestinationname.setText(jcCarInfoModel
					.getDestinationname()
					+ "-"
					+ jcCarInfoModel.getDestinationnamereal());
			viewHolder.tvTypeName.setText("类别：" + jcCarInfoModel.getTypeName());

			viewHolder.tvTitle.setText(jcCarInfoModel.getTitle());

			tvPerson.setText("联系人：" + jcCarInfoModel.getContactperson());
			tvPhoneNumber.setText(jcCarInfoModel.getContacttel());

			viewHolder.tvCreatetime.setText("发布时间："
					+ TimeUtil.subTime(jcCarInfoModel.getUpdateTimeString()));
			viewHolder.tvHits.setText("已有" + jcCarInfoModel.getHits() + "人浏览");
			viewHolder.tvUpdateTime.setText("发车时间："
					+ jcCarInfoModel.getStartDateString());

			viewHolder.tvSummary.setText(jcCarInfoModel.getContent());

		} else if (type.equals("0")) {

			if (jcInfoModel == null) {
				return;
			}

			userId = jcInfoModel.getUserid();

			// Same ownership test as the car branch, leading to PublishMsgActivity with a
			// PublishMsgModel.
			if (userName.equals(userId)) {
				tvEdit.setVisibility(View.VISIBLE);
				btnCall.setVisibility(View.GONE);
				btnSms.setVisibility(View.GONE);
				
				tvEdit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.putExtra("title", jcInfoModel.getFirstTypeName());
						intent.putExtra("dafenleiId",
								Integer.parseInt(jcInfoModel.getFirstTypeId()));
						PublishMsgModel publishMsgModel = new PublishMsgModel();
						publishMsgModel.setAddressId(jcInfoModel.getAddressId());
						publishMsgModel.setAddressName(jcInfoModel
								.getAddressName());
						publishMsgModel.setContactPerson(jcInfoModel
								.getContactperson());
						publishMsgModel.setContactTel(jcInfoModel
								.getContacttel());
						publishMsgModel.setContent(jcInfoModel.getContent());
						publishMsgModel.setEndDate(jcInfoModel
								.getEnddateString());
						publishMsgModel.setId(jcInfoModel.getSysGuid());
						publishMsgModel.setInfoType("0");
						publishMsgModel.setSummary(jcInfoModel.getSummary());
						publishMsgModel.setTitle(jcInfoModel.getTitle());
						publishMsgModel.setTypeId(jcInfoModel.getTypeId() + "");
						publishMsgModel.setTypeName(jcInfoModel.getTypeName());
						publishMsgModel.setUserId(jcInfoModel.getUserid());
						Bundle bundle = new Bundle();
						// Here the model goes into the bundle before the image list, unlike the
						// car branch; the order has no effect on the resulting extras.
						bundle.putSerializable("publish", publishMsgModel);
						
						List<String> strings = new ArrayList<String>();
						
						if(detailJcInfoModel.getAttachModels()!=null){
							for(int i=0;i<detailJcInfoModel.getAttachModels().size();i++){
								strings.add(detailJcInfoModel.getAttachModels().get(i).getAccessurl());
							}
							
							bundle.putStringArrayList("imgs", (ArrayList<String>) strings);
						}
						
						
						intent.putExtras(bundle);
						intent.setClass(DetailMessageActivity.this,
								PublishMsgActivity.class);
						startActivity(intent);
						finish();
					}
				});

			}

			viewHolder.tvTypeName.setText("类别：" + jcInfoModel.getTypeName());
			viewHolder.tvTitle.setText(jcInfoModel.getTitle());
			viewHolder.tvAddress.setText("地区：" + jcInfoModel.getAddressName());

			tvPerson.setText("联系人：" + jcInfoModel.getContactperson());
			tvPhoneNumber.setText(jcInfoModel.getContacttel());

			viewHolder.tvCreatetime.setText("发布："
					+ TimeUtil.subTime(jcInfoModel.getUpdateTimeString()));
			viewHolder.tvHits.setText("已有" + jcInfoModel.getHits() + "人浏览");
			viewHolder.tvUpdateTime.setText("更新时间："
					+ jcInfoModel.getUpdateTimeString());
			viewHolder.tvEndTime.setText("结束时间："
					+ jcInfoModel.getEnddateString());
			viewHolder.tvSummary.setText(jcInfoModel.getContent());
		}

		// The slider becomes visible only for a non-empty list; with no attachments it stays
		// hidden, as the init method left it.
		if (attachModels != null && attachModels.size() > 0) {
			viewHolder.sliderFragmentNormal.getView()
					.setVisibility(View.VISIBLE);
			viewHolder.sliderFragmentNormal.setAttach(attachModels);
		}

		// Listeners are attached on each call and replace earlier ones; they read the number from
		// tvPhoneNumber at click time, not from the model.
		btnCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String callNumber = tvPhoneNumber.getText().toString().trim();
				// ACTION_CALL dials at once instead of opening the dialer, which requires the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ callNumber));
				startActivity(intent);
			}
		});

		btnSms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Uri smsToUri = Uri.parse("smsto:"
						+ tvPhoneNumber.getText().toString().trim());
				// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number,
				// and the sms_body extra pre-fills the text.
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", "您好！我从《城乡之间》看到您的发布信息。");
				startActivity(intent);
			}
		});
	}

	/**
	 * Appends to the adapter's own list rather than replacing it, so a second successful load
	 * would list the same replies twice.
	 */
	private void setFeedBackDatas(List<FeedBackModel> feedBackModels) {
		this.feedBackModels.addAll(feedBackModels);
		feedBackAdapter.notifyDataSetChanged();
	}

	/**
	 * type is defaulted only in onCreate's logged-in branch. A null or "null" type reaching this
	 * method builds nothing. The account just signed in becomes userName, and typeId is mapped as
	 * in onCreate.
	 */
	@Override
	public void logined() {
		// Re-read from the preferences, where the login screen is expected to have stored the name
		// before this callback.
		userName = sp.getString("USER_NAME", "");
		if (type != null) {
			if (type.equals("0")) {
				initViewsMsg();
			} else if (type.equals("1")) {
				typeId = "2";
				initViewsCar();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that a detail task finishing after destroy skips the no-message image, since
		// onPostExecute checks gifView for null.
		gifView = null;
		System.gc();
		// Unregistering stops logined() from being called on this destroyed activity.
		LoginListenerTask.getInstace().removeListener(this);
	}

}
