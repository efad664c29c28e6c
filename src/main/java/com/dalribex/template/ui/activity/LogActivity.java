/*
 * Reads the crash log file given by UncatchExceptionHandler.getLogFile and shows its whole text in
 * one TextView, or a placeholder when the file does not exist.
 */
package com.dalribex.template.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.UncatchExceptionHandler;
import com.dalribex.template.base.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 查看日志：显示 UncatchExceptionHandler 写下的崩溃日志。
 */
public class LogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        TextView tvLog = (TextView) findViewById(R.id.tv_log);
        tvLog.setText(readLog(UncatchExceptionHandler.getLogFile(this)));
    }

    private String readLog(File file) {
        if (!file.exists()) {
            // A missing file shows 暂无日志 instead of an error.
            return "暂无日志";
        }
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line is joined again with '\n'. The result
                // ends with a trailing newline.
                text.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            // A read error replaces the whole text with the exception's description, and any text
            // read so far is discarded.
            return e.toString();
        }
        return text.toString();
    }
}
