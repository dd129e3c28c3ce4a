package com.welsavel.moremenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavel.esteelauder.R;

/**
 * Simple Fragment class used to show a single tutorial view.  On construction, store the
 * appropriate graphic and text content. When the view is created, inflate and present it.
 */
public final class TutorialPageFragment extends Fragment {
    private int imageResId;
    private int titleResId;
    private int iconResId;
    private int contentResId;

    /**
     * The four resource IDs go into the arguments, which a recreated page gets back, and are read
     * in onCreateView. iconResId may be 0 when the title has no icon.
     */
    public static TutorialPageFragment newInstance(int imageResId, int titleResId,
            int iconResId, int contentResId) {
        TutorialPageFragment fragment = new TutorialPageFragment();

        Bundle args = new Bundle();
        args.putInt("imageResId", imageResId);
        args.putInt("titleResId", titleResId);
        args.putInt("iconResId", iconResId);
        args.putInt("contentResId", contentResId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        imageResId = getArguments().getInt("imageResId");
        titleResId = getArguments().getInt("titleResId");
        iconResId = getArguments().getInt("iconResId");
        contentResId = getArguments().getInt("contentResId");
        View view = inflater.inflate(R.layout.tutorial_page, container, false);

        ImageView image = (ImageView) view.findViewById(R.id.tutorial_page_image);
        TextView titleText = (TextView) view.findViewById(R.id.tutorial_page_title);
        TextView contentText = (TextView) view.findViewById(R.id.tutorial_page_content);

        // Set up the image.
        image.setImageResource(imageResId);

        // Set up the title text.  If an icon resource ID is available, set that in the drawable left
        // field of compound drawables.
        titleText.setText(titleResId);

        // 0 means no icon. Passing 0 for the top, right and bottom sides leaves those drawables
        // empty.
        if (iconResId != 0) {
            titleText.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        } else {
            // With no icon, the drawable padding is removed so the title has no extra offset.
            titleText.setCompoundDrawablePadding(0);
        }

        // Set up the content.
        contentText.setText(contentResId);

        return view;
    }
}
