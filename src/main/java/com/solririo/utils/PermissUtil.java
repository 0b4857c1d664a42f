/*
 * Checks and requests Android runtime permissions. Each map pairs a permission name with the
 * description shown to the user. requestPermiss lists the missing permissions in a dialog that
 * cannot be cancelled. Its OK button requests them under one request code, and its Cancel button
 * finishes the activity and exits the process. The activity must forward its permission results to
 * onRequestPermissionsResult, which prompts again while a required permission is denied. When
 * shouldShowRequestPermissionRationale is false for that permission, it sends the user to the app
 * settings screen and exits instead.
 */
package com.solririo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PermissUtil {

    /**
     * Request code passed to requestPermissions and matched by onRequestPermissionsResult and
     * isPermissRequest; results that carry any other code are ignored.
     */
    private static final int REQUEST_PERMISS_CODE = 10000;
    /**
     * Types for showMsg: REQUEST_FORM_USER asks before requesting, and REQUEST_FORM_RESULT sends
     * the user to the app settings screen.
     */
    private static final int REQUEST_FORM_USER = 10001;
    private static final int REQUEST_FORM_RESULT = 10002;


    /**
     * Dialog texts. A message is PERMISSION_TIP_FIRST plus a comma, then a heading for each group,
     * then one bulleted description for each missing permission.
     */
    private static final String FORCE_PERMISSION_TIP = "\u0e15\u0e49\u0e2d\u0e07\u0e02\u0e2d\u0e2d\u0e19\u0e38\u0e0d\u0e32\u0e15\u0e43\u0e0a\u0e49\u0e2a\u0e34\u0e17\u0e18\u0e34\u0e4c\u0e17\u0e35\u0e48\u0e08\u0e33\u0e40\u0e1b\u0e47\u0e19\u0e14\u0e31\u0e07\u0e19\u0e35\u0e49";
    private static final String NOFORCE_PERMISSION_TIP = "\u0e15\u0e49\u0e2d\u0e07\u0e02\u0e2d\u0e2d\u0e19\u0e38\u0e0d\u0e32\u0e15\u0e43\u0e0a\u0e49\u0e2a\u0e34\u0e17\u0e18\u0e34\u0e4c\u0e17\u0e35\u0e48\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e44\u0e14\u0e49\u0e14\u0e31\u0e07\u0e19\u0e35\u0e49";
    private static final String PERMISSION_TIP_FIRST = "\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e1b\u0e23\u0e30\u0e2a\u0e1a\u0e01\u0e32\u0e23\u0e13\u0e4c\u0e01\u0e32\u0e23\u0e40\u0e25\u0e48\u0e19\u0e40\u0e01\u0e21\u0e17\u0e35\u0e48\u0e14\u0e35\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13";
    private static final String GO_TO_SETPANEL = "\u0e17\u0e48\u0e32\u0e19\u0e1b\u0e0f\u0e34\u0e40\u0e2a\u0e18\u0e01\u0e32\u0e23\u0e2d\u0e19\u0e0d\u0e32\u0e15\u0e34\u0e43\u0e2b\u0e49\u0e2d\u0e48\u0e32\u0e19\u0e2a\u0e34\u0e17\u0e18\u0e34\u0e4c\u0e41\u0e25\u0e49\u0e27 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e44\u0e1b\u0e17\u0e35\u0e48\u0e28\u0e39\u0e19\u0e22\u0e4c\u0e15\u0e31\u0e49\u0e07\u0e04\u0e48\u0e32";
    private static final String TIP = "Notice";

    /**
     * Below API 23 permissions are granted at install time, so this returns true. Otherwise it
     * returns true only when every key of forceKeys is granted; the map values are not read. A
     * null activity also yields true.
     */
    public static boolean checkPermission(Activity activity, Map<String, String> forceKeys) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity == null) {
                return true;
            }
            List<String> forceNoPermiss = new ArrayList<>();
            for (String permiss : forceKeys.keySet()) {
                if (ContextCompat.checkSelfPermission(activity, permiss)
                        != PackageManager.PERMISSION_GRANTED) {
                    forceNoPermiss.add(permiss);
                }
            }
            if (forceNoPermiss.size() == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * Requests only the required set, with no optional group.
     */
    public static void requestPermiss(Activity activity, Map<String, String> needForceKeys) {
        requestPermiss(activity, needForceKeys, null);
    }

    //获取必要权限
    public static void requestPermiss(Activity activity, Map<String, String>forceKeys, Map<String, String> notNeedForceKeys) {
        // Builds one message and one request list that cover both groups, so any missing optional
        // permission is requested together with the required ones. When nothing is missing it
        // returns without a dialog, for example when all of forceKeys are granted and
        // notNeedForceKeys is null.
        if (activity == null) {
            return;
        }
        List<String> forceNoPermiss = new ArrayList<>();
        StringBuilder builder = new StringBuilder(PERMISSION_TIP_FIRST + ",");
        if (forceKeys != null && forceKeys.size() > 0) {
            // The heading is added whenever forceKeys is non-empty, and a bullet is added only for
            // each entry not yet granted.
            builder.append(FORCE_PERMISSION_TIP + ":");
            for (String permiss : forceKeys.keySet()) {
                if (ContextCompat.checkSelfPermission(activity, permiss)
                        != PackageManager.PERMISSION_GRANTED) {
                    builder.append("\n* " + forceKeys.get(permiss) );
                    forceNoPermiss.add(permiss);
                }
            }
        }

        if (notNeedForceKeys != null && notNeedForceKeys.size() > 0) {
            // At this point the list holds only required permissions, so the blank line separating
            // the groups appears only when a required permission is listed above.
            if (forceNoPermiss.size() > 0) {
                builder.append("\n\n");
            }
            builder.append(NOFORCE_PERMISSION_TIP + ":");
            for (String permiss : notNeedForceKeys.keySet()) {
                if (ContextCompat.checkSelfPermission(activity, permiss)
                        != PackageManager.PERMISSION_GRANTED) {
                    builder.append("\n* " + notNeedForceKeys.get(permiss) );
                    forceNoPermiss.add(permiss);
                }
            }
        }

        if (forceNoPermiss.size() == 0) {
            return;
        }
        showMsg(activity, REQUEST_FORM_USER, builder.toString(), forceNoPermiss);
    }

    /**
     * Shows a dialog that cannot be cancelled and whose OK action depends on type; permissList is
     * read only for REQUEST_FORM_USER. Nothing is shown when the activity is null or already
     * finishing.
     */
    private static void showMsg(Activity activity, int type, String message, List<String> permissList) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(TIP);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == REQUEST_FORM_USER) { //用户确认申请
                    if (permissList != null && permissList.size() > 0) {
                        // The results arrive in the activity's onRequestPermissionsResult with
                        // REQUEST_PERMISS_CODE, and the activity must forward them to this class.
                        ActivityCompat.requestPermissions(activity, permissList.toArray(new String[0]), REQUEST_PERMISS_CODE);
                    }
                } else if (type == REQUEST_FORM_RESULT) {
                    // Opens this app's details page in system settings, then finishes the activity
                    // and ends the process, so the app runs again only when relaunched.
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                    activity.finish();
                    System.exit(0);
                }

            }
        });

        // Only the dialog shown before a request offers Cancel, and declining there closes the
        // app; the settings dialog has only OK.
        if (type == REQUEST_FORM_USER) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                    System.exit(0);
                }
            });
        }
        // Showing a dialog over a finishing activity can throw a window error, so the dialog is
        // skipped in that case.
        if (!activity.isFinishing()) {
            builder.show();
        }
    }


    /**
     * Variant with no optional set, so any repeat prompt asks only for required permissions.
     */
    public static boolean onRequestPermissionsResult(Activity activity,  Map<String, String> forceKeys,int requestCode,
                                                     @NonNull String[] permissions,
                                                     @NonNull int[] grantResults) {
        return onRequestPermissionsResult(activity, forceKeys, null, requestCode, permissions, grantResults);
    }




    //处理授权结果
    public static boolean onRequestPermissionsResult(Activity activity, Map<String, String> forceKeys, Map<String, String> notNeedForceKeys, int requestCode,
                                                     @NonNull String[] permissions,
                                                     @NonNull int[] grantResults) {
        // Returns true only for this request code when every required result is granted, or when
        // forceKeys is null or empty. Returns false for other codes or a null activity. Optional
        // results are never checked.
        if (requestCode ==  REQUEST_PERMISS_CODE) {
            if (activity == null) {
                return false;
            }
            boolean hasAllNeedPermiss = true;
            if (forceKeys != null && forceKeys.size() > 0) {
                // Stops at the first denied required permission. For example, if CAMERA is denied
                // and its rationale can still be shown, requestPermiss runs again and false is
                // returned. If the rationale is false, the settings dialog is shown instead.
                for (int i = 0; i < permissions.length; i++) {
                    if (forceKeys.containsKey(permissions[i])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            // A false rationale after a denial means the system will not show the
                            // prompt again, so asking once more would do nothing and the settings
                            // screen is the only route.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                                //提示跳到设置界面
                                showMsg(activity, REQUEST_FORM_RESULT,  GO_TO_SETPANEL, null);
                                return false;
                            }
                            hasAllNeedPermiss = false;
                            break;
                        }
                    }
                }
                if (!hasAllNeedPermiss) {
                    // The repeat prompt rebuilds its list from the current grant state, so
                    // optional permissions that are still missing are asked for again too.
                    requestPermiss(activity, forceKeys, notNeedForceKeys);
                }
                return hasAllNeedPermiss;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the activity tell this class's request results apart from its own.
     */
    public static boolean isPermissRequest(int requestCode) {
        return requestCode == REQUEST_PERMISS_CODE;
    }






}
