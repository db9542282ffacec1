/*
 * Runs the settings screen with three actions: check the server for a different app version,
 * delete the NService folder under DataCache.sdCardPath, and log out by clearing the userInfo
 * preferences. The update and clean actions each show a progress popup, run an AsyncTask, and
 * dismiss the popup in onPostExecute. Cleaning then shows a success popup, while a version
 * mismatch opens UpdateActivity with the returned model. Logout goes through a bottom confirmation
 * PopupWindow built once in initPopupWindow, and onDestroy dismisses whichever popups are still
 * showing.
 */
package com.solnonia.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.Contract;
import com.solnonia.nservice.R;
import com.solnonia.nservice.UpdateActivity;
import com.solnonia.utils.DataCache;
import com.solnonia.utils.PublicPopupWindow;
import com.solnonia.utils.PublicPopupWindowSuccess;

import java.io.File;

public class SettingActivity extends Activity{

	private Handler handler = new Handler();
	private TextView tvUpdate;
	private TextView tvClean;
	private TextView tvLogout;
	private PublicPopupWindow publicPopupWindow;
	/**
	 * Installed version name, refreshed on each update tap and compared in updateTask. It stays
	 * empty until the first tap.
	 */
	private String versionName = "";
	private PublicPopupWindowSuccess popupWindowSuccess;
	private PopupWindow popupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		
		initViews();
		
	}
	
	private void initViews(){
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		initPopupWindow();
		tvUpdate = (TextView) findViewById(R.id.update);
		tvUpdate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Read on every tap so the comparison uses the installed name. It is null if the
				// package lookup fails, and updateTask then returns without acting.
				versionName = getAppVersionName();
				publicPopupWindow.setText("正在检测新版本");
				publicPopupWindow.show();
				updateTask updateTask = new updateTask();
				updateTask.execute();
			}
		});
		
		tvClean = (TextView) findViewById(R.id.clean);
		tvClean.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				publicPopupWindow.setText("正在删除缓存数据");
				publicPopupWindow.show();
				cleanTask cleanTask = new cleanTask();
				cleanTask.execute();
			}
		});
		
		tvLogout = (TextView) findViewById(R.id.logout);
		tvLogout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Only shows the confirmation sheet; the preferences are cleared by the
						// sheet's own logout button.
						if(popupWindow != null){
							popupWindow.showAtLocation((View) findViewById(R.id.baseLayout), Gravity.BOTTOM, 0, 0);
						}
					}
				});
		
		
	}
	
	private void initPopupWindow(){
		popupWindowSuccess = new PublicPopupWindowSuccess(this, findViewById(R.id.baseLayout));
		publicPopupWindow = new PublicPopupWindow(this, findViewById(R.id.baseLayout));
		LayoutInflater inflater = getLayoutInflater();
		View contentView = inflater.inflate(R.layout.view_logout_alert, null);
		
		TextView tvLogout = (TextView) contentView.findViewById(R.id.logout);
		tvLogout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clears every key in userInfo with a synchronous commit. The activity stays open
				// afterwards and only the sheet is dismissed.
				SharedPreferences sp = getSharedPreferences("userInfo", 0);
				Editor editor = sp.edit();	
				editor.clear().commit();
				Toast.makeText(SettingActivity.this, "成功退出！", Toast.LENGTH_SHORT).show();
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		});
		TextView tvCancel = (TextView) contentView.findViewById(R.id.cancle);
		tvCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		});
		
		// A non-null background together with focusable and outside-touchable lets an outside
		// touch or the back key dismiss the sheet.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}
	/**
	 * Deletes a file, or a directory tree depth first. Children go before their parent because
	 * File.delete cannot remove a non-empty directory. A null listFiles result or an empty
	 * directory deletes the directory at once, and a path that is neither a file nor a directory
	 * is left alone.
	 */
	private void delete(File file) {  
		  
        if (file.isFile()) {  
              
            file.delete();  
              
            return;  
        } else if (file.isDirectory()) {  
          
            File[] childFiles = file.listFiles();  
              
            if (childFiles == null || childFiles.length == 0) {  
                file.delete();  
                return;  
            }  
              
            for (int i = 0; i < childFiles.length; i++) {  
                delete(childFiles[i]);  
            }  
          
            file.delete();  
              
            return;  
        }  
  
    }
	private class cleanTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs off the UI thread because the tree may be large. onPostExecute then swaps the
			// progress popup for the success popup.
			File file = new File(DataCache.sdCardPath+"/NService");
			delete(file);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(publicPopupWindow.isShowing()){
				publicPopupWindow.dismiss();
			}
			popupWindowSuccess.show();
		}
		
		
	}
	
	/**
	 * Fetches the latest version model in the background. The result is compared with the
	 * installed name by plain string equality, so server 1.2 against installed 1.3 still opens
	 * UpdateActivity, while equal strings only change the button text.
	 */
	private class updateTask extends AsyncTask<Void, Void, AppVersionModel>{

		@Override
		protected AppVersionModel doInBackground(Void... arg0) {
			AppVersionModel appVersionModel = DarhadApiImpl.getInstance().update();
			return appVersionModel;
		}

		@Override
		protected void onPostExecute(AppVersionModel result) {
			super.onPostExecute(result);
			// Dismissed before any branch, so the progress popup closes whether the check
			// succeeded or failed.
			publicPopupWindow.dismiss();
			if(result != null){
				Log.e("getVersionNum()", result.getVersionNum());
				// Without a local version name there is nothing to compare, so no screen or
				// message follows.
				if(versionName == null || "".equals(versionName)){
					return;
				}
				if(!result.getVersionNum().equals(versionName)){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("AppVersionModel", result);
					intent.putExtras(bundle);
					
					intent.setClass(SettingActivity.this, UpdateActivity.class);
					startActivity(intent);
				}else{
					tvUpdate.setText("已经是最新版本");
				}
				
			}else{
				// A null model is taken as a failed request and shows the shared error message.
				Toast.makeText(SettingActivity.this, Contract.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
			}
		}
		
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from cancel is swallowed so the dismiss calls below still run.
		try{
			popupWindowSuccess.cancel();
		}catch(Exception e){}
		if(popupWindow != null & popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		if(publicPopupWindow != null & publicPopupWindow.isShowing()){
			publicPopupWindow.dismiss();
		}
		if(popupWindowSuccess != null & popupWindowSuccess.isShowing()){
			popupWindowSuccess.dismiss();
		}
		
	}
	
	/**
	 * Returns the installed versionName from the PackageManager, or null if the lookup throws.
	 */
	private String getAppVersionName() {
		String versionName = null;
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			String pkName = getPackageName();
			versionName = getPackageManager().getPackageInfo(pkName, 0).versionName;
			versionCode = getPackageManager().getPackageInfo(pkName, 0).versionCode;
		} catch (Exception e) {
		}
		return versionName;
	}
}
