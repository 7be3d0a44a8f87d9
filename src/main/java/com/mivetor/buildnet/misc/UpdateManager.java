/*
 * Compares the installed build number with a number read from a remote text file and, when the
 * remote one is larger, shows a dialog whose confirm button opens the package address as an
 * ACTION_VIEW intent. The constructor stores the context and the installed number, which both
 * methods use. checkUpdateInfo does the request and builds the dialog on the calling thread.
 */
package com.mivetor.buildnet.misc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.mivetor.buildnet.misc.helper.UrlHelper;

import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {
    private Context context;
    /**
     * 已安装的版本号
     */
    private int versionCode;

    public UpdateManager(Context context, int versionCode) {
        this.context = context;
        this.versionCode = versionCode;
    }

    /**
     * update.txt 第一行为最新版本号，第二行为安装包地址；有更新的版本时提示下载
     */
    public void checkUpdateInfo() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(UrlHelper.updateUrl()).openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            // Any status other than 200 is ignored. So is any failure, because the catch below
            // only prints the stack trace.
            if (conn.getResponseCode() == 200) {
                String[] lines = UrlHelper.readInputStream(conn.getInputStream()).trim().split("\\s*\n\\s*");
                // Only a strictly larger number prompts. With versionCode 10700, a file saying
                // 10700 shows nothing and 10701 shows the dialog. A non-numeric first line or a
                // file with one line throws and ends in the catch.
                if (Integer.parseInt(lines[0]) > versionCode) {
                    showNoticeDialog(lines[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNoticeDialog(final String apkUrl) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("有新版本可以下载，是否立即更新？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
