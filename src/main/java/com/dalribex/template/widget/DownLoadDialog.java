/*
 * Downloads the update package named in the version info when the dialog is first shown, shows
 * percent progress, then opens the system installer on the file. show starts one background thread
 * that streams the URL into a cache-dir file. That thread posts progress and the final result back
 * through a main-looper handler. The volatile isCanceled flag, set by the right button, lets the
 * thread stop early and makes the main thread ignore its result. Back and outside touches are
 * disabled, so the right button is the only way out. What it does depends on whether the update is
 * forced and whether the file is done, and an optional DownloadRightClick is told when the user
 * leaves.
 */
package com.dalribex.template.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalribex.template.R;
import com.dalribex.template.bean.GetVersionBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本下载对话框：显示时开始下载版本信息中的安装包，显示进度，下载完成后打开安装界面。
 * 右侧按钮取消下载；强制更新时按钮为“退出”，由 DownloadRightClick 处理退出。
 */
public class DownLoadDialog extends Dialog implements View.OnClickListener {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private Context mContext;
    private GetVersionBean.DataBean mVersion;
    /**
     * True only when the forced flag is exactly "1"; a null version counts as not forced.
     */
    private boolean isForce;
    private DownloadRightClick mDownloadRightClick;

    private TextView tvTitle;
    private TextView tvProgress;
    private ProgressBar pbDownload;
    private Button btnRight;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Written on the main thread and read in the download loop on the worker thread, hence
     * volatile.
     */
    private volatile boolean isCanceled = false;
    /**
     * Prevents a second download when show is called again on the same dialog.
     */
    private boolean isStarted = false;
    /**
     * Set once the download succeeds; when the update is not forced, a non-null value turns the
     * right button from cancel into install.
     */
    private File apkFile;

    public interface DownloadRightClick {
        void onRightClick(boolean isForce);
    }

    public DownLoadDialog(Context context, GetVersionBean.DataBean version) {
        super(context);
        mContext = context;
        mVersion = version;
        isForce = version != null && "1".equals(version.getIsForced());
    }

    public void setmDownloadRightClick(DownloadRightClick downloadRightClick) {
        mDownloadRightClick = downloadRightClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tvTitle = (TextView) findViewById(R.id.tv_download_title);
        tvProgress = (TextView) findViewById(R.id.tv_download_progress);
        pbDownload = (ProgressBar) findViewById(R.id.pb_download);
        btnRight = (Button) findViewById(R.id.btn_download_right);
        btnRight.setOnClickListener(this);

        pbDownload.setMax(100);
        pbDownload.setProgress(0);
        tvProgress.setText("0%");
        String versionName = mVersion == null ? null : mVersion.getVersionName();
        tvTitle.setText(TextUtils.isEmpty(versionName) ? mContext.getString(R.string.download_title)
                : mContext.getString(R.string.download_title) + " " + versionName);
        btnRight.setText(isForce ? "退出" : "取消下载");
    }

    @Override
    public void show() {
        super.show();
        // The views exist at this point because super.show runs onCreate on the first show.
        if (!isStarted) {
            isStarted = true;
            startDownload();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_download_right) {
            // In the forced case a finished file does not change the button: it stays "退出", and
            // clicking it still dismisses and reports to the callback.
            if (apkFile != null && !isForce) {
                // 已下载完成时按钮为“安装”
                installApk(apkFile);
                return;
            }
            // Set before dismiss so the worker stops at its next read and the posted result is
            // ignored.
            isCanceled = true;
            dismiss();
            if (mDownloadRightClick != null) {
                mDownloadRightClick.onRightClick(isForce);
            }
        }
    }

    private void startDownload() {
        final String url = mVersion == null ? null : mVersion.getDownloadUrl();
        // With no URL the dialog only shows the failure text; no thread starts, and the button
        // still closes the dialog.
        if (TextUtils.isEmpty(url)) {
            tvProgress.setText(R.string.download_failed);
            return;
        }
        // Uses the external cache and falls back to the internal cache when getExternalCacheDir
        // returns null.
        File dir = mContext.getExternalCacheDir();
        if (dir == null) {
            dir = mContext.getCacheDir();
        }
        // The name is keyed by version code, so downloading the same version again overwrites the
        // same file; for example, code 25 gives update_25.apk, and a null code gives
        // update_new.apk.
        final File target = new File(dir, "update_" + (mVersion.getVersionCode() == null ? "new" : mVersion.getVersionCode()) + ".apk");
        new Thread() {
            @Override
            public void run() {
                final boolean ok = download(url, target);
                // The result is handled on the main thread because it touches views, and
                // isCanceled is checked again there because the user may cancel after download has
                // returned.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isCanceled) {
                            return;
                        }
                        if (ok) {
                            onDownloadFinish(target);
                        } else {
                            tvProgress.setText(R.string.download_failed);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 在工作线程中下载到 target，返回是否完整下载
     */
    private boolean download(String url, File target) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.connect();
            // Any status other than 200, including 206 partial content, counts as failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength returns -1 when the length is unknown; that turns off percent
            // updates and skips the size check at the end.
            final long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            long current = 0;
            int lastPercent = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Checked after each read, so a cancel takes effect after at most one more
                // blocking read.
                if (isCanceled) {
                    return false;
                }
                out.write(buffer, 0, len);
                current += len;
                if (total > 0) {
                    // Multiplies before dividing, in long arithmetic; for example, 3 000 000 of 12
                    // 000 000 bytes gives 25. A post is made only when the whole percent changes,
                    // so there are at most about 101 progress messages.
                    final int percent = (int) (current * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pbDownload.setProgress(percent);
                                tvProgress.setText(percent + "%");
                            }
                        });
                    }
                }
            }
            out.flush();
            // An unknown length is taken as complete; a known length must match exactly, so a
            // short body returns false.
            return total <= 0 || current == total;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void onDownloadFinish(File file) {
        apkFile = file;
        pbDownload.setProgress(100);
        tvProgress.setText(R.string.download_finish);
        // For updates that are not forced, the button offers a retry in case the installer is
        // closed without installing.
        if (!isForce) {
            btnRight.setText("安装");
        }
        installApk(file);
    }

    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 7.0 起须经 FileProvider 共享文件（清单中的 fileprovider 覆盖缓存目录）
                uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
                // Lets the installer read the content URI that FileProvider issued for the cache
                // file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getString(R.string.download_saved, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
        }
    }
}
