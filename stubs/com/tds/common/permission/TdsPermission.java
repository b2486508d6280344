// Stands in for the shared library's runtime permission helper: the platform's permission request from a fragment, and its result.
package com.tds.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers at once when every permission is held. Otherwise it explains the request first when the
 * platform asks for a rationale, asks through a headless child fragment, and after a lasting denial
 * offers the app's Settings page (the callback is told the denial either way).
 */
public class TdsPermission {
    private static final String TAG = "TdsPermissionRequest";
    private static final int REQUEST_CODE = 0x7d5;

    private final Fragment fragment;
    private PermissionConfig config;
    private String[] permissions = new String[0];

    private TdsPermission(Fragment fragment) {
        this.fragment = fragment;
    }

    public static TdsPermission with(Fragment fragment) {
        return new TdsPermission(fragment);
    }

    public TdsPermission forwardSetting(PermissionConfig config) {
        this.config = config;
        return this;
    }

    public TdsPermission permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(final RequestPermissionCallback callback) {
        final Activity activity = fragment.getActivity();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // granted at install time
            callback.onResult(true, Arrays.asList(permissions), new ArrayList<String>());
            return;
        }
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();
        boolean rationale = false;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
                rationale |= activity.shouldShowRequestPermissionRationale(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onResult(true, granted, denied);
            return;
        }
        if (rationale && config != null) {
            new AlertDialog.Builder(activity)
                    .setTitle(config.intentTitle)
                    .setMessage(config.intentReason)
                    .setPositiveButton(config.intentConfirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ask(granted, denied, callback);
                        }
                    })
                    .setNegativeButton(config.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onResult(false, granted, denied);
                        }
                    })
                    .setCancelable(false)
                    .show();
            return;
        }
        ask(granted, denied, callback);
    }

    private void ask(List<String> granted, List<String> denied, RequestPermissionCallback callback) {
        RequestFragment request = new RequestFragment();
        request.held = granted;
        request.config = config;
        request.callback = callback;
        fragment.getChildFragmentManager().beginTransaction().add(request, TAG).commitAllowingStateLoss();
        fragment.getChildFragmentManager().executePendingTransactions();
        request.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
    }

    /** Receives the platform's answer, then removes itself. */
    public static class RequestFragment extends Fragment {
        PermissionConfig config;
        RequestPermissionCallback callback;
        List<String> held;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) return;
            final Activity activity = getActivity();
            List<String> granted = new ArrayList<>(held);
            List<String> denied = new ArrayList<>();
            boolean lasting = false;
            for (int i = 0; i < permissions.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    lasting |= !activity.shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (lasting && config != null) {
                new AlertDialog.Builder(activity)
                        .setTitle(config.tipTitle)
                        .setMessage(config.tipReason)
                        .setNegativeButton(config.cancel, null)
                        .setPositiveButton(config.tipConfirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null)));
                            }
                        })
                        .show();
            }
            callback.onResult(denied.isEmpty() && permissions.length > 0, granted, denied);
            callback = null;
        }
    }
}
