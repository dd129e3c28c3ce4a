/*
 * Holds the reply to a BrowseRequest and turns its branch tree into cached Category trees. Each
 * top-level branch is treated as a language. process walks each language four levels deep, creates
 * a Category per branch, and stores the language's root Category under "browseCategories " plus
 * the language title, the key that BrowseFragment and CategoryTreeViewList read. Info packets and
 * the request payload go to the wrapped request.
 */
package com.welsavel.browse;

import com.welsavel.core.comm.messages.json.JsonInfoPacket;
import com.welsavel.core.comm.messages.json.JsonResult;
import com.welsavel.core.utils.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BrowseResult extends JsonResult
{
	public static final String HOME_BRANCH = "home";
	public static final String BROWSE_BRANCH = "browse";
	public static final String SHOP_BRANCH = "app";

	private static int i = 0;
	private static final int FIELD_TITLE      = i++;
	private static final int FIELD_QUERY      = i++;
	private static final int FIELD_IMAGE      = i++;
	private static final int FIELD_BRANCHES	  = i++;
	private static final int NUM_FIELDS		  = i;

	private static final int[] VAR_TYPES = { STRING, STRING, STRING, JSON_SUBPACKETS };
	private static final String[] KEYS = { "title", "query", "image", "branches" };

	/**
	 * Request this result answers; it supplies the payload and receives the info packets.
	 */
	private BrowseRequest _req;

	public BrowseResult(BrowseRequest request)
	{
		super(KEYS, VAR_TYPES, new Object[NUM_FIELDS],"");
		_req = request;
		addInfoPacket = _req.addInfoPacket;
	}

	public void addInfoPacket(JsonInfoPacket infoPacket)
	{
		_req.setRequestInfoPacket(infoPacket);
	}

	public byte[] getRequestPayload()
	{
		return _req.pack();
	}
	
	public Object create_subpacket(int field) {
		// elements of the branches vector are branches
		if (field == FIELD_BRANCHES) return new Branch();
		else return null;
	}

	public String getTitle() {
		return (values[FIELD_TITLE] != null) ? (String) values[FIELD_TITLE] : null;
	}

	public String getQuery() {
		return (values[FIELD_QUERY] != null) ? (String) values[FIELD_QUERY] : null;
	}

	public String getImageMD5() {
		return (values[FIELD_IMAGE] != null) ? (String) values[FIELD_IMAGE] : null;
	}

	/**
	 * Copies the branches Vector in the same way as Branch.getBranches: null when the field is
	 * absent.
	 */
	public Branch[] getAllBranches() {
		Vector<?> v = (Vector<?>) values[FIELD_BRANCHES];
		Branch[] branches;
		if (v == null) branches = null;
		else {
			branches = new Branch[v.size()];
			for (int i = 0; i < branches.length; i++)
				branches[i] = (Branch) v.elementAt(i);
		}

		return branches;
	}

    /**
     * Requires the top-level list and each language's children to be present, since those loops
     * have no null check; deeper levels may be null. Branches nested below the sub-sub-sub level
     * are not converted.
     */
    public void process() {
    	Branch[] branches = getAllBranches();

    	// for each language
    	for (Branch langBranch : branches) {
    		List<Category> categories = new ArrayList<Category>();

    		// for each category
    		for (Branch branch : langBranch.getBranches()) {
    			List<Category> subcats = new ArrayList<Category>();

    			if (branch.getBranches() != null) {
    				// for each sub-category (1st level)
    				for (Branch subbranch : branch.getBranches()) {
    					List<Category> subsubcats = new ArrayList<Category>();

    					if (subbranch.getBranches() != null) {
    						// for each sub-sub-category (2nd level)
    						for (Branch subsubbranch : subbranch.getBranches()) {
    							List<Category> subsubsubcats = new ArrayList<Category>();

    							if (subsubbranch.getBranches() != null) {
    								// for each sub-sub-sub-category (3rd level)
    								for (Branch subsubsubbranch : subsubbranch.getBranches()) {
    									// Leaves use the two-argument constructor, so they have no
    									// children list and an empty banner position.
    									subsubsubcats.add(new Category(subsubsubbranch.getTitle(), subsubsubbranch.getQuery()));
    								}
    							}

    							subsubcats.add(new Category(subsubbranch.getTitle(), subsubbranch.getQuery(), subsubsubcats));
    						}
    					}

    					subcats.add(new Category(subbranch.getTitle(), subbranch.getQuery(), subsubcats));
    				}
    			}

    			// Only this first level passes on the banner position, which the adapter uses when
    			// a top-level category expands.
    			categories.add(new Category(branch.getTitle(), branch.getQuery(), subcats, branch.getBannerPosition()));
        	}

    		// For example, a language branch titled "en" is stored under "browseCategories en". A
    		// later language with the same title replaces the earlier entry.
    		Cache.permaPut("browseCategories " + langBranch.getTitle(), new Category(langBranch.getTitle(), langBranch.getQuery(), categories));
    	}
    }
}
