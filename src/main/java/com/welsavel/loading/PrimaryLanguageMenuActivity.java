/*
 * Lets the user pick the primary language from a list, stores the choice through the application
 * object, then moves on to the tutorial if it has not been seen, or else to the main screen. When
 * opened from the More menu with the fromMoreMenu extra, the existing main activity is restarted
 * on its More tab instead of a new one being started.
 */
package com.welsavel.loading;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.MainActivity;
import com.welsavel.esteelauder.R;
import com.welsavel.moremenu.TutorialActivity;

public class PrimaryLanguageMenuActivity extends Activity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.primary_language_menu);

        initLanguageList();
    }

    private void showTutorial() {
        Intent intent = new Intent(this, TutorialActivity.class);
        startActivity(intent);

        // Finishing here means Back from the tutorial does not reopen the language menu.
        finish();
    }

    private void showMain() {
        Bundle b = getIntent().getExtras();
        // In the code shown, only the More menu sets this extra; the loading screen launches
        // without extras, so a new main activity is started.
        if (b != null && b.getBoolean("fromMoreMenu")) {
            MainActivity.getInstance().restartAndShowMoreTab();
        }
        else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

        finish();
    }

    private void initLanguageList()
    {
        // The three arrays are parallel: the clicked row's position indexes codes and tiers, so
        // they must match the labels in length and order.
        String[] languageLabels = getResources().getStringArray(R.array.primary_language_labels);
        final String[] languageCodes = getResources().getStringArray(R.array.primary_language_codes);
        final String[] languageTiers = getResources().getStringArray(R.array.primary_language_browse_tiers);

        ArrayAdapter<String> langOptionsAdapter = new ArrayAdapter<String>(this,
                R.layout.nav_menu_row, R.id.nav_menu_row_text, languageLabels);

        ListView languagesList = (ListView)findViewById(R.id.primary_language_menu_languages_list);
        languagesList.setAdapter(langOptionsAdapter);

        languagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                EsteeLauderApplication app = EsteeLauderApplication.getInstance();

                // Set the selected Locale
                app.setLocale(languageCodes[position], languageTiers[position]);

                if (!app.hasSeenTutorial()) {
                    showTutorial();
                }
                else {
                    showMain();
                }

            }

          });
    }
}
