/*
 * Shows the details of an available app version passed in the launching intent and, when the
 * button is pressed, asks a background downloader thread to fetch the package, then hands the
 * finished file to the system installer. onCreate starts the DownloaderThread with mainHandler as
 * its callback and loops until the thread exposes its own handler, which onClick then uses to post
 * the download request. The downloader reports the total size and the running byte count back
 * through mainHandler. The size message starts a thread that copies nowProgressValue into the
 * progress bar, and the count message calls installApk once it equals fileSize.
 */
package com.solnonia.nservice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.common.Contract;
import com.solnonia.mine.AppVersionModel;
import com.solnonia.utils.DownloaderThread;

import java.io.File;

public class UpdateActivity extends Activity implements View.OnClickListener {
    private AppVersionModel appVersionModel;
    private Button backButton;
    private Handler downHandler;
    public String downLoadUrl;
    private DownloaderThread downThread;
    private TextView explainTextView;
    private ProgressBar pb;
    private TextView tvTime;
    /**
     * Written by mainHandler on the main thread and read by the polling thread started for message
     * 500.
     */
    private int nowProgressValue = 0;
    private int fileSize = 0;
    // 500: download size known (arg1), 600: bytes downloaded so far (arg1)
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 500:
                    UpdateActivity.this.fileSize = msg.arg1;
                    UpdateActivity.this.pb.setMax(UpdateActivity.this.fileSize);
                    // A new poller starts for each size message and refreshes the bar every 100 ms
                    // until the activity is finishing.
                    new Thread() {
                        @Override
                        public void run() {
                            // Polls until the screen is left.
                            while (!UpdateActivity.this.isFinishing()) {
                                UpdateActivity.this.pb.setProgress(UpdateActivity.this.nowProgressValue);
                                try {
                                    sleep(100L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();
                    break;
                case 600:
                    UpdateActivity.this.nowProgressValue = msg.arg1;
                    // Install starts only on exact equality; for example, with fileSize 2048, a
                    // report of 2047 only updates the value and a report of 2048 opens the
                    // installer.
                    if (UpdateActivity.this.nowProgressValue == UpdateActivity.this.fileSize) {
                        UpdateActivity.this.installApk();
                        break;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.activity_update);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateActivity.this.finish();
            }
        });
        // The model arrives as a serializable extra under the key "AppVersionModel".
        if (getIntent().getSerializableExtra("AppVersionModel") != null) {
            this.appVersionModel = (AppVersionModel) getIntent().getSerializableExtra("AppVersionModel");
        }
        this.downLoadUrl = this.appVersionModel.getDownloadUrl();
        this.explainTextView = (TextView) findViewById(R.id.versionExplain);
        this.pb = (ProgressBar) findViewById(R.id.progressBar1);
        this.tvTime = (TextView) findViewById(R.id.time);
        if (this.appVersionModel != null) {
            this.tvTime.setText("   更新时间：" + this.appVersionModel.getCreateTimeString());
        }
        Button btnStart = (Button) findViewById(R.id.btndownload);
        TextView versionName = (TextView) findViewById(R.id.versionName);
        versionName.setText(this.appVersionModel.getVersionNum());
        btnStart.setOnClickListener(this);
        this.explainTextView.setText("最新版本：" + this.appVersionModel.getVersionExplain());
        this.downThread = new DownloaderThread(this.mainHandler);
        this.downThread.start();
        // wait until the downloader thread has created its handler
        do {
            this.downHandler = this.downThread.getDownHandler();
        } while (this.downHandler == null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btndownload:
                Message msg = new Message();
                // Code 100 with the URL as obj is the request the downloader thread's handler
                // receives to start fetching.
                msg.what = 100;
                msg.obj = this.downLoadUrl;
                this.downHandler.sendMessage(msg);
                return;
            default:
                return;
        }
    }

    private void installApk() {
        try {
            // The local name is the last path segment of the URL; for example, a URL ending in
            // /files/app.apk gives app.apk, and a URL with no slash gives the whole string.
            String fileName = this.downLoadUrl.substring(this.downLoadUrl.lastIndexOf("/") + 1, this.downLoadUrl.length());
            File apkfile = new File(Contract.DATACACHEPATH + fileName);
            // If the file is missing, nothing happens and no message is shown.
            if (apkfile.exists()) {
                Intent i = new Intent("android.intent.action.VIEW");
                // A file URI with the package-archive MIME type lets the system installer open the
                // downloaded file.
                i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
                startActivity(i);
            }
        } catch (Exception e) {
            // Any failure while building or starting the install is shown as a long toast with the
            // exception message.
            Toast.makeText(this, "安装失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
