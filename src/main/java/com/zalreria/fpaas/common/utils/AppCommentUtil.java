package com.zalreria.fpaas.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/*
 *      应用程序工具类能力
 * */
public class AppCommentUtil {

    /*
     *      过滤获取已安装的APP列表
     * */
    public static ArrayList<String> filterInstalledPkgs(Context context, ArrayList<String> pkgs) {
        // Null or empty input gives an empty list, never null.
        ArrayList<String> filterPkgs = new ArrayList<>();
        if(null == context || null == pkgs || 0 == pkgs.size())
            return filterPkgs;

        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);

        int installedAppCount = installedPackages.size();

        int pkgCount =  pkgs.size();
        // The output keeps the input order, and each input entry is matched on its own, so
        // duplicates are kept. Example: input [a, b, a] with only a installed gives [a, a]. The
        // cost is the input size times the installed count.
        for (int i = 0; i < pkgCount; i ++) {
            for (int j = 0; j < installedAppCount; j++) {
                String inputPkg = pkgs.get(i);
                String pkg = "";

                try {
                    // If applicationInfo is null the exception is caught, pkg stays "" and the
                    // entry is skipped.
                    pkg = installedPackages.get(j).applicationInfo.packageName;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(pkg) && pkg.equals(inputPkg)) {
                    filterPkgs.add(pkg);
                    break;
                }
            }
        }
        return filterPkgs;
    }


    /**
     * 检查packageName应用程序是否安装
     *
     * @param context
     * @param packageName
     * @return 是否安装
     */
    public static boolean isAvilible(Context context, String packageName) {
        // There is no null check here, so a null context throws. Matching ignores case and uses
        // PackageInfo.packageName, unlike filterInstalledPkgs.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);

        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo packageInfo = installedPackages.get(i);
            if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }

        return false;
    }

    public static void launchAppDetail(Context ctx, String apkName, String marketPkg) {
        try {
            if (StringUtil.isEmpty(apkName)) {
                return;
            }

            Uri uri = Uri.parse("market://details?id=" + apkName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            if (!StringUtil.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }

            // FLAG_ACTIVITY_NEW_TASK is needed when ctx is not an Activity, such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            // This also catches ActivityNotFoundException when no store handles the URI, then
            // tells the user with a toast.
            e.printStackTrace();
            ToastUtil.show(ctx, "打开第三方应用市场失败，请您稍后再试!");
        }
    }

    /*
     *      获取已安装的应用市场
     * */
    public static ArrayList<String> queryInstalledMarketPkgs(Context context) {
        ArrayList<String> marketPkgs = new ArrayList<>();

        if(null == context)
            return marketPkgs;

        // ACTION_MAIN together with CATEGORY_APP_MARKET matches the main entry activities of app
        // store apps.
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_MAIN);

        intent.addCategory(Intent.CATEGORY_APP_MARKET);

        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);

        if (null == infos || 0 == infos.size())
            return marketPkgs;

        int size = infos.size();

        // Names are not deduplicated, so a store exposing several matching activities appears once
        // per activity.
        for (int i = 0; i < size; i++) {
            String marketPkg = "";

            try {
                marketPkg = infos.get(i).activityInfo.packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(marketPkg))
                marketPkgs.add(marketPkg);
        }
        return marketPkgs;
    }
}
