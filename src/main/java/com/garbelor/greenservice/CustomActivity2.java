/*
 * Runs a barcode-scanning screen built on the king.zxing library. onCreate inflates the layout,
 * wires the back button, builds the c object from the surface, viewfinder and torch views, and
 * registers this activity as its h callback. The lifecycle methods then forward to it: b on
 * resume, c on pause and d on destroy. Every touch event goes to it first, and each result string
 * arrives in a(String).
 */
package com.garbelor.greenservice;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.garbelor.greenservice.app.AppInitializer;
import com.king.zxing.ViewfinderView;
import com.king.zxing.c;
import com.king.zxing.camera.FrontLightMode;
import com.king.zxing.h;

public class CustomActivity2 extends Activity implements h {
    private c captureManager;
    private ViewfinderView viewfinder;
    private ImageButton backButton;
    private View.OnClickListener backClickListener;
    private boolean keepScanning;
    private SurfaceView scanSurface;
    private ImageView torchView;

    /**
     * The back listener is made in the constructor, before any view exists, and reacts only to
     * btn_back; bindBackButton attaches it once the layout is set.
     */
    public CustomActivity2() {
        backClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_back:
                        CustomActivity2.this.finish();
                        break;
                }
            }
        };
    }

    private void initScanner() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = findViewById(R.id.btn_back);
        
        bindBackButton();
        
        this.scanSurface = (SurfaceView) this.findViewById(R.id.surfaceView);
        this.viewfinder = (ViewfinderView) this.findViewById(R.id.viewfinderView);
        this.torchView = (ImageView) this.findViewById(R.id.ivTorch);
        // Continuous mode comes from the launching intent's key_continuous_scan extra and is false
        // when that extra is absent.
        this.keepScanning = (this.getIntent().getBooleanExtra("key_continuous_scan", false));
        this.captureManager = new c(this, this.scanSurface, this.viewfinder, this.torchView);

        // Registers this activity as the result callback before the configuration calls below; the
        // last call in the chain receives keepScanning.
        this.captureManager.a(this);
        this.captureManager.a();
        this.captureManager.b(true).e(true).a(FrontLightMode.AUTO).c(true).d(true).a(this.keepScanning);
    }

    private void bindBackButton() {
        this.backButton.setOnClickListener(this.backClickListener);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_camera);

        this.initScanner();
        AppInitializer.init(this.getApplication());
    }

    protected void onDestroy() {
        super.onDestroy();
        this.captureManager.d();
    }

    protected void onPause() {
        super.onPause();
        this.captureManager.c();
    }

    protected void onResume() {
        super.onResume();
        this.captureManager.b();
    }

    /**
     * Each touch goes to the manager before the default handling, whose value is returned.
     */
    public boolean onTouchEvent(MotionEvent event) {
        this.captureManager.a(event);
        return super.onTouchEvent(event);
    }

    /**
     * Shows the result as a short toast only in continuous mode, and returns false in every case.
     */
    public boolean a(String result) {
        if (this.keepScanning) {
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
