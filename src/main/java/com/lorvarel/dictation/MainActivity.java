/*
 * Acts as the launch screen: asks for storage and internet permissions, then shows the guide
 * unless the "accept" file marks earlier consent, and finally opens the home screen in a new task.
 * A counter tracks granted permissions and startUp() runs once it reaches 2. The guide's result
 * either writes the accept file and continues, or closes the app.
 */
package com.lorvarel.dictation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

public class MainActivity extends BaseActivity {

    /**
     * Created in onCreate on the main thread, so loadHome()'s worker thread can post the launch
     * back to it.
     */
    public Handler hand;
    public static MainActivity instance;
    private long startTime;
    /**
     * Counts permissions already or newly granted; startUp() runs when it reaches 2.
     */
    private int count = 0;
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        hand = new Handler();
        instance = this;

        requestPermissions();
    }

    private void startUp() {
        startTime = System.currentTimeMillis();
        // Consent is stored only as the existence of the accept file.
        if (!isAccept()) {
            Intent intent = new Intent();
            intent.setClass(this, GuideActivity.class);
            startActivityForResult(intent, 1);
        } else {
            loadHome();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A missing extra counts as a refusal.
            boolean accept = data.getBooleanExtra("accept", false);
            if (accept) {
                File file = new File(getExternalFilesDir(null) + "/accept");
                try {
                    // A failure to create the file is ignored, so the guide shows again on the
                    // next launch while this one continues.
                    file.createNewFile();
                } catch (Exception e) {
                }
                loadHome();
            } else {
                finish();
            }
        }
    }

    private void loadHome() {
        Intent intent = new Intent();
        // Clearing the task removes this screen, so back from home does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(this, HomeActivity.class);
        long costTime = System.currentTimeMillis() - startTime;
        // Keeps the launch screen up for at least one second from startUp(); for example, 300 ms
        // spent gives a 700 ms sleep, while returning from the guide usually leaves a negative
        // wait and no sleep.
        final long wait = 1000 - costTime;

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (wait > 0) {
                        Thread.sleep(wait);
                    }
                    hand.post(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    // If the sleep is interrupted the whole process exits.
                    System.exit(0);
                }
            }
        });

        thread.start();
    }

    private void requestPermissions() {
        // Each permission granted at this point counts at once; each one not yet granted opens a
        // separate request whose result arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            count++;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, 1);
        } else {
            count++;
        }

        if (count == 2) {
            startUp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read; any refusal ends the process.
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            System.exit(1);
        } else {
            if (++count == 2) {
                startUp();
            }
        }
    }

    private boolean isAccept() {
        File file = new File(getExternalFilesDir(null) + "/accept");
        return file.exists();
    }
}
