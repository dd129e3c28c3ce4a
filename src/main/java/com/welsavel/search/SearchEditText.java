/*
 * Turns a text field into a search box. Pressing search, done or Enter pushes a SearchFragment for
 * the typed text onto the MainActivity fragment stack. Each constructor stores its context and
 * installs the listener, and that stored context must be the MainActivity used for navigation.
 * Text shorter than two characters shows an alert instead of searching.
 */
package com.welsavel.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welsavel.MainActivity;
import com.welsavel.core.utils.AndroidUtils;
import com.welsavel.esteelauder.R;

public class SearchEditText extends EditText {
	
	private Context context;
	
	public SearchEditText(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	private void init() {
		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			 
			// Enter counts only on key down, so a matching key-up event is ignored here.
			private boolean isSearchAction(int actionId, KeyEvent event) {
				boolean isSearch = actionId == EditorInfo.IME_ACTION_SEARCH;
				boolean isDone = actionId == EditorInfo.IME_ACTION_DONE;
				boolean isEnter = event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
				return isSearch || isDone || isEnter;
			}
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (isSearchAction(actionId, event)) {
					String searchText = ((EditText) v).getText().toString();
					
					// Because the test is length() > 1, "a" shows the alert while "ab" starts a
					// search.
					if (searchText != null && searchText.length() > 1) {
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden before navigation so that it does not cover the
						// results.
						imm.hideSoftInputFromWindow(((Activity)v.getContext()).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						
						Bundle args = new Bundle();
						args.putString("query", searchText);
						Fragment f = Fragment.instantiate((FragmentActivity)v.getContext(), SearchFragment.class.getName(), args);
						((MainActivity) context).pushFragment(null, f, true);
					} else {
						AndroidUtils.showSimpleAlertDialog((FragmentActivity)v.getContext(), null, v.getContext().getString(R.string.search_enter_more_chars), true);	
					}
				}
				// Returning true consumes every editor action, including those that are not search
				// actions.
				return true;
			}
		});
	}
}
