/*
 * Holds one search query as a match type and its terms: Any and All split the string on single
 * spaces, Exact keeps it whole as one term. description renders it as the terms joined by | or &,
 * or the exact string; isEqual and compare relate two queries by type, then term count, then the
 * terms.
 */
package pelsaTra.vReader_7.zalnorix.vReader;

import java.util.Vector;

public class SearchTerm {

	public enum SearchType {
		SearchTypeAny, SearchTypeAll, SearchTypeExact
	}

	SearchType searchType;
	String searchString;
	public Vector<String> terms = new Vector<String>();

	public SearchTerm(SearchType st, String ss) {
		this.searchType = st;
		this.searchString = ss;
		if (st != SearchType.SearchTypeExact) {
			// Splitting on one space keeps inner empty terms: "a  b" gives a, "", b.
			String[] termsString = ss.split(" ");
			for (String s : termsString)
				terms.add(s);
		} else {
			terms.add(ss);
		}
	}

	public String description() {
		String result = null;
		switch (searchType) {
		case SearchTypeAny:
			result = componentsJoinedByString("|");
			break;
		case SearchTypeAll:
			result = componentsJoinedByString("&");
			break;
		case SearchTypeExact:
			result = terms.get(0);
			break;
		}
		return result;
	}

	public String componentsJoinedByString(String element) {
		String resault = "";
		for (String term : terms) {
			resault += term + element;
		}
		// Cuts one character, the trailing separator: terms a and b with "|" build "a|b|" and
		// return "a|b".
		return resault.substring(0, resault.length() - 1);
	}

	public boolean isEqual(SearchTerm other) {
		return other.searchType == searchType && other.terms.equals(terms);
	}

	/**
	 * Returns 1 when this query has the lower type ordinal (Any, then All, then Exact) or fewer
	 * terms, -1 for the reverse, else the first differing String.compareTo result, or 0.
	 */
	Integer compare(SearchTerm rhs) {
		Integer integer = 0;
		if (searchType.ordinal() < rhs.searchType.ordinal()) {
			integer = 1;
		} else if (searchType.ordinal() > rhs.searchType.ordinal()) {
			integer = -1;
		} else if (terms.size() < rhs.terms.size()) {
			integer = 1;
		} else if (terms.size() > rhs.terms.size()) {
			integer = -1;
		} else {
			for (int i = 0; i < terms.size(); ++i) {
				String ta = terms.get(i);
				String tb = rhs.terms.get(i);
				int result = ta.compareTo(tb);
				if (result != 0)
					return result;
			}
		}
		return integer;
	}
}
