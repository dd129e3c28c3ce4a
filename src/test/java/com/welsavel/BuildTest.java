package com.welsavel;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.welsavel.esteelauder.R;
import com.welsavel.loading.LoadingScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void launcherShowsItsVersion() {
        LoadingScreenActivity activity = Robolectric.buildActivity(LoadingScreenActivity.class).setup().get();
        TextView version = activity.findViewById(R.id.loading_screen_version_text);
        assertEquals("1.0", version.getText().toString());
    }
}
