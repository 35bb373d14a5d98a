/*
 * Splits a search phrase into terms according to its mode and renders it as a query string, joined
 * with "|" for any-word searches or "&" for all-word searches. Terms are ordered by mode, then by
 * term count, then by text.
 */
package pelsaTra.vReader;

import java.util.Vector;

public class SearchTerm {

	public enum SearchType {
		SearchTypeAny,
		SearchTypeAll,
		SearchTypeExact
	};
	
	SearchType searchType;
	String searchString;
	public Vector<String> terms;
	
	public SearchTerm(SearchType type, String aString)
	{
		terms = new Vector<String>();
		searchType = type;
		searchString = aString;
		if (type!=SearchType.SearchTypeExact)
		{
			// Splitting on each single space means two adjacent spaces produce an empty term;
			// exact searches keep the whole phrase as one term.
			String[] words = searchString.split(" "); 
			for (String word : words) 
				terms.add(word); 
		}
		else
			terms.add(searchString);	
	}
	
	public String description() 
	{
		String aString = null;
		switch (searchType) 
		{
			case SearchTypeAny:
				aString = componentsJoinedByString("|");
				break;
			case SearchTypeAll:
				aString = componentsJoinedByString("&");
				break;
			case SearchTypeExact:
				aString = terms.get(0);
				break;
		}
		return aString;
	}

	public String componentsJoinedByString(String element)
	{
		String resault = "";
		for (String component : terms) 
			resault += component+element;
		
		//removing last character... (element)
		resault = resault.substring(0,resault.length()-1);
		
		return resault;
	}

	public boolean isEqual(SearchTerm other) 
	{
	
		// searchString is ignored here; only the mode and the element-by-element term list are
		// compared.
		return ((other.searchType == searchType) &&
		(other.terms.equals(terms)));
	}

	/**
	 * Returns 1 when this sorts after rhs. A lower mode ordinal gives 1 (Any against Exact gives
	 * 1), then fewer terms gives 1, then the first differing term decides by String.compareTo.
	 */
	Integer compare( SearchTerm rhs ) 
	{
		Integer result;
		if (searchType.ordinal() < rhs.searchType.ordinal())
			result = 1;
		else if (searchType.ordinal() > rhs.searchType.ordinal())
			result = -1;
		else // same search type
		{
			if (terms.size()<rhs.terms.size())
				result = 1;
			else if (terms.size()>rhs.terms.size())
				result = -1;
			else
			{
				result = 0;
				for (int i=0; i<terms.size(); i++)
				{
					String ta = terms.get(i);
					String tb = rhs.terms.get(i);
					result = ta.compareTo(tb);
					if (result != 0)
						break;
				}
			}
		}
		return result;
	}
}
