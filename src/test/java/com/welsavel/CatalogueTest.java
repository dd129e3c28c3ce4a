/*
 * Robolectric tests of the catalogue screens, each driven through MainActivity after Host.start.
 * They cover home banner actions, the browse tree and its banner, search, reply parsing, and the
 * product page with its choices, sharing and reviews. They also cover the in-app web screen. Small
 * helpers push a fragment with one argument and read a view's text or visibility by id.
 */
package com.welsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.WebViewFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.welsavel.banners.Banner;
import com.welsavel.browse.BrowseFragment;
import com.welsavel.core.utils.Cache;
import com.welsavel.core.utils.widgets.ExpandableTextView;
import com.welsavel.esteelauder.R;
import com.welsavel.home.HomeFragment;
import com.welsavel.products.PDPFragment;
import com.welsavel.products.ProductRecord;
import com.welsavel.products.ProductRequest;
import com.welsavel.products.ProductResult;
import com.welsavel.search.SearchFragment;
import com.welsavel.search.SearchRequest;
import com.welsavel.search.SearchResult;
import com.welsavel.search.SearchResultItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The catalogue: home banners, browse, search, product page and web pages, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.start();
        main = Host.main();
    }

    /**
     * Only the class of the given fragment is used. A fresh instance gets a Long value as a long
     * argument and anything else as a string, so a null value is stored as a null string.
     */
    private Fragment open(Fragment fragment, String key, Object value) throws InterruptedException {
        Bundle args = new Bundle();
        if (value instanceof Long) args.putLong(key, (Long) value); else args.putString(key, (String) value);
        main.pushFragment(null, Fragment.instantiate(main, fragment.getClass().getName(), args), true);
        return Host.shown(main);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    private static boolean shows(Fragment fragment, int id) {
        return fragment.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void eachHomeBannerRunsItsAction() throws Exception {
        @SuppressWarnings("unchecked")
        List<Banner> banners = (List<Banner>) Cache.get("home banners");
        assertEquals(5, banners.size());
        assertEquals("http://127.0.0.1/mp/imcache/banner_product.png", banners.get(0).getImageURL());
        // currBannerIndex is static, so it is set with a null target; at -1 a banner tap must
        // leave the home screen in place.
        Field current = HomeFragment.class.getDeclaredField("currBannerIndex");
        current.setAccessible(true);
        current.set(null, -1);
        Host.shown(main).getView().findViewById(R.id.home_banner).performClick();
        assertTrue(Host.shown(main) instanceof HomeFragment);
        Set<String> actions = new HashSet<String>();
        for (int i = 0; i < banners.size(); i++) {
            HomeFragment home = (HomeFragment) Host.shown(main);
            // Setting the index to i - 1 makes showNextBanner show banner i, so the loop taps each
            // banner once.
            current.set(null, i - 1);
            home.showNextBanner();
            home.getView().findViewById(R.id.home_banner).performClick();
            Fragment shown = Host.shown(main);
            Intent intent = Host.nextStartedActivity();
            // Each tap is sorted by its outcome: a pushed product or search page, a view intent, a
            // mail intent, or, with none of these, a tab switch. The screen is put back each time.
            if (shown instanceof PDPFragment || shown instanceof SearchFragment) {
                actions.add(shown.getClass().getSimpleName() + " " + shown.getArguments().get(shown instanceof PDPFragment ? "grpId" : "query"));
                main.onBackPressed();
            } else if (intent != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
                actions.add("view " + intent.getDataString());
            } else if (intent != null) {
                actions.add(intent.getAction() + " " + intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + " " + intent.getStringExtra(Intent.EXTRA_SUBJECT));
            } else {
                actions.add("tab " + main.getCurrentTab());
                main.showHomeTab(null);
            }
        }
        // A set, so banner order does not matter, but five distinct entries mean no two banners
        // may share an action.
        Set<String> expected = new HashSet<String>();
        expected.add("PDPFragment 3000000001");
        expected.add("SearchFragment cream");
        expected.add("view http://127.0.0.1/clients/brand/privacy_usa.html");
        expected.add(Intent.ACTION_SEND + " offers@brand.example Offers");
        expected.add("tab Lists");
        assertEquals(expected, actions);
    }

    @Test
    public void browseExpandsCategoriesShowsTheirBannerAndOpensALeafsResults() throws Exception {
        // Tab index 1 is browse; its tree starts with three top rows.
        BrowseFragment browse = (BrowseFragment) Host.showTab(main, 1);
        ListView tree = browse.getView().findViewById(R.id.nav_tree);
        assertEquals(3, tree.getAdapter().getCount());

        // Tapping the first category opens its two children, making five rows.
        Host.clickRow(tree, 0);
        assertEquals(5, tree.getAdapter().getCount());
        // The banner tap opens a product page; after Back, the rebuilt browse screen still shows
        // the opened category.
        browse.getView().findViewById(R.id.browse_banner).performClick();
        assertEquals(3000000001L, Host.shown(main).getArguments().getLong("grpId"));
        main.onBackPressed();
        browse = (BrowseFragment) Host.shown(main);
        tree = browse.getView().findViewById(R.id.nav_tree);
        assertEquals(5, tree.getAdapter().getCount());

        // A second tap on the open category closes it again.
        Host.clickRow(tree, 0);
        assertEquals(3, tree.getAdapter().getCount());

        // Opening the category and then its second row brings Lipstick in at row 2, a leaf whose
        // tap shows search results.
        Host.clickRow(tree, 0);
        Host.clickRow(tree, 1);
        assertEquals("Lipstick", ((TextView) tree.getAdapter().getView(2, null, tree).findViewById(R.id.nav_menu_row_text)).getText());
        Host.clickRow(tree, 2);

        SearchFragment results = (SearchFragment) Host.shown(main);
        // The title joins the path with fullwidth greater-than signs, and the metrics string
        // carries the path form-encoded, with spaces as + and slashes as %2F.
        assertEquals("Makeup \uff1e Lips \uff1e Lipstick", text(results, R.id.search_title_text));
        assertTrue(Host.lastMetrics(main).endsWith("&type=browse&browsePath=Makeup+%2F+Lips+%2F+Lipstick"));
        assertEquals(1, results.getListAdapter().getCount());
    }

    @Test
    public void theBrowseBannerTapWaitsForItsBannersAndAMatchingOne() throws Exception {
        BrowseFragment browse = (BrowseFragment) Host.showTab(main, 1);
        View banner = browse.getView().findViewById(R.id.browse_banner);
        // An empty list and then no list at all are cached. Neither tap may leave browse, and with
        // no list the cache is filled again by the time Host.idle returns.
        Cache.permaPut("browse banners", new ArrayList<Banner>());
        browse.checkCache();
        banner.performClick();
        Cache.permaPut("browse banners", null);
        browse.checkCache();
        banner.performClick();
        assertTrue(Host.shown(main) instanceof BrowseFragment);
        Host.idle();
        assertNotNull(Cache.get("browse banners"));
    }

    @Test
    public void repliesKeepPricesToTheCentAndPassOverWhatIsMissing() throws Exception {
        // Prices arrive in cents or as decimal strings. The sale price "4.35" becomes 435, the
        // lowest of 1999 and 1499 is 1499, and the piid with no price is passed over.
        SearchResult search = new SearchResult(new SearchRequest());
        search.dataReceived(("[{\"products\":[{\"grpid\":1,\"pis\":[{\"piid\":11},{\"piid\":12,\"price\":1999},"
                + "{\"piid\":13,\"price\":1499}],\"supplemental_data\":{\"RegularPrice\":\"19.99\",\"SalePrice\":\"4.35\"}},"
                + "{\"grpid\":2,\"pis\":[{\"piid\":21,\"price\":500}]}]}]").getBytes());
        search.dataEnds();
        ProductRecord priced = search.getProduct_recs().get(1L);
        assertEquals(435L, (long) priced.getSalePrice());
        assertEquals(1499L, priced.getLowestPrice());
        assertTrue(priced.haveLocalProducts());
        // The second group sends no supplemental data, so it has no sale price string.
        assertNull(search.getProduct_recs().get(2L).getSalePriceString());

        ProductResult product = new ProductResult(new ProductRequest());
        // A review count that is not a number must not stop the reply from completing.
        product.dataReceived("[{\"grpid\":1,\"supplemental_data\":{\"customerReviewCount\":\"many\"}}]".getBytes());
        product.dataEnds();
        assertTrue(product.complete);
    }

    @Test
    public void theSearchFieldHidesForNonLatinTiers() throws Exception {
        // With the Japanese locale, the browse search field is hidden.
        EsteeLauderApplication.getInstance().setLocale("ja", "Japanese");
        BrowseFragment browse = (BrowseFragment) Host.showTab(main, 1);
        assertFalse(shows(browse, R.id.nav_search_field));
    }

    /**
     * Types the query into the browse search field and fires the keyboard's search action on it;
     * the shadow is told the field has focus, as a real tap would give.
     */
    private Fragment search(String query) throws InterruptedException {
        BrowseFragment browse = (BrowseFragment) Host.showTab(main, 1);
        TextView field = browse.getView().findViewById(R.id.nav_search_field);
        field.setText(query);
        field.requestFocus();
        shadowOf(main).setCurrentFocus(field);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return Host.shown(main);
    }

    @Test
    public void aSearchListsItsResultsAndARowOpensItsProduct() throws Exception {
        SearchFragment results = (SearchFragment) search("cream");

        assertEquals("2 results for cream", text(results, R.id.search_title_text));
        ListView rows = results.getListView();
        // Rows are built straight from the adapter, so their text is checked without scrolling the
        // list.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Pure Color Lipstick", ((TextView) row.findViewById(R.id.search_row_name_text)).getText().toString());
        assertEquals("3 colors", ((TextView) row.findViewById(R.id.search_row_colors_text)).getText().toString());
        assertEquals("http://127.0.0.1/mp/imcache/lipstick.png", ((SearchResultItem) rows.getAdapter().getItem(0)).getImageUrl());
        assertTrue(Host.lastMetrics(main).contains("&type=search"));

        Host.clickRow(rows, 1);
        assertEquals(3000000003L, Host.shown(main).getArguments().getLong("grpId"));
    }

    @Test
    public void aSearchWithOneResultOpensItsProductAndOneWithNoneSaysNotFound() throws Exception {
        // A single match skips the list and opens its product page at once; Back then returns to
        // browse, not to a results page.
        assertEquals(3000000001L, search("lipstick").getArguments().getLong("grpId"));
        main.onBackPressed();
        assertTrue(Host.shown(main) instanceof BrowseFragment);

        SearchFragment none = (SearchFragment) search("nothing");
        // With no match, the results screen stays and its empty text says nothing was found.
        assertEquals(main.getString(R.string.el_results_not_found), Host.emptyText(none));
    }

    @Test
    public void aOneCharacterSearchShowsTheAlert() throws Exception {
        // A one-character query is refused: browse stays shown and an alert asks for more.
        assertTrue(search("x") instanceof BrowseFragment);
        assertEquals(main.getString(R.string.search_enter_more_chars), Host.alertMessage());
    }

    @Test
    public void theProductPageShowsTheProductAndItsChoices() throws Exception {
        // Choosing a secondary language makes the page show the product's name in that language as
        // well.
        EsteeLauderApplication.getInstance().setSecondaryLanguage("ESP");
        Host.showTab(main, 1);
        Fragment pdp = open(new PDPFragment(), "grpId", 3000000001L);

        assertEquals("Pure Color Lipstick", text(pdp, R.id.pdp_name_text));
        assertEquals("Creamy matte", text(pdp, R.id.pdp_subheading_text));
        assertEquals("Mate cremoso", text(pdp, R.id.pdp_secondary_name_text));
        // This product has no flags; the mascara opened below is the one whose flags show.
        assertFalse(shows(pdp, R.id.pdp_flags));
        assertEquals(2, ((ViewPager) pdp.getView().findViewById(R.id.pdp_images_pager)).getAdapter().getCount());
        assertTrue(shows(pdp, R.id.pdp_images_page_indicator));
        assertEquals(4.5f, ((RatingBar) pdp.getView().findViewById(R.id.pdp_reviews_rating)).getRating(), 0.01);
        assertEquals(3, ((Spinner) pdp.getView().findViewById(R.id.pdp_color_spinner)).getAdapter().getCount());
        assertTrue(text(pdp, R.id.pdp_description_text).contains("A rich lipstick in three shades."));
        ExpandableTextView description = pdp.getView().findViewById(R.id.pdp_description_text);
        // A very large limit and then a small one are tried; after the tap, the text must carry no
        // ellipsis.
        description.collapseIfCollapsable(100000);
        description.collapseIfCollapsable(4);
        description.performClick();
        assertNull(description.getEllipsize());
        LinearLayout related = pdp.getView().findViewById(R.id.pdp_related);
        assertEquals(1, related.getChildCount());

        // The single related product is the mascara, group 3000000002, whose misc and
        // select-markets flags show.
        related.getChildAt(0).performClick();
        assertEquals(3000000002L, Host.shown(main).getArguments().getLong("grpId"));
        Fragment mascara = Host.shown(main);
        assertTrue(shows(mascara, R.id.pdp_flags_misc));
        assertTrue(shows(mascara, R.id.pdp_flags_select_markets));
    }

    @Test
    public void sizesComeInNaturalOrderWithTheirTypesAndEachShowsItsOwnRelatedProducts() throws Exception {
        Fragment pdp = open(new PDPFragment(), "grpId", 3000000003L);

        Spinner sizes = pdp.getView().findViewById(R.id.pdp_size_spinner);
        // Sizes come in natural order; a plain string sort would give "100 ml", "15 ml", "50 ml",
        // since '0' sorts before '5'.
        assertEquals("15 ml", sizes.getAdapter().getItem(0));
        assertEquals("50 ml", sizes.getAdapter().getItem(1));
        assertEquals("100 ml", sizes.getAdapter().getItem(2));
        // The type spinner follows the chosen size, and Host.idle lets that change land before the
        // spinner is read.
        sizes.setSelection(1);
        Host.idle();
        Spinner types = pdp.getView().findViewById(R.id.pdp_type_spinner);
        assertEquals(2, types.getAdapter().getCount());

        // Going back to the first size brings its own related products, the first of which is
        // group 3000000002.
        sizes.setSelection(0);
        Host.idle();
        ((LinearLayout) pdp.getView().findViewById(R.id.pdp_related)).getChildAt(0).performClick();
        assertEquals(3000000002L, Host.shown(main).getArguments().getLong("grpId"));
    }

    @Test
    public void theProductIsSharedByTextAndByEmailAndItsReviewsAndLargeImageOpen() throws Exception {
        Fragment pdp = open(new PDPFragment(), "grpId", 3000000001L);

        // The share button asks for text or e-mail. The positive answer starts an sms: intent with
        // the name in its body, and the negative starts a SENDTO mail whose subject is a fixed
        // prefix plus the name.
        pdp.getView().findViewById(R.id.pdp_toolbar_share_button).performClick();
        Host.answer(DialogInterface.BUTTON_POSITIVE);
        Intent text = Host.nextStartedActivity();
        assertEquals("sms:", text.getDataString());
        assertTrue(text.getStringExtra("sms_body").contains("Pure Color Lipstick"));

        pdp.getView().findViewById(R.id.pdp_toolbar_share_button).performClick();
        Host.answer(DialogInterface.BUTTON_NEGATIVE);
        Intent email = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("Beauty Catalogue Pure Color Lipstick", email.getStringExtra(Intent.EXTRA_SUBJECT));

        ((ViewPager) pdp.getView().findViewById(R.id.pdp_images_pager)).getChildAt(0).performClick();
        // Tapping the first pager image opens the large image as HTML in the web screen.
        WebView image = ((WebViewFragment) Host.shown(main)).getWebView();
        assertTrue(shadowOf(image).getLastLoadDataWithBaseURL().data.contains("shade_red.png"));
        main.onBackPressed();
        pdp = Host.shown(main);

        // The review count opens the reviews page in the web screen, with its URL built from
        // values of the product and the language.
        pdp.getView().findViewById(R.id.pdp_reviews_count).performClick();
        WebViewFragment reviews = (WebViewFragment) Host.shown(main);
        assertEquals("http://127.0.0.1/iphone/?p=reviews&rid=2000&sku=1001&lang=en",
                shadowOf(reviews.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void webPagesOpenInTheWebScreenWithMailAndDialLinksAndStepBack() throws Exception {
        main.showPrivacyPolicy();
        WebViewFragment page = (WebViewFragment) Host.shown(main);
        WebView web = page.getWebView();
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1/clients/brand/privacy_usa.html", shadow.getLastLoadedUrl());

        // The page's WebViewClient turns a mailto link into a mail intent with the address as its
        // recipient, and a tel link into a dial intent.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "mailto:privacy@brand.example?subject=Privacy");
        Intent email = Host.nextStartedActivity();
        assertEquals("privacy@brand.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:+18005550100");
        assertEquals(Intent.ACTION_DIAL, Host.nextStartedActivity().getAction());

        // With web history, Back steps back in the page once and keeps the web screen; without it,
        // Back leaves to home.
        shadow.setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(Host.shown(main) instanceof WebViewFragment);
        shadow.setCanGoBack(false);
        main.onBackPressed();
        assertTrue(Host.shown(main) instanceof HomeFragment);
    }
}
