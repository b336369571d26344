/*
 * Headless fragment that checks a set of runtime permissions, explains the missing ones in a
 * dialog, requests them and reports the outcome through PermissionCallback. All inputs live in the
 * arguments Bundle, while the callback and the retried flag are plain fields that the Bundle does
 * not hold. Callers build it with newInstance, set the callback, then call show. The flow runs
 * onCreate, then ask, then requestPermissions, then onRequestPermissionsResult, which can ask once
 * more with the second tip. Each ending goes through finish, which removes the fragment and calls
 * the callback.
 */
package com.tortatix.activity.permission;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 申请运行时权限：先用 tips[0] 说明要申请的权限，被拒绝后用 tips[1] 询问是否重试一次
 */
public class PermissionRequest extends Fragment {

  private static final String KEY_REQUEST_CODE = "requestCode";
  private static final String KEY_TIPS = "tips";
  private static final String KEY_PERMISSIONS = "permissions";
  private static final String KEY_PERMISSION_TIPS = "permissionTips";

  private PermissionCallback callback;
  private boolean retried;

  /**
   * @param permissions 权限名及其说明
   */
  public static PermissionRequest newInstance(int requestCode, String[] tips,
      Map<String, String> permissions) {
    Bundle args = new Bundle();
    args.putInt(KEY_REQUEST_CODE, requestCode);
    args.putStringArray(KEY_TIPS, tips);
    // ask pairs index i of the two arrays, so this depends on keySet and values of the same map
    // iterating in the same order, as the standard Map classes do.
    args.putStringArray(KEY_PERMISSIONS, permissions.keySet().toArray(new String[0]));
    args.putStringArray(KEY_PERMISSION_TIPS, permissions.values().toArray(new String[0]));
    PermissionRequest request = new PermissionRequest();
    request.setArguments(args);
    return request;
  }

  public void setCallback(PermissionCallback callback) {
    this.callback = callback;
  }

  public void show(FragmentManager manager) {
    // commitAllowingStateLoss lets show run even after the activity has saved its state; the
    // fragment has no view, so adding it only starts its lifecycle.
    manager.beginTransaction().add(this, "permission").commitAllowingStateLoss();
  }

  /**
   * When nothing is missing, which is always the case below API 23, the result is reported at once
   * and no dialog appears.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String[] missing = missingPermissions();
    if (missing.length == 0) {
      finish(true);
    } else {
      // tips needs at least two entries, because a retry reads tips[1].
      ask(getArguments().getStringArray(KEY_TIPS)[0], missing);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // Results carrying another request code are ignored, and the fragment stays attached.
    if (requestCode != getArguments().getInt(KEY_REQUEST_CODE)) {
      return;
    }
    // The current grant state is checked again rather than reading grantResults, so the decision
    // rests on what is granted now.
    String[] missing = missingPermissions();
    if (missing.length == 0) {
      finish(true);
    } else if (!retried) {
      retried = true;
      ask(getArguments().getStringArray(KEY_TIPS)[1], missing);
    } else {
      finish(false);
    }
  }

  /**
   * The message is the tip followed by one line for each missing permission's explanation, in map
   * order; the dialog is not cancelable, so the user must choose OK, which sends the request, or
   * Cancel, which denies.
   */
  private void ask(String tip, final String[] permissions) {
    StringBuilder message = new StringBuilder(tip);
    String[] all = getArguments().getStringArray(KEY_PERMISSIONS);
    String[] permissionTips = getArguments().getStringArray(KEY_PERMISSION_TIPS);
    // Example: with all = [CAMERA, STORAGE] and missing = [STORAGE], only permissionTips[1] is
    // appended.
    for (int i = 0; i < all.length; i++) {
      for (String permission : permissions) {
        if (permission.equals(all[i])) {
          message.append('\n').append(permissionTips[i]);
        }
      }
    }
    new AlertDialog.Builder(getActivity())
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            requestPermissions(permissions, getArguments().getInt(KEY_REQUEST_CODE));
          }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish(false);
          }
        })
        .show();
  }

  /**
   * Below API 23 the loop is skipped and the array is empty, so the flow reports granted.
   */
  private String[] missingPermissions() {
    List<String> missing = new ArrayList<>();
    // 6.0 以下安装时已授予
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      for (String permission : getArguments().getStringArray(KEY_PERMISSIONS)) {
        if (getActivity().checkSelfPermission(permission)
            != PackageManager.PERMISSION_GRANTED) {
          missing.add(permission);
        }
      }
    }
    return missing.toArray(new String[0]);
  }

  private void finish(boolean granted) {
    // The removal is committed before the callback runs; when no callback is set, the outcome is
    // dropped.
    getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    if (callback != null) {
      if (granted) {
        callback.onGranted();
      } else {
        callback.onDenied();
      }
    }
  }

  public interface PermissionCallback {

    void onGranted();

    void onDenied();
  }
}
