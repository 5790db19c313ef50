/*
 * Shows a PDF file whose path arrives in the saveFilePath intent extra, with the title extra in
 * the header, and can act as an agreement screen. onCreate sets result 3 and calls initView, which
 * checks read-storage permission. If permission is already granted the file loads at once;
 * otherwise permission is requested and onRequestPermissionsResult loads the file after a grant.
 * When the countdown extra is "0", a TimerCount keeps the agree button disabled for about five
 * seconds, and pressing it afterwards sets result 0 and closes the screen.
 */
package com.dalnovex.ehome.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreria.fpaas.common.utils.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.dalnovex.ehome.R;
import com.dalnovex.ehome.base.BaseActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;

public class OpenPdfActivity extends BaseActivity {

    private RelativeLayout iv_back;
    private PDFView pdfView;
    private Button button;
    private TextView tv_title;
    /**
     * Holds this activity so the permission helpers can take it as both Context and Activity; it
     * is assigned in onCreate before initView reads it.
     */
    private OpenPdfActivity context;
    private TimerCount timer;
    /**
     * Raw countdown extra: only the text "0" starts the timer, and any other value or a missing
     * extra (equalsIgnoreCase returns false for null) leaves it off.
     */
    private String countdown;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Read and write are requested together, although only read is checked before loading.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    private boolean getPermission() {
        //检测是否有读的权限
        int permission = ContextCompat.checkSelfPermission(context,
                "android.permission.READ_EXTERNAL_STORAGE");
        // Either way requestPermissions is called, and the outcome arrives asynchronously in
        // onRequestPermissionsResult rather than in this method's return value.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 没有读的权限，去申请读写权限，会弹出对话框
			boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(context, "android.permission.READ_EXTERNAL_STORAGE");
			if(!flag){
				ActivityCompat.requestPermissions(context, PERMISSIONS_STORAGE , REQUEST_EXTERNAL_STORAGE);
			}
            ActivityCompat.requestPermissions(context, PERMISSIONS_STORAGE , REQUEST_EXTERNAL_STORAGE);
        }

		// Without read permission yet, the PDF is loaded from onRequestPermissionsResult once granted.
		return permission == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the actual permission state instead of grantResults, so if read is denied the PDF
        // stays unloaded.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && ContextCompat.checkSelfPermission(context,
                "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            // Reads the path from the intent again, because initView keeps no copy of it.
            initPdf(getIntent().getStringExtra("saveFilePath"));
        }
    }

    private void initPdf(String saveFilePath) {

        // A missing saveFilePath extra makes new File(null) throw NullPointerException, so the
        // extra must be supplied.
        File file = new File(saveFilePath);
        // Scrolls vertically from the first page with double-tap zoom off, and opens the file
        // without a password.
        pdfView.fromFile(file).enableSwipe(true).swipeHorizontal(false).enableDoubletap(false)
                .defaultPage(0) // 设置默认显示第几页
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        // Toasts the page count as bare text; for example, a 12-page file shows
                        // "12".
                        ToastUtil.show(OpenPdfActivity.this, nbPages + "");
                    }
                }).onPageChange(new OnPageChangeListener() {
            @Override
            public void onPageChanged(int page, int pageCount) {
            }
        }).enableAnnotationRendering(false)// 渲染注释
                .password(null).scrollHandle(null)
                .enableAntialiasing(true) // 提高一点分辨率
                .spacing(0).load();

    }

    private void initView() {
        iv_back = (RelativeLayout) this.findViewById(R.id.iv_back);
        pdfView = (PDFView) this.findViewById(R.id.pdfView);
        button = (Button) this.findViewById(R.id.button);
        tv_title = (TextView) this.findViewById(R.id.tv_title);

        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white)
                .fitsSystemWindows(true).init();
        // Called before the countdown and listeners are set up; if the check fails it still
        // requests permission and returns false, leaving the load to the permission callback.
        final boolean readable = getPermission();
        final String saveFilePath = getIntent().getStringExtra("saveFilePath");
        final String title = getIntent().getStringExtra("title");
        countdown = getIntent().getStringExtra("countdown");
        tv_title.setText(title);

        if ("0".equalsIgnoreCase(countdown)) {
            // 5050 ms with 1000 ms ticks: the first tick shows 5050 / 1000 = 5 seconds, and later
            // ticks count down by integer division until onFinish enables the button.
            timer = new TimerCount(5050, 1000);
            button.setVisibility(View.VISIBLE);
            timer.start();
        }

        // initView runs on the UI thread from onCreate, so runOnUiThread runs the Runnable
        // immediately instead of posting it.
        if (readable) runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initPdf(saveFilePath);
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 0 (no error, as the plugin replies) is set only through this button.
                // The back arrow finishes with the 3 (cancel) set in onCreate.
                setResult(0);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_open_pdf);
        // 0 is also RESULT_CANCELED: leaving without agreeing must give another code.
        setResult(3);
        this.context = OpenPdfActivity.this;
        initView();
        if (Build.VERSION.SDK_INT >= 21) {
			ImmersionBar.with(this).navigationBarColor(R.color.white).init();
		}
    }

    /**
     * Inner class, so its callbacks can change the button: onTick keeps it disabled and shows the
     * seconds left, and onFinish enables it with the agree text.
     */
    public class TimerCount extends CountDownTimer {
        public TimerCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            button.setEnabled(true);
            button.setText("我已阅读完并同意");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            button.setEnabled(false);
            // Integer division drops the remainder; for example, 3990 ms remaining shows 3.
            button.setText((millisUntilFinished / 1000) + "秒后阅读完");
        }

        /**
         * Stops the countdown early and puts the button straight into its enabled agree state.
         */
        public void reset() {
            cancel();
            button.setEnabled(true);
            button.setText("我已阅读完并同意");
        }
    }
}
