/*
 * Gates an activity on the microphone permission. The platform onCreate checks RECORD_AUDIO and,
 * when it is already granted, calls the empty public onCreate() hook at once; otherwise it asks
 * the user, and the hook runs from the permission result. A refusal shows a toast and finishes the
 * activity.
 */
package cn.gov.vallenor.app.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks the microphone permission; once it is granted, calls onCreate(), else closes.
 */
public class PermissionActivity extends AppCompatActivity {

    /**
     * Request code sent with requestPermissions and matched in onRequestPermissionsResult, so
     * results for other codes are passed over.
     */
    private static final int REQUEST_RECORD_AUDIO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            onCreate();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
    }

    /**
     * 权限已授予
     */
    public void onCreate() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO) {
            // An interrupted request delivers an empty grantResults, which is treated as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onCreate();
            } else {
                Toast.makeText(this, "未授予录音权限，无法通话", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
