/*
 * Describes one node of a browse tree received as JSON: a title, a query, a banner position and a
 * list of child nodes. Field indexes come from a static counter, and KEYS and VAR_TYPES line up
 * with them by position. create_subpacket returns a new Branch for the branches field, so each
 * element of that list is itself a Branch and the tree can nest. The getters read the shared
 * values array and return null for absent fields.
 */
package com.welsavel.browse;

import com.welsavel.core.comm.messages.json.JsonPacket;

import java.util.Vector;

public class Branch extends JsonPacket {

	/**
	 * Counter used only during static initialisation; it numbers the fields 0 to 3 and leaves
	 * NUM_FIELDS at 4.
	 */
	private static int i = 0;

	private static final int FIELD_TITLE      = i++;
	private static final int FIELD_QUERY      = i++;
	private static final int FIELD_BANNER_POSITION      = i++;
	private static final int FIELD_BRANCHES	  = i++;
	private static final int NUM_FIELDS		  = i;

	/**
	 * Entries match the field indexes by position, so reordering one array without the other
	 * mislabels fields.
	 */
	private static final int[] VAR_TYPES = { STRING, STRING, STRING, JSON_SUBPACKETS };
	private static final String[] KEYS = { "title", "query", "banner_position", "branches" };

	public Branch() {
		super(KEYS, VAR_TYPES, new Object[NUM_FIELDS]);
	}

	/**
	 * category is not stored; only name becomes the title.
	 */
	public Branch(String name, String category) {
		super(KEYS, VAR_TYPES, new Object[NUM_FIELDS]);

		values[FIELD_TITLE] = name;
	}

	public Object create_subpacket(int field) {
		// elements of the branches vector are themselves branches
		if (field == FIELD_BRANCHES) return new Branch();
		else return null;
	}

	public String getQuery() {
		return (values[FIELD_QUERY] != null) ? (String) values[FIELD_QUERY] : null;
	}
	
	public String getBannerPosition() {
		return (values[FIELD_BANNER_POSITION] != null) ? (String) values[FIELD_BANNER_POSITION] : null;
	}
	
	public String getTitle() {
		return (values[FIELD_TITLE] != null) ? (String) values[FIELD_TITLE] : null;
	}

	public void setTitle(String title) {
		values[FIELD_TITLE] = title;		
	}

	/**
	 * Returns the title, since there is no separate category field.
	 */
	public String getCategory() {
		return (values[FIELD_TITLE] != null) ? (String) values[FIELD_TITLE] : null;
	}

	
	/**
	 * Copies the branches Vector into an array: null when the field is absent, and an empty array
	 * when the vector is empty.
	 */
	public Branch[] getBranches() {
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
	 * Finds the first direct child whose title equals title and returns that child's own children.
	 * Returns null for a null or empty title, no branches, no match, or a match with no children;
	 * only one level is searched.
	 */
	public Branch[] getBranchesByTitle(String title){
		Branch[] results = null;
		if(title!=null && title.length()>0) {
			Vector<?> v = (Vector<?>) values[FIELD_BRANCHES];
			if (v != null) {
				Branch matchingChild = null;
				for (int i = 0; i < v.size(); i++) {
					Branch currentBranch = (Branch) v.elementAt(i);
					if(currentBranch.getTitle().equals(title)) {
						matchingChild = currentBranch;
						break;
					}
				}
				if(matchingChild!= null) {
					Branch[] matchingBranches = matchingChild.getBranches();
					if(matchingBranches!=null && matchingBranches.length>0) {
						results = matchingBranches;
					}
				}
			}
		}
		return results;
	}
}
