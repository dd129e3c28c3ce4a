/*
 * Shows the More tab's list of profile, feedback, review, language and tutorial entries and runs
 * the chosen action. Each click first reports a "section" metric through the hosting MainActivity.
 * It then pushes the profile screen onto the More tab's stack, composes a feedback email, opens
 * the store listing, or launches the language menu or the tutorial activity. The host must be
 * MainActivity, because metrics and the profile push cast to it.
 */
package com.welsavel.moremenu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.SupportListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.MainActivity;
import com.welsavel.core.utils.AndroidUtils;
import com.welsavel.esteelauder.R;
import com.welsavel.loading.PrimaryLanguageMenuActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MoreMenuFragment extends SupportListFragment {

	/**
	 * Each constant is both the insertion index of a label and the clicked row position, which
	 * keeps the label order and the switch cases aligned.
	 */
	private static final int PROFILE = 0;
	private static final int FEEDBACK = 1;
	private static final int REVIEW = 2;
        private static final int LANGUAGE = 3;
    private static final int TUTORIAL = 4;

    public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.more_menu, parentView, false);
        repairListFragmentView(view);

        // add(index, item) needs the indexes added in ascending order from 0; adding them out of
        // order would throw IndexOutOfBoundsException.
        ArrayList<String> itemLabels = new ArrayList<String>(5);
        itemLabels.add(PROFILE, getString(R.string.more_profile));
        itemLabels.add(FEEDBACK, getString(R.string.more_feedback));
        itemLabels.add(REVIEW, getString(R.string.more_review));
        itemLabels.add(LANGUAGE, getString(R.string.more_language));
        itemLabels.add(TUTORIAL, getString(R.string.more_tutorial));

        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.nav_menu_row, R.id.nav_menu_row_text, itemLabels);
        setListAdapter(itemsAdapter);
        return view;
    }

    private void openProfile() {
        // The profile screen is pushed onto the More tab's stack. Its arguments, empty here, make
        // a saved profile show its confirmation.
        Fragment f = Fragment.instantiate(getActivity(), RegistrationFragment.class.getName(), new Bundle());
        ((MainActivity)getActivity()).pushFragment(getActivity().getString(R.string.tab_more), f, true);
    }

    private void showPrimaryLanguageMenu() {
        // The 'finished()' of the Languages menu 'countinues' on with the Tutorial or the Main Activity'

        Intent intent = new Intent(getActivity(), PrimaryLanguageMenuActivity.class);
        // This extra makes the language menu restart MainActivity on the More tab instead of
        // starting a new one.
        intent.putExtra("fromMoreMenu", true);
        startActivity(intent);
    }

    private void sendFeedback() {
        String versionName = EsteeLauderApplication.getInstance().getVersionName();
        // The subject is a formatted string with the app's version name filled in; the body is
        // sent empty.
        String subject = getString(R.string.app_x_feedback, versionName);
        AndroidUtils.sendEmail(getActivity(), "appfeedback@company.example", subject, "");
    }

    private void showAppInMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market: URI needs an installed app that handles that scheme; without one,
        // startActivity throws ActivityNotFoundException.
        intent.setData(Uri.parse("market://details?id=com.welsavel.esteelauder"));
        startActivity(intent);
    }

    private void showTutorial() {
        Intent intent = new Intent(getActivity(), TutorialActivity.class);
        startActivity(intent);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Every click sends sectionName "More" plus an actions value written as a one-element JSON
        // array string.
        Map<String, String>  params = new HashMap<String, String>();
        params.put("sectionName", "More"); 
		
        switch (position) {
        case PROFILE:
	        // An empty stored email means no registration yet, so the action is logged as
	        // Registration, otherwise as My Profile; both open the same profile screen.
	        if (getActivity().getSharedPreferences(EsteeLauderApplication.PREFS, Context.MODE_PRIVATE).getString("userEmail", "").equals("")) {
	        	params.put("actions", "[\"Registration\"]");
			}
        	else {
        		params.put("actions", "[\"My Profile\"]");
        	}
					
				((MainActivity)getActivity()).sendMetrics("section", params);
				
            openProfile();
            break;

        case FEEDBACK:
				params.put("actions", "[\"App Feedback\"]");
				((MainActivity)getActivity()).sendMetrics("section", params);
				
            sendFeedback();
            break;

        case REVIEW:
				params.put("actions", "[\"Review App\"]");
				((MainActivity)getActivity()).sendMetrics("section", params);
				
            showAppInMarket();
            break;

        case LANGUAGE:
				params.put("actions", "[\"Primary Language Menu\"]");
				((MainActivity)getActivity()).sendMetrics("section", params); 
				
                showPrimaryLanguageMenu();
                break;

        case TUTORIAL:
				params.put("actions", "[\"Tutorial\"]");
				((MainActivity)getActivity()).sendMetrics("section", params); 
				
                showTutorial();
                break;
        }
    }

}
