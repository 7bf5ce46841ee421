/*
 * Stand-in for TedPermission (the library is not served here): check() reports permissions that
 * are already granted at once; for the rest it shows the rationale, asks Android through the
 * given activity and reports its answer, showing the denied message for a refusal.
 */
package com.gun0912.tedpermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class TedPermission {

    /**
     * This stub casts the context to FragmentActivity, so any other Context throws
     * ClassCastException; the library's with accepts any Context, because it asks for permissions
     * through an activity of its own.
     */
    public static Builder with(Context context) {
        return new Builder((FragmentActivity) context);
    }

    public static class Builder {
        private final FragmentActivity activity;
        private PermissionListener listener;
        private String rationaleMessage;
        private String deniedMessage;
        private String[] permissions;

        Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setRationaleMessage(String rationaleMessage) {
            this.rationaleMessage = rationaleMessage;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                listener.onPermissionGranted();
                return;
            }
            new AlertDialog.Builder(activity)
                    .setMessage(rationaleMessage)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        RequestFragment fragment = new RequestFragment();
                        fragment.builder = this;
                        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
                        fragment.requestPermissions(missing.toArray(new String[0]), 1);
                    })
                    .show();
        }

        void onResult(String[] asked, int[] results) {
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < asked.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(asked[i]);
                }
            }
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                Toast.makeText(activity, deniedMessage, Toast.LENGTH_LONG).show();
                listener.onPermissionDenied(denied);
            }
        }
    }

    /**
     * Receives Android's answer to the request on behalf of the builder, then leaves.
     */
    public static class RequestFragment extends Fragment {
        Builder builder;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitNow();
            builder.onResult(permissions, grantResults);
        }
    }
}
