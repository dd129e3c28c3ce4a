package com.welsavel.moremenu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.MainActivity;
import com.welsavel.esteelauder.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * This activity is used to present a carousel view of tutorial screens on which each view
 * represents a page in the tutorial.  If first launch, leads to the main app screen when
 * exiting the tutorial.
 */
public class TutorialActivity extends FragmentActivity {
    private ViewPager pager;
    private TutorialPageFragmentAdapter adapter;
    private CirclePageIndicator indicator;
    private boolean hasBeenSeen;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.tutorial );

        // The carousel view is a fragment adapter which supports paging between its pages.
        adapter = new TutorialPageFragmentAdapter(getSupportFragmentManager());

        pager = (ViewPager) findViewById(R.id.tutorial_pager);
        pager.setAdapter(adapter);

        indicator = (CirclePageIndicator) findViewById(R.id.tutorial_page_indicator);
        indicator.setViewPager(pager);

        // This is read once here and not updated while the activity is open.
        hasBeenSeen = EsteeLauderApplication.getInstance().hasSeenTutorial();

        findViewById(R.id.tutorial_exit_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only on first launch is the flag stored and the main screen started. On later
                // visits, finishing simply returns to the previous screen.
                if (!hasBeenSeen) {
                    // First launch -- save SharedPreferences and show the main screen.
                    SharedPreferences prefs = getSharedPreferences(EsteeLauderApplication.PREFS,
                            Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();

                    editor.putBoolean("hasSeenTutorial", true);
                    // The flag is written before MainActivity starts, so the tutorial is not shown
                    // again on the next launch.
                    editor.commit();

                    Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                TutorialActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // On first launch, back is ignored, so the exit button is the only way out, and it records
        // the flag and opens the main screen.
        if (hasBeenSeen) {
            super.onBackPressed();
        }
    }
}
