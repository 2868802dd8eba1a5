/*
 * Shows a two-page pager with a row of dot indicators and two buttons, then finishes with a result
 * that tells the caller whether the trial was taken. The pager's adapter builds one PageFragment
 * per position, and the page-change listener moves the active dot to the selected page. Both
 * buttons are driven by raw touch events: pressing highlights a button, and releasing or
 * cancelling runs its action. Taking the trial also writes three values to shared preferences
 * before finishing.
 */
package com.veltazo.viewPager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltazo.R;

public class ViewPagerActivity extends FragmentActivity implements View.OnTouchListener {
    static final String TAG = ViewPagerActivity.class.getSimpleName();

    ViewPager pager;
    PagerAdapter adapter;
    LinearLayout sliderDots;
    private int dotCount;
    private ImageView[] dots;
    TextView btnTryLater, btnTryItNow;
    private ProgressBar progressBar;

    /**
     * Both save helpers write to the same private preferences file. apply commits in memory at
     * once and writes to disk in the background, so the activity can finish right after calling
     * it.
     */
    private void saveInt(String key, int value) {
        SharedPreferences sharedPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void saveBoolean(String key, Boolean value) {
        SharedPreferences sharedPref = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Both buttons end here with RESULT_OK, so the caller must read the isTrialUsed extra to tell
     * taking the trial apart from postponing it.
     */
    private void finishWithTrialResult(boolean isTrialUsed) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("isTrialUsed", isTrialUsed);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager_activity);

        sliderDots = (LinearLayout)findViewById(R.id.SliderDots);

        // This must stay at least the adapter's getCount of 2. onPageSelected indexes dots by page
        // position, so more pages than dots would overrun the array.
        dotCount = 2;
        dots = new ImageView[dotCount];

        btnTryLater = (TextView)findViewById(R.id.btn_try_later);
        btnTryLater.setOnTouchListener(this);

        btnTryItNow = (TextView)findViewById(R.id.btn_try_it_now);
        btnTryItNow.setOnTouchListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        for(int i = 0; i < dotCount; i++){
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Margins are in pixels, 10 on each side, so two neighbouring dots sit 20 px apart.
            params.setMargins(10, 0, 10, 0);

            sliderDots.addView(dots[i], params);
        }

        // The first dot starts active to match the pager's initial page 0.
        dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

        pager = (ViewPager)findViewById(R.id.pager);
        adapter = new TrialPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setPageTransformer(true, new com.veltazo.util.PageTransformer());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected, position = " + position);
                // Every dot is reset before the one at position is lit, so exactly one dot is
                // active. For example, moving to page 1 darkens dot 0 and lights dot 1.
                for( int i = 0; i< dotCount; i++){
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonactive_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
            }
        });

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The return of true below consumes every event for both buttons, so they get no click
        // handling. Their actions run in the UP/CANCEL branch instead.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                switch (view.getId()) {
                    case R.id.btn_try_it_now:
                        btnTryItNow.setBackground(ContextCompat.getDrawable(this, R.drawable.trial_btn_active));
                        btnTryItNow.setTextColor(ContextCompat.getColor(this, R.color.white));
                        break;

                    case R.id.btn_try_later:
                        btnTryLater.setBackground(ContextCompat.getDrawable(this, R.drawable.trial_btn_active));
                        btnTryLater.setTextColor(ContextCompat.getColor(this, R.color.white));
                        break;
                }

                break;
            }


            // UP and CANCEL share one branch, so a gesture the system cancels also runs the
            // button's action, just like a release.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                switch (view.getId()) {
                    case R.id.btn_try_it_now:
                        btnTryItNow.setBackground(ContextCompat.getDrawable(this, R.drawable.trial_btn_no_active));
                        btnTryItNow.setTextColor(ContextCompat.getColor(this, R.color.app_green));
                        progressBar.setVisibility(View.VISIBLE);

                        // The trial path records is_btnTry_used and project_btn_turn as true and
                        // sets trial_counter to 0 before returning true. The try-later path writes
                        // nothing.
                        saveBoolean("is_btnTry_used", true);
                        saveBoolean("project_btn_turn", true);
                        saveInt("trial_counter", 0);

                        finishWithTrialResult(true);
                        break;

                    case R.id.btn_try_later:
                        btnTryLater.setBackground(ContextCompat.getDrawable(this, R.drawable.trial_btn_no_active));
                        btnTryLater.setTextColor(ContextCompat.getColor(this, R.color.app_green));
                        progressBar.setVisibility(View.VISIBLE);

                        finishWithTrialResult(false);
                        break;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Creates a fresh PageFragment for each of the two positions; the index passed in becomes that
     * page's argument and decides its content.
     */
    private class TrialPagerAdapter extends FragmentPagerAdapter {
        TrialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
