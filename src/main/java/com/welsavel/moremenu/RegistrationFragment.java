/*
 * Shows a profile form for email, name and country, and drives registration, profile saving,
 * session fetching and logout against the server by running GenericJsonAppTask payloads. The
 * requests return nothing directly; the fragment acts later in its CacheListener callbacks, where
 * checkCache reads flags and values from Cache ("logout", "justRegistered", "userId", "csrfToken",
 * the cached user fields and the shopping lists) to pick the next step, and handleError re-enables
 * the form. User fields live both in Cache and in the app SharedPreferences, and populateFields
 * rebuilds the form from the preferences, choosing between the register and the save button. A
 * registration runs register, then checkCache saves the fields and calls getSession, and a later
 * checkCache with a CSRF token may save the profile or offer to add a pending product to a
 * shopping list.
 */
package com.welsavel.moremenu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.MainActivity;
import com.welsavel.core.comm.CommBB;
import com.welsavel.core.tasks.AppTask.Payload;
import com.welsavel.core.tasks.GenericJsonAppTask;
import com.welsavel.core.tasks.JsonAppTask;
import com.welsavel.core.utils.AndroidUtils;
import com.welsavel.core.utils.AppLog;
import com.welsavel.core.utils.Cache;
import com.welsavel.core.utils.CacheListener;
import com.welsavel.core.utils.widgets.SmoothProgressBar;
import com.welsavel.esteelauder.R;
import com.welsavel.profile.ProfileSaveRequest;
import com.welsavel.profile.ProfileSaveResult;
import com.welsavel.session.RegisterRequest;
import com.welsavel.session.RegisterResult;
import com.welsavel.session.SessionRequest;
import com.welsavel.session.SessionResult;
import com.welsavel.shoppinglists.AddToListDialogFragment;
import com.welsavel.shoppinglists.CreateNewListDialogFragment;
import com.welsavel.shoppinglists.LogoutRequest;
import com.welsavel.shoppinglists.LogoutResult;
import com.welsavel.shoppinglists.ShoppingList;
import com.welsavel.shoppinglists.messages.ShoppingListFetchRequest;
import com.welsavel.shoppinglists.messages.ShoppingListFetchResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for registration.
 */
public class RegistrationFragment extends Fragment implements CacheListener {
    /**
     * Holds the labels from registration_countries; the selected label is what gets sent and
     * stored as the country.
     */
    private Spinner countrySpinner;
    private Button regButton;
    private Button saveButton;
    private EditText emailText;
    private EditText nameText;
    /**
     * Used by populateFields to turn a stored country label back into a spinner position.
     */
    private String[] countryList;
    /**
     * Acts as the delete-profile button; confirming its dialog logs the user out and wipes local
     * user data.
     */
    private ImageButton logoutButton;
    private SmoothProgressBar progress;
    /**
     * The same preferences file that saveUserFields writes through the application instance, so
     * both see the same values.
     */
    private SharedPreferences prefs;
    /**
     * These four are set only in checkCache from Cache; all four being null there means a session
     * exists without cached user values.
     */
    private String email;
    private String name;
    private String country;
    private String phone;
    private TextView regTitleText;
    /**
     * May be null; the keys read are piId, sku, name and shouldGoBackAfterRegistering, each
     * defaulting to 0, null or false when absent.
     */
    private Bundle args;
    /**
     * The shopping lists cached for the current secondary language; it is read at the end of
     * checkCache and decides which dialog follows the loading dialog.
     */
    private Map<String, ShoppingList> listsMap;
    /**
     * Created only when a pending product needs a list; checkCache dismisses it once lists appear
     * in Cache, and its dismiss listener opens the follow-up dialog.
     */
    private ProgressDialog listsProgressDialog;

    /**
     * Set when logout is confirmed so that checkCache does not push the now-empty form to the
     * server; saveProfile resets it.
     */
    private boolean loggingOut = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.registration, container, false);

        args = getArguments();
        prefs = getActivity().getSharedPreferences(EsteeLauderApplication.PREFS, Activity.MODE_PRIVATE);

        regTitleText = (TextView) view.findViewById(R.id.reg_title_text);
        emailText = (EditText) view.findViewById(R.id.reg_id);
        nameText = (EditText) view.findViewById(R.id.reg_name);
        countrySpinner = (Spinner) view.findViewById(R.id.reg_supp_country);

        countryList = getResources().getStringArray(R.array.registration_countries);
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.nav_dropdown, R.id.nav_dropdown_text, countryList);
        countryAdapter.setDropDownViewResource(R.layout.nav_dropdown_row);
        countrySpinner.setAdapter(countryAdapter);

        regButton = (Button) view.findViewById(R.id.reg_reg_button);
        saveButton = (Button) view.findViewById(R.id.reg_save_button);
        logoutButton = (ImageButton) view.findViewById(R.id.reg_delete_button);
        progress = (SmoothProgressBar) view.findViewById(R.id.reg_progress);

        // A nonzero piId means the user arrived here while adding a product to a list, so the
        // intro explains that registration is required first.
        if (args != null && args.getLong("piId") != 0) {
            TextView introText = (TextView)view.findViewById(R.id.reg_intro_text);
            introText.setText(R.string.sl_error_registration_required);
            introText.setVisibility(View.VISIBLE);
        }

        // Runs before the text watchers are attached, so filling the fields does not trigger them;
        // the button state is computed at the end of this method instead.
        populateFields();

        // Shared by both fields; the three buttons are enabled only when both email and name are
        // non-empty, e.g. email "a" with an empty name disables all three.
        TextWatcher textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Detect when we have valid input in both fields, and use that to enable/disable
                // the save and register buttons.
                if (emailText.getText().length() == 0 || nameText.getText().length() == 0) {
                    regButton.setEnabled(false);
                    saveButton.setEnabled(false);
                    logoutButton.setEnabled(false);
                } else {
                    regButton.setEnabled(true);
                    saveButton.setEnabled(true);
                    logoutButton.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        emailText.addTextChangedListener(textWatcher);
        nameText.addTextChangedListener(textWatcher);

        // Lets a tap anywhere on the opt-in row toggle the checkbox.
        view.findViewById(R.id.reg_supp_optin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) view.findViewById(R.id.reg_supp_optin_checkbox)).toggle();
            }
        });

        // Click listeners
        regButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is also rejected here with an alert, in addition to the watcher
                // disabling the button.
                if (emailText.getText().toString().equals("")
                        || nameText.getText().toString().equals("")) {
                    AndroidUtils.showSimpleAlertDialog(getActivity(), null,
                            getString(R.string.el_reg_error_empty_fields), false);
                } else {
                    // Locks the form and shows progress while the request runs; handleError or a
                    // later populateFields unlocks it.
                    disableFields();
                    // Only the email text is sent at registration; name and country are stored
                    // after success in checkCache, read from the still-locked form.
                    register(emailText.getText().toString());
                }
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emailText.getText().toString().equals("")
                        || nameText.getText().toString().equals("")) {
                    AndroidUtils.showSimpleAlertDialog(getActivity(), null,
                            getString(R.string.el_reg_error_empty_fields), false);
                } else {
                    disableFields();
                    // The phone value is always sent as an empty string.
                    saveProfile(emailText.getText().toString(),
                            nameText.getText().toString(),
                            (String) countrySpinner.getSelectedItem(),
                            "");
                }
            }
        });

        logoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only when the user confirms in the dialog below.
                DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Log the user out of the server.
                        logout();
                        // Set after the logout request is started so checkCache skips the forced
                        // profile save that empty cached fields would otherwise trigger.
                        loggingOut = true;

                        // Update the UI.
                        emailText.setText(null);
                        nameText.setText(null);

                        // Cache and preferences are cleared before populateFields, so it reads
                        // empty values and switches the form to register mode.
                        clearUserFieldsFromCache();
                        clearUserFieldsFromPrefs();

                        populateFields();
                        // populateFields has just set the logout button to GONE; this makes it
                        // INVISIBLE instead, so it still takes up its space in the layout.
                        hideLogoutButton();

                        // The register button is left enabled even though both fields are empty;
                        // its click listener then reports the empty fields.
                        regButton.setVisibility(View.VISIBLE);
                        regButton.setEnabled(true);
                        saveButton.setVisibility(View.GONE);
                        saveButton.setEnabled(false);
                    }
                };

                // The cancel choice has no listener, so it only closes the dialog.
                Resources resources = getResources();
                AndroidUtils.showConfirmationAlertDialog(getActivity(), resources.getString(
                        R.string.reg_delete_profile), getString(R.string.reg_confirm_delete_profile),
                        R.string.dialog_yes, R.string.dialog_cancel, posListener, null);
            }
        });

        // Show our privacy policy if that link was tapped.
        view.findViewById(R.id.reg_privacy_link).setOnClickListener(new OnClickListener() {
            // The host activity must be MainActivity, as in the other casts in this fragment.
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).showPrivacyPolicy();
            }
        });

        // Needed because populateFields ends by enabling every button; this restores the rule that
        // empty fields disable the buttons.
        if (emailText.getText().length() == 0 || nameText.getText().length() == 0) {
            regButton.setEnabled(false);
            saveButton.setEnabled(false);
            logoutButton.setEnabled(false);
        } else {
            regButton.setEnabled(true);
            saveButton.setEnabled(true);
            logoutButton.setEnabled(true);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads preferences on every resume, so values saved elsewhere appear and any unsaved
        // typing is replaced.
        populateFields();
    }

    /**
     * Clear user field preferences from permanent cache. This is typically called at logout time.
     */
    private final void clearUserFieldsFromCache() {
        // Clear the user fields from the cache so that we do not attempt to re-log those values
        // back in when subsequent save calls are made.
        Cache.permaPut("userEmail", null);
        Cache.permaPut("userName", null);
        Cache.permaPut("userCountry", null);
        Cache.permaPut("userPhone", null);
        // -1 marks a logged-out user, which is the value checkCache tests for.
        Cache.permaPut("userId", -1);

        // Clear out the shopping list cache.
        Cache.permaPut("sl " + 
                EsteeLauderApplication.getInstance().getSecondaryLanguage(), null);

        // Signal that the shopping lists should be fetched from the server when revisiting
        // the Shopping Lists screen.
        Cache.permaPut("shouldRefreshShoppingLists", true);
    }

    /**
     * Clear user field preferences from app preferences.
     */
    private final void clearUserFieldsFromPrefs() {
        // Mirrors clearUserFieldsFromCache for the persisted copy, using the same preferences file
        // as populateFields.
        Editor edit = prefs.edit();

        // Removing the session id means a new session is needed after the next login.
        edit.remove(CommBB.PREF_CUR_SESSION_ID);
        edit.remove("userEmail");
        edit.remove("userName");
        edit.remove("userCountry");
        edit.remove("userPhone");
        // Uses the same -1 logged-out marker as the cache.
        edit.putInt("userId", -1);

        // commit writes synchronously, so the populateFields call that follows sees the cleared
        // values.
        edit.commit();
    }

    @Override
    public void checkCache() {
        // Check to see if we need to log out.
        Boolean logout = (Boolean) Cache.get("logout");

        // Clears local state when the cache carries a logout flag, then resets the flag so the
        // clearing happens only once.
        if (logout != null && logout) {
            clearUserFieldsFromCache();
            clearUserFieldsFromPrefs();

            populateFields();

            Cache.put("logout", false);
        }

        // Read before branching; both branches use it to fetch a session.
        Integer userId = (Integer) Cache.get("userId");
        Boolean justRegistered = (Boolean) Cache.get("justRegistered");

        if (justRegistered != null && justRegistered) {
            // Reset first so a later checkCache does not repeat the registration steps.
            Cache.put("justRegistered", false);

            // Save the values locally.
            String emailString = emailText.getText().toString();
            String nameString = nameText.getText().toString();
            // The country is stored as its label, which populateFields matches against the list.
            saveUserFields(emailString, nameString, (String) countrySpinner.getSelectedItem());

            // Log METRICS
            Map<String, String> metricsArgs = new HashMap<String, String>();
            metricsArgs.put("sectionName", "More");
            // The actions value is a JSON array encoded as a string.
            metricsArgs.put("actions", "[\"Registration\", \"Success\"]");
            ((MainActivity) getActivity()).sendMetrics("section", metricsArgs);

            AndroidUtils.showSimpleAlertDialog(getActivity(), getString(R.string.thanks), getString(R.string.el_sl_confirm), false);

            // Retrieve session ID for registered user
            getSession(userId.intValue());
        } else {
            // If the user is logged in but there is no CSRF token, we need to fetch the session.
            // -1 marks a logged-out user.
            if (userId != null && userId != -1) {
                // A cached CSRF token is taken as the sign that the session has already been
                // fetched.
                String csrfToken = (String) Cache.get("csrfToken");

                if (csrfToken == null) {
                    getSession(userId.intValue());
                } else {
                    email = (String) Cache.get("userEmail");
                    name = (String) Cache.get("userName");
                    country = (String) Cache.get("userCountry");
                    phone = (String) Cache.get("userPhone");

                    // Example: right after a confirmed logout all four are null but loggingOut is
                    // true, so nothing is sent; with loggingOut false, the current form values are
                    // pushed to the server.
                    if (email == null && name == null && country == null && phone == null
                            && !loggingOut) {
                        // A session without cached user values: force a save using the fields.
                        saveProfile(emailText.getText().toString(),
                                nameText.getText().toString(),
                                (String) countrySpinner.getSelectedItem(),
                                "");
                        loggingOut = false;
                    } else if (saveButton.getVisibility() == View.GONE) {
                        // If we are not updating a logged-in profile, we must have just registered.
                        // Offer to add the pending product to a shopping list.
                        if (args != null) {
                            // getLong returns 0 when the key is missing, which the check below
                            // treats as no pending product.
                            final long piId = args.getLong("piId");
                            final String sku = args.getString("sku");
                            final String productName = args.getString("name");

                            if (piId != 0) {
                                // Get shopping lists.
                                ShoppingListFetchRequest req = new ShoppingListFetchRequest();

                                // The fetched lists end up in Cache, where the end of a later
                                // checkCache finds them and dismisses the loading dialog.
                                GenericJsonAppTask jsonTask = new GenericJsonAppTask(getActivity());
                                jsonTask.execute(new Payload(new ShoppingListFetchResult(req)));

                                listsProgressDialog = new ProgressDialog(getActivity());
                                // A user cancel also dismisses the dialog and runs the listener,
                                // possibly with listsMap still null, which leads to the
                                // create-list dialog.
                                listsProgressDialog.setCancelable(true);
                                listsProgressDialog.setMessage(getString(R.string.loading));
                                listsProgressDialog.setIndeterminate(true);
                                listsProgressDialog
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // Close the registration screen if that was
                                                // requested at the start.
                                                if (args.getBoolean("shouldGoBackAfterRegistering")) {
                                                    ((MainActivity) getActivity()).popFragment();
                                                }

                                                // Both a null and an empty map lead to creating a
                                                // new list that will hold the product.
                                                if (listsMap == null || listsMap.size() == 0) {
                                                    // If the user has no lists at this point, show the
                                                    // new list dialog.
                                                    CreateNewListDialogFragment createListDialog =
                                                            new CreateNewListDialogFragment();
                                                    createListDialog.setProductToAdd(piId, sku, productName);
                                                    createListDialog.setNewRegistration();
                                                    createListDialog.show(
                                                            getActivity().getSupportFragmentManager(),
                                                            "createListDialog");
                                                } else {
                                                    AddToListDialogFragment addDialog =
                                                            new AddToListDialogFragment();
                                                    // This local Bundle shadows the args field; only the
                                                    // product values are passed on.
                                                    Bundle args = new Bundle();
                                                    args.putLong("piId", piId);
                                                    args.putString("sku", sku);
                                                    args.putString("name", productName);
                                                    addDialog.setArguments(args);
                                                    addDialog.show(
                                                            getActivity().getSupportFragmentManager(),
                                                            "addDialog");
                                                }
                                            }
                                        });
                                listsProgressDialog.show();
                            } else {
                                // Close the registration screen if there is no product to add to a
                                // list (so there is no shopping list fetch dismiss listener to do it.)
                                if (args.getBoolean("shouldGoBackAfterRegistering")) {
                                    ((MainActivity) getActivity()).popFragment();
                                }
                            }
                        }
                    } else if (args != null && !args.getBoolean("shouldGoBackAfterRegistering")) {
                        // If we "didn't just register" but the save button is showing, we must have just
                        // updated the user's profile so display the confirmation dialog.

                        // Log METRICS
                        Map<String, String> metricsArgs = new HashMap<String, String>();
                        metricsArgs.put("sectionName", "More");
                        metricsArgs.put("actions", "[\"My Profile\", \"Updated\"]");
                        ((MainActivity) getActivity()).sendMetrics("section", metricsArgs);

                        AndroidUtils.showSimpleAlertDialog(getActivity(),
                                getString(R.string.thanks),
                                getString(R.string.el_reg_profile_confirm), false);
                    }
                    // Re-reads preferences, which switches the form to save mode after
                    // registration and re-enables the fields.
                    populateFields();
                }
            }

            // Dismiss the loading dialog once the lists are cached.
            listsMap =
                    (Map<String, ShoppingList>) Cache.get("sl " +
                            EsteeLauderApplication.getInstance().getSecondaryLanguage());
            // Dismissing fires the dismiss listener, which opens the add-to-list or create-list
            // dialog based on this map.
            if (listsMap != null && listsProgressDialog != null) {
                listsProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void handleError(Object errorData) {
        // Check to see if we need to log out.
        Boolean logout = (Boolean) Cache.get("logout");

        // Handles the logout flag the same way as checkCache, so an error response that carries it
        // still clears local user data.
        if (logout != null && logout) {
            clearUserFieldsFromCache();
            clearUserFieldsFromPrefs();

            populateFields();

            Cache.put("logout", false);
        } else {
            // If we get an error, re-enable the controls.
            AppLog.d(RegistrationFragment.class.getSimpleName(),
                    "Error in RegistrationFragment:  " + errorData);
            AndroidUtils.showSimpleAlertDialog(getActivity(), null, getString(R.string.generic_error), false);
            // Unlocks the form so the user can retry; all buttons are enabled even if a field is
            // empty.
            enableFields();
        }
    }

    /**
     * Disable input fields.
     */
    private final void disableFields() {
        emailText.setEnabled(false);
        nameText.setEnabled(false);
        countrySpinner.setEnabled(false);
        regButton.setEnabled(false);
        saveButton.setEnabled(false);
        logoutButton.setEnabled(false);

        // The progress bar runs until enableFields stops and hides it.
        progress.startAnim();
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Enable input fields.
     */
    private final void enableFields() {
        emailText.setEnabled(true);
        nameText.setEnabled(true);
        countrySpinner.setEnabled(true);
        regButton.setEnabled(true);
        saveButton.setEnabled(true);
        logoutButton.setEnabled(true);

        progress.stopAnim();
        progress.setVisibility(View.GONE);
    }

    /**
     * Populate input fields with values from the app preferences.
     */
    private final void populateFields() {
        // The title is always the profile title, whether in register or save mode.
        regTitleText.setText(getString(R.string.reg_profile));

        // Defaults of "" mean these are never null when read; an empty value is what selects
        // register mode below.
        String email = prefs.getString("userEmail", "");
        String name = prefs.getString("userName", "");
        String country = prefs.getString("userCountry", "");
        int countryIndex = 0;

        // Linear search by label; an empty or unknown country leaves index 0, so the first label
        // is selected.
        for (int i = 0; i < countryList.length; i++) {
            if (country.equals(countryList[i])) {
                countryIndex = i;
                break;
            }
        }

        emailText.setText(email);
        nameText.setText(name);
        countrySpinner.setSelection(countryIndex);

        // Every populateFields ends any locked state: fields and buttons are re-enabled and the
        // progress bar is hidden.
        enableFields();

        // If we don't already have these preferences, we need to register.  Hide the save button and show
        // the register button.
        if ((email == null || email.length() <= 0) || (name == null || name.length() <= 0)) {
            regButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
            return;
        }

        regButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
        logoutButton.setVisibility(View.VISIBLE);
    }

    /**
     * Writes email, name and country to both Cache and preferences; the phone value is not stored
     * here.
     */
    private final void saveUserFields(final String email, final String name, final String country) {
        // Save values locally.
        Cache.permaPut("userEmail", email);
        Cache.permaPut("userName", name);
        Cache.permaPut("userCountry", country);

        SharedPreferences prefs = EsteeLauderApplication.getInstance()
                .getSharedPreferences(EsteeLauderApplication.PREFS, Activity.MODE_PRIVATE);
        Editor editor = prefs.edit();

        editor.putString("userEmail", email);
        editor.putString("userName", name);
        editor.putString("userCountry", country);

        // commit is synchronous, so the preferences are updated before the session fetch that
        // follows in checkCache.
        editor.commit();

        // Signal that the shopping lists should be fetched from the server when revisiting
        // the Shopping Lists screen.
        Cache.permaPut("shouldRefreshShoppingLists", true);
    }

    /**
     * Hide the logout button.
     */
    private final void hideLogoutButton() {
        // Guards against being called before the view has been created.
        if (logoutButton != null) {
            logoutButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Register the user with the server.
     */
    private void register(String regId) {
        SharedPreferences.Editor edit = prefs.edit();
        // The stored session id is cleared before registering, as clearUserFieldsFromPrefs does at
        // logout.
        edit.putString(CommBB.PREF_CUR_SESSION_ID, null);
        edit.commit();

        RegisterRequest req = new RegisterRequest();

        // The registration id, which is the email text, goes in the phone number field, and the
        // zipcode is left empty.
        req.setPhoneNumber(regId);
        req.setZipcode("");

        JsonAppTask jsonTask = new GenericJsonAppTask(getActivity());
        // Runs asynchronously; the fragment acts on the outcome only through flags such as
        // justRegistered that checkCache later reads.
        jsonTask.execute(new Payload(new RegisterResult(req)));
    }

    /**
     * Fetch current session.
     */
    private void getSession(int userId) {
        SessionRequest req = new SessionRequest();

        // The user id comes from Cache, either after registration or for an existing login without
        // a CSRF token.
        req.setUserId(userId);

        JsonAppTask jsonTask = new GenericJsonAppTask(getActivity());
        jsonTask.execute(new Payload(new SessionResult(req)));
    }

    /**
     * Save custom profile fields to server.
     */
    private void saveProfile(String email, String name, String country, String phone) {
        ProfileSaveRequest req = new ProfileSaveRequest();

        req.setEmail(email);
        req.setName(name);
        req.setCountry(country);
        req.setPhone(phone);

        JsonAppTask jsonTask = new GenericJsonAppTask(getActivity());
        // Sends the profile asynchronously; a success leads to the confirmation or list flow in
        // checkCache.
        jsonTask.execute(new Payload(new ProfileSaveResult(req)));

        // Cleared once a save is sent, so a later checkCache may force a save again when cached
        // values are missing.
        loggingOut = false;
    }

    /**
     * Call logout on the server.
     */
    private void logout() {
        // The logout request is sent with no fields set; local data is cleared by the caller
        // whether or not the request succeeds.
        final LogoutRequest req = new LogoutRequest();

        final JsonAppTask jsonTask = new GenericJsonAppTask(getActivity());
        jsonTask.execute(new Payload(new LogoutResult(req)));
    }
}
