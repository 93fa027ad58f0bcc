package cn.telvario.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a progress animation, then after SPLASH_DISPLAY_LENGHT ms opens AndrCtWriter and finishes.
 */
public class Splash extends Activity {

    public static final String LOG_TAG = "Splash";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Any other orientation value sets no layout, so findViewById below finds no progress bar.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(LOG_TAG, "landscape");
            setContentView(R.layout.splash_landscape);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i(LOG_TAG, "portrait");
            setContentView(R.layout.splash);


        }
        mProgressBar = findViewById(R.id.progressbar_updown);
        progressTimer = new Timer();
        // Ticks at 0, 500, 1000 and 1500 ms each add 25, so status reaches 100 at about 1500 ms.
        // The 2000 ms tick cancels the timer.
        progressTimer.schedule(new ProgressTimerTask(),0,500);


        scoutProgress.start();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent mainIntent = new Intent(Splash.this, AndrCtWriter.class);
                Splash.this.startActivity(mainIntent);
                Splash.this.finish();
            }
        }, SPLASH_DISPLAY_LENGHT);

    }

    private final int SPLASH_DISPLAY_LENGHT = 4000; // 延迟4秒
    private ProgressBar mProgressBar;
    private volatile int mProgressStatus = 0;
    private Timer progressTimer;
    private final Handler mHandler = new Handler();

    // keeps pushing the current progress to the progress bar until it reaches 100:
    Thread scoutProgress=new Thread(new Runnable() {
        public void run() {
            // mProgressStatus is written by the timer thread. Each pass posts a bar update to the
            // UI thread until status reaches 100.
            while(mProgressStatus <100){

                    // Update the progress bar
                    mHandler.post(new Runnable() {
                        public void run() {
                            mProgressBar.setProgress(mProgressStatus);
                        }
                    });
                }
        }
    });

    // advances the progress by 25 on every tick and stops at 100:
    class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            // Steps of 25 from 0 land exactly on 100, so status never goes past it.
            if(mProgressStatus <100){
                mProgressStatus = mProgressStatus + 25;
            }else{
                if(mProgressStatus >= 100){
                    // ends the timer's thread too, not only this task:
                    progressTimer.cancel();
                }

            }
        }
    }
}
