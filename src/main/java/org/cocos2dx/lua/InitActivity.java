/*
 * Keeps the player out of the game until a large downloadable data file (the obb) is present and
 * checked. The flow runs like this: confirm a network connection and storage permissions, ask a
 * remote service for the file's expected MD5, download path and size, then choose one of four
 * outcomes: start the game, send the user to the store, download the file, or verify the local
 * copy. Background work (the request and the MD5 hash) posts its results as Message objects to the
 * main-thread handler, which makes the decisions, while download progress arrives as "UPDATE" and
 * "RETRY" broadcasts to mReceiver. The fields md5, downloadUrl and obbSize are filled by the
 * handler's SHOW_RESPONSE case, so checkMd5, the reset helper and the download dialogs rely on
 * that response having arrived first. While all this runs, a timer moves a picture carousel every
 * five seconds, and swipes on the flipper move it as well.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;

import com.solririo.net.api.YunmiaoApi;
import com.solririo.net.bean.DownloadBean;
import com.solririo.net.bean.DownloadReq;
import com.solririo.utils.GlobalConst;
import com.solririo.utils.MD5Util;
import com.solririo.utils.ObbCheckUtil;
import com.solririo.utils.PermissUtil;
import com.google.gson.Gson;
import com.yunmiao.apk_download.DBHelper;
import com.yunmiao.apk_download.DownloadService;
import com.yunmiao.apk_download.FileInfo;
import com.yunmiao.apk_download.ObbHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import jp.hitting.android.view.PageControl;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import th.in.njoy.tkex.R;

@SuppressLint("NewApi")
public class InitActivity extends Activity implements Thread.UncaughtExceptionHandler {
    /**
     * Values of Message.what that the handler switches on: SHOW_RESPONSE carries a JSONObject,
     * MD5_RESULT carries the string "true" or "false", and CHANGE_PIC carries nothing.
     */
    public static final int SHOW_RESPONSE = 0;
    public static final int MD5_RESULT = 1;
    public static final int CHANGE_PIC = 2;
    private static final String TAG = "ThreeKindoms";

    /**
     * Maps each requested permission to the explanation text handed to PermissUtil. It is filled
     * in onCreate before checkConnectState reads it, and because it is static, a re-created
     * activity overwrites the same two keys instead of adding new ones.
     */
    @SuppressLint("UseSparseArrays")
    public static HashMap<String,String> PERMISSION_TIPS = new HashMap<>();

    ViewFlipper flipper;
    PageControl pageControl;
    /**
     * Index of the carousel page now shown, kept in step with the flipper by both the timer path
     * and the fling path and wrapped into 0..childCount-1. It is static, so onCreate resets it to
     * 0 for each new activity.
     */
    private static int pageNum;
    /**
     * Period in milliseconds, read once by timer.schedule in onCreate, so changing it afterwards
     * has no effect on a running timer.
     */
    public int TIME = 5000;
    Timer timer = new Timer();
    /**
     * Runs on the Timer's own thread, so it posts CHANGE_PIC to the handler instead of touching
     * the views directly.
     */
    TimerTask task = new TimerTask() {
        //滑动Imageview 每5秒执行一次
        @Override
        public void run() {
            Message message = new Message();
            message.what = CHANGE_PIC;
            handler.sendMessage(message);
        }
    };

    /**
     * Filled from the server response in SHOW_RESPONSE; obbSize is in whole megabytes and is used
     * only in the text of the prompts.
     */
    private String downloadUrl;
    private String md5;
    private int obbSize;

    //控件
    // 显示文件名
    private TextView mFileName;
    // 显示进度
    private ProgressBar mProgressBar;
    /**
     * Set once the user accepts the store dialog, so that onResume shows that dialog again if the
     * user comes back without updating.
     */
    private boolean isUpdateApk = false;

    /**
     * Receives the download service's progress and retry broadcasts on the main thread and turns
     * them into text, a progress bar value and the next step.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (Objects.requireNonNull(intent.getAction())) {
                case "UPDATE":
                    /*
                     * 更新进度条的方法，
                     * 下载过程中会一直调用此方法
                     */
                    //总大小
                    long total = intent.getLongExtra("total", 0);
                    //当前下载的大小
                    long current = intent.getLongExtra("current", 0);

                    //更新进度条
                    mProgressBar.setProgress((int) Math.floor(current * 100f / total));
                    // A finished download goes straight to MD5 verification, whose result decides
                    // between starting the game and asking to download again.
                    if (current >= total) {
                        mFileName.setText(R.string.text_loadcomplete);

                        checkMd5();
                    } else {
                        // Integer division truncates to whole megabytes, e.g. 157286400 of
                        // 314572800 bytes shows "50.00%  ( 150MB /300MB )".
                        long currentMb = current / 1024 / 1024;
                        long totalMb = total / 1024 / 1024;
                        double progress = current * 100f / total;
                        String format = new DecimalFormat("0.00").format(progress);
                        mFileName.setText((format + "%") + "  ( " + currentMb + "MB /" + totalMb + "MB )");
                    }

                    break;
                case "STATE":
                    //开始下载的状态
                    mFileName.setText(R.string.text_downloading);
                    break;
                case "RETRY":
                    // count is the number of retries the service has left; while it is above zero
                    // the download restarts from the stored record, and at zero the user gets a
                    // dialog whose OK starts it again.
                    int count = intent.getIntExtra("count", 0);
                    if (count > 0) {
                        //还没到最大次数  继续重试
                        startDownload();
                    } else {
                        //完成了重试次数的下载 还没下载成功
                        retryConnect();
                    }

                    break;
            }
        }
    };

    /**
     * Built while the activity is constructed on the main thread, so every message, including
     * those posted from the worker threads and the timer, is handled on the main thread where the
     * views can be changed.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_RESPONSE:
                    //获取到返回数据
                    JSONObject read = (JSONObject) msg.obj;
                    md5 = read.optString("obbMd5", "");
                    downloadUrl = read.optString("obbPath", "");
                    // optInt already gives bytes, and the integer division leaves whole megabytes
                    // (524288000 gives 500); -1 or 0 when the field is absent ends up as 0.
                    obbSize = read.optInt("obbSize", 0) / 1024 / 1024;//size转换为M
                    FileInfo fileInfo = DBHelper.getInstance().getFileInfo();
                    // With no stored download record the local file and database are reset and a
                    // zeroed record stands in, so the reads of fileInfo below never see null.
                    if (fileInfo == null) {
                        resetObbAndDbFile(InitActivity.this, downloadUrl);
                        fileInfo = new FileInfo(0, 0L, 0L);
                    }
                    boolean updatable = read.optBoolean("updatable", false);

                    // The full byte size is kept separately from obbSize, with -1 when absent;
                    // obbExist defaults to true and is cleared only in the empty-md5 case just
                    // below.
                    ObbHelper.getInstance().setObbSize(read.optLong("obbSize", -1));
                    ObbHelper.getInstance().setObbExist(true);
                    // "".equals(null) is false, so both an empty and a null md5 reach this branch
                    // and start the game with no data file.
                    if ("".equals(md5) || md5 == null) {
                        ObbHelper.getInstance().setObbExist(false);
                        EnterGame();
                        return;
                    }
                    if (!updatable) {
                        //不能更新，跳转到商店
                        mFileName.setText(R.string.text_cannotupdate);
                        jumpToStore();
                        return;
                    }
                    // A stored version of 0 skips this comparison; any other value that differs
                    // from ObbHelper's version means the local data belongs to another version and
                    // must be replaced.
                    if (fileInfo.getVersion() != 0 && fileInfo.getVersion() != ObbHelper.getInstance().getVersion()) {
                        //删除本地文件并且重新下载
                        resetObbAndDbFile(InitActivity.this, downloadUrl);
                        askDownload(getString(R.string.text_ask_download1) + obbSize + getString(R.string.text_ask_download2));
                        return;
                    }
                    if (downloadUrl == null || downloadUrl.equals("")) {
                        //没有下载地址，用本地的，检查数据是否正确
                        checkMd5();
                        break;
                    }

                    ObbHelper.getInstance().setURL(downloadUrl);
                    // A missing file also resets the database, while a partial file keeps its
                    // record, which startDownload later passes to the service.
                    if (expansionFileMissing()
                            || fileInfo.getProgress() < fileInfo.getLength()) {
                        //obb不存在或进度没有完成
                        mFileName.setText(R.string.text_loseobb);
                        if (expansionFileMissing()) {
                            resetObbAndDbFile(InitActivity.this, downloadUrl);
                        }
                        askDownload(getString(R.string.text_ask_download1) + obbSize + getString(R.string.text_ask_download2));
                    } else {
                        //obb文件存在，比较md5
                        checkMd5();
                    }

                    break;
                case MD5_RESULT:
                    // checkMd5 sends "true" only when the hashes matched, and any other string
                    // parses as false.
                    if (Boolean.parseBoolean((String) msg.obj)) {
                        mFileName.setText(R.string.text_checkcorrect);
                        EnterGame();
                    } else {
                        //数据校验不正确，重新下载
                        mFileName.setText(R.string.text_datauncorrect);
                        askDownload(getString(R.string.text_ask_download1) + obbSize + getString(R.string.text_ask_download2));
                    }
                    break;
                case CHANGE_PIC:
                    flipper.setInAnimation(AnimationUtils.loadAnimation(InitActivity.this, R.anim.right_in));
                    flipper.setOutAnimation(AnimationUtils.loadAnimation(InitActivity.this, R.anim.left_out));
                    flipper.showNext();
                    // Advancing past the last child wraps to page 0, matching the flipper's own
                    // wrap in showNext.
                    pageNum++;
                    if (pageNum >= flipper.getChildCount()) {
                        pageNum = 0;
                    }
                    pageControl.setCurrentPage(pageNum);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle bundle) {
        // Filled before any permission check, because checkConnectState and
        // onRequestPermissionsResult read this map.
        PERMISSION_TIPS.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, getResources().getString(R.string.text_write_permission_request1));
        PERMISSION_TIPS.put(Manifest.permission.READ_EXTERNAL_STORAGE, getResources().getString(R.string.text_read_permission_request2));

        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hides the status and navigation bars; the listener on the next line applies the same
        // flags again whenever the bars reappear, and onWindowFocusChanged does so again when
        // focus returns.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
        setContentView(R.layout.activity_init);
        mFileName = findViewById(R.id.id_fileName);
        mProgressBar = findViewById(R.id.id_progressBar);
        //设置进度条最大值，按百分比显示
        mProgressBar.setMax(100);
        mFileName.setText(R.string.text_checkdata);

        //广播注册
        IntentFilter filter = new IntentFilter();
        filter.addAction("UPDATE");
        filter.addAction("RETRY");
        filter.addAction("STATE");
        // From Android 13 a runtime receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app, which suits a download
        // service inside the same process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        //检查网络情况
        checkConnectState();

        flipper = findViewById(R.id.flipper);
        pageControl = findViewById(R.id.pageControl);
        pageNum = 0;
        GestureDetector gd = new GestureDetector(this, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only flings that are mostly horizontal and faster than 300 px/s turn the page;
                // all other gestures are ignored.
                if (Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > 300) {
                    // A left-to-right swipe shows the previous page and wraps below 0 to the last
                    // child; a right-to-left swipe goes forward.
                    if (e1.getX() < e2.getX()) {
                        flipper.setInAnimation(AnimationUtils.loadAnimation(InitActivity.this, R.anim.left_in));
                        flipper.setOutAnimation(AnimationUtils.loadAnimation(InitActivity.this, R.anim.right_out));
                        flipper.showPrevious();

                        pageNum--;
                        if (pageNum < 0) {
                            pageNum = flipper.getChildCount() - 1;
                        }
                    } else {
                        flipper.setInAnimation(AnimationUtils.loadAnimation(InitActivity.this, R.anim.right_in));
                        flipper.setOutAnimation(AnimationUtils.loadAnimation(InitActivity.this, R.anim.left_out));
                        flipper.showNext();

                        pageNum++;
                        if (pageNum >= flipper.getChildCount()) {
                            pageNum = 0;
                        }
                    }
                    pageControl.setCurrentPage(pageNum);

                    return true;
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });

        flipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gd.onTouchEvent(event);
                // Returning true consumes the whole touch sequence, including ACTION_DOWN, which
                // GestureDetector needs in order to report a later fling.
                return true;
            }
        });

        // The first page change comes after 1 second, then one every TIME milliseconds until
        // EnterGame or onDestroy cancels the timer.
        timer.schedule(task, 1000, TIME);
    }

    /**
     * Shown once the service has used up its retries; the dialog cannot be dismissed, so OK, which
     * starts the download again, is the only way on.
     */
    private void retryConnect() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.text_tip);
        dialog.setMessage(R.string.text_neterror);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                startDownload();
            }
        });
        // Showing a dialog for an activity that is finishing would fail, so each dialog in this
        // class is guarded this way.
        if (!isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Without a connection it shows a dialog that cannot be dismissed and whose button runs this
     * method again. With a connection it goes on once either the obb permission check or the
     * listed permissions pass; otherwise it requests them and the flow resumes in
     * onRequestPermissionsResult.
     */
    private void checkConnectState() {
        if (!checkNetWorkStatus(InitActivity.this)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(InitActivity.this);
            dialog.setTitle(R.string.text_tip);
            dialog.setMessage(R.string.text_connect_net_fail);
            dialog.setPositiveButton(R.string.text_try, (arg0, arg1) -> checkConnectState());
            dialog.setCancelable(false);
            if (!isFinishing()) {
                dialog.show();
            }
        } else {
            //有网络检查是否已经有相应的权限
            if (ObbCheckUtil.checkObbFilePermiss(this) || PermissUtil.checkPermission(this, PERMISSION_TIPS)) {
                hasPermissionNext();
            } else {
                PermissUtil.requestPermiss(this, PERMISSION_TIPS);
            }
        }
    }

    /**
     * Both helpers are initialized before the request because the response handler reads
     * DBHelper's record and ObbHelper's path and version.
     */
    private void hasPermissionNext() {
        ObbHelper.getInstance().onCreate(this);
        DBHelper.getInstance().onCreate(this);
        sendRequestWithRetrofit();
    }

    /**
     * 检查Expansion files的状态
     */
    boolean expansionFileMissing() {
        //判断文件是否已经存在，不存在返回true，用于之后的判断
        //此处如果不存在，会从服务器重新下载
        String mainFileName = ObbHelper.getInstance().getObbPath();
        // Returns true when no file exists at the obb path, so callers read true as "the file must
        // be downloaded".
        return !(new File(mainFileName).exists());
    }

    /**
     * Tries the store app through the market scheme and falls back to the store web page when no
     * activity can handle that intent. The dialog cannot be dismissed, so the game stays blocked
     * until the app is updated.
     */
    private void jumpToStore() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(InitActivity.this);
        dialog.setMessage(R.string.text_updateapk);
        dialog.setTitle(R.string.text_tip);
        dialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                isUpdateApk = true;
                String packageName = getPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                //google-play
                try {
                    Intent intent1 = new Intent("android.intent.action.VIEW");
                    String google_play = "market://details?id=" + packageName;
                    intent1.setData(Uri.parse(google_play));
                    startActivity(intent1);
                } catch (ActivityNotFoundException e) {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    String browser_url = "https://play.google.com/store/apps/details?id=" + packageName;
                    intent2.setData(Uri.parse(browser_url));
                    startActivity(intent2);
                }
            }
        });
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void EnterGame() {
        // Stopping the timer first means no more CHANGE_PIC messages reach a handler whose
        // activity is about to finish.
        timer.cancel();
        DownloadService.getInstance().clear();
        Intent it = new Intent();
        it.setClass(InitActivity.this, AppActivity.class);
        startActivity(it);
        finish();
    }

    /**
     * Hands the service the stored record, so a partial download is passed along with its progress
     * and a reset one with a fresh record.
     */
    private void startDownload() {
        FileInfo data = DBHelper.getInstance().getFileInfo();
        DownloadService.getInstance().Init(InitActivity.this);
        DownloadService.getInstance().startDownload(data);
    }

    /**
     * Hashing a large file would block the UI, so it runs on a worker thread and reports back
     * through MD5_RESULT. Any exception, such as a missing file, leaves the result "false", which
     * leads to a new download prompt.
     */
    private void checkMd5() {
        mFileName.setText(R.string.text_checkdata);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String md5Result = "false";
                try {
                    String s = MD5Util.getFileMD5String(new File(ObbHelper.getInstance().getObbPath()));
                    // On a mismatch the file and database are reset before the result is posted,
                    // so the download that follows starts from scratch.
                    if (!s.equals(md5)) {
                        //数据md5不一致，重置本地obb和数据库
                        resetObbAndDbFile(InitActivity.this, downloadUrl);
                    } else {

                        md5Result = "true";
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message message = new Message();
                message.what = MD5_RESULT;
                message.obj = md5Result;
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Deletes the local data file and the download database, then re-creates both helpers. The
     * download URL is set again afterwards, so the next download still knows where to fetch from;
     * the return values of delete are not checked.
     */
    private void resetObbAndDbFile(Context context, String downloadUrl) {
        File file = new File(ObbHelper.getInstance().getObbPath());
        if (file.isFile()) {//如果文件存在，删除它
            if (file.exists()) {
                file.delete();
            }
        }
        File dbFile = new File(DBHelper.getDbPath());
        if (dbFile.isFile()) {//如果文件存在，删除它
            if (dbFile.exists()) {
                dbFile.delete();
            }
        }
        ObbHelper.getInstance().onCreate(context);
        DBHelper.getInstance().onCreate(context);
        ObbHelper.getInstance().setURL(downloadUrl);
    }

    /**
     * 用Retrofit请求obb数据
     */
    private void sendRequestWithRetrofit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Request parameters sent with every metadata request: a version string and an app
                // id.
                DownloadReq param = new DownloadReq(GlobalConst.VERSION, "YOUR_APP_ID");
                Call<DownloadBean> download = YunmiaoApi.getInstance().getObbData(param);
                download.enqueue(new retrofit2.Callback<DownloadBean>() {
                    @Override
                    public void onResponse(@androidx.annotation.NonNull Call<DownloadBean> call, @androidx.annotation.NonNull Response<DownloadBean> response) {
                        // The typed body is turned into JSON through Gson so that the handler can
                        // read each field by name with defaults, as with optString and optBoolean.
                        DownloadBean downloadBean = response.body();
                        Gson gson = new Gson();
                        String s = gson.toJson(downloadBean);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An error status leaves no body, which Gson writes as "null": that
                            // answer is shown as a network error, as a failed call is.
                            onFailure(call, e);
                            return;
                        }
                        Message message = new Message();
                        message.what = SHOW_RESPONSE;
                        message.obj = jsonObject;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(@androidx.annotation.NonNull Call<DownloadBean> call, @androidx.annotation.NonNull Throwable t) {
                        mFileName.setText(R.string.text_neterror);
                    }
                });
            }
        }).start();
    }

    /**
     * On Wi-Fi the size dialog appears at once. On any other network the user must first confirm
     * the download size; Cancel shuts down the activity and ends the process.
     */
    private void askDownload(String content) {
        if (!isWifiConnected(InitActivity.this)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(InitActivity.this);
            dialog.setTitle(R.string.text_tip);
            dialog.setMessage(content);
            dialog.setPositiveButton(R.string.text_ok, (arg0, arg1) -> showDownloadDialog(obbSize));
            dialog.setCancelable(false);
            dialog.setNegativeButton(R.string.text_cancel, (dialog1, which) -> {
                onDestroy();
                finish();
                System.exit(0);
            });

            if (!isFinishing()) {
                dialog.show();
            }
        } else {
            showDownloadDialog(obbSize);
        }
    }

    private void showDownloadDialog(int fileSize) {
        AlertDialog.Builder addDialog = new AlertDialog.Builder(this);
        // fileSize is the whole-megabyte value, so a file under 1 MB reads as "0M".
        addDialog.setMessage(getString(R.string.text_downloadmessage) + fileSize + "M");
        addDialog.setNegativeButton(getString(R.string.text_downloadbutton), (dialog, which) -> {
            startDownload();
            dialog.dismiss();
        });
        addDialog.setCancelable(false);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenHeight = dm.heightPixels;
        int mScreenWidth = dm.widthPixels;
        AlertDialog dialog = addDialog.create();
        if (dialog.getWindow() != null) {
            android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Scales the dialog to the screen in a fixed ratio, multiplying before dividing to
            // avoid losing precision, e.g. 2424x1364 pixels gives 2424*534/1212 = 1068 wide and
            // 1364*439/682 = 878 high.
            params.width = mScreenWidth * 534 / 1212;
            params.height = mScreenHeight * 439 / 682;
            dialog.getWindow().setAttributes(params);
        }
        dialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        // PermissUtil returns true only when the needed permissions were granted, and then the
        // flow continues exactly as it would after a successful check in checkConnectState.
        if (PermissUtil.onRequestPermissionsResult(this, PERMISSION_TIPS, requestCode, permissions, grantResults)) {
            hasPermissionNext();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        // Only logs the throwable with the class tag and does nothing else.
        Log.i(TAG, "uncaughtException   " + e);
    }

    /**
     * 判断是否连接了wifi
     */
    public static boolean isWifiConnected(Context context) {
        // Checks the Wi-Fi network only, so a connected mobile network still returns false; a
        // missing ConnectivityManager also gives false.
        ConnectivityManager mConnectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = null;
        if (mConnectivity != null) {
            wifiNetworkInfo = mConnectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
        return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
    }

    @Override
    protected void onResume() {
        // When returning from the store after accepting the update dialog, the dialog is shown
        // again, so the game stays blocked until the app is updated.
        if (isUpdateApk) {
            jumpToStore();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Also called directly by the exit buttons before finish and System.exit, so the cleanup
        // steps run even when the process ends at once. The timer stops here too when the game
        // was never entered.
        timer.cancel();
        DownloadService.getInstance().clear();
        unregisterReceiver(mReceiver);
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation instead of closing: OK ends the process, Cancel does nothing,
        // and returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(InitActivity.this);
            dialog.setTitle(R.string.text_tip);
            dialog.setMessage(R.string.text_back);
            dialog.setPositiveButton(R.string.text_ok, (arg0, arg1) -> {
                onDestroy();
                finish();
                System.exit(0);
            });
            dialog.setCancelable(true);
            dialog.setNegativeButton(R.string.text_cancel, (d, which) -> {
            });
            if (!isFinishing()) {
                dialog.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //检测网络状态是否可用
    public static boolean checkNetWorkStatus(Context context) {
        // True only when an active network exists and reports connected; a missing
        // ConnectivityManager counts as offline.
        boolean netStatus = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        if (networkInfo != null && networkInfo.isConnected()) {
            netStatus = true;
            Log.i(TAG, "The net was connected");
        } else {
            Log.i(TAG, "The net was bad!");
        }
        return netStatus;
    }
}
