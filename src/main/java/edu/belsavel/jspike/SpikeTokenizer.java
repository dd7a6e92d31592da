package edu.belsavel.jspike;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class takes a line of text in which Lisp lists will be transmitted,
 * and tokenizes them carefully so it is easier to consume the data with
 * additional java.util.StringTokenizer calls.
 */
class SpikeTokenizer 
{
    Object[] tokens = null;
    int numTokens = -1;
    int currentToken = -1;

    /**
     * Whitespace tokens are joined back, single-spaced, from a token with "(" to the next with
     * ")". For example, "97.223 (1 2) 3" gives "97.223", "(1 2)", "3". Nesting isn't tracked: the
     * first ")" closes the group.
     */
    public SpikeTokenizer(String inString)
	{
		StringTokenizer st = new StringTokenizer(inString);
		Vector<String> collection = new Vector<String>();
		boolean parentheses = false;
		String piecemeal = null;

		while(st.hasMoreTokens()) 
		{
			String token = st.nextToken();
			
			if((token.indexOf("(") > -1)&&(token.indexOf(")") < 0)) 
			{
				parentheses = true;
				piecemeal = catStrings(piecemeal, token);
			} else
			if(token.indexOf(")") > -1) 
			{
				piecemeal = catStrings(piecemeal, token);
				// The token after ")" is taken at once. If it opens another group it joins the
				// same token, so "(a) (b)" stays one token.
				if(st.hasMoreTokens()) 
				{
					token = st.nextToken();
					if(token.indexOf("(") > -1) 
					{
						piecemeal = catStrings(piecemeal, token);
						// A group closed in the same token, such as "(3)", ends here.
						if(token.indexOf(")") > -1)
						{
							parentheses = false;
							collection.addElement(piecemeal);
							piecemeal = null;
						}
					} else {	
						parentheses = false;
						collection.addElement(piecemeal);
						piecemeal = null;
						collection.addElement(token);
					}
				}
			} else 
			if (parentheses == true) 
			{
				piecemeal = catStrings(piecemeal, token);
			} else {
				if( piecemeal != null ) 
				{
				   piecemeal = piecemeal + " " + token;
				} else {
				   piecemeal = token;
				}
				collection.addElement(piecemeal);
				piecemeal = null;
			}
		}
		
		// A group left open, or one ending the line, is still added.
		if(piecemeal != null)
		{
	        collection.addElement(piecemeal);
		}
		
		tokens = collection.toArray();
		numTokens = collection.size();
    }

    /**
     * This method checks a string before concatenating a token, which is
     * important for maintaining the parentheses set of characters.
     * 
     * @return A string
     */
    private String catStrings(String begin, String catenation) 
    {
		if(begin == null) 
		{
	        return(catenation);
		} else {
	        return(begin + " " + catenation);
		}
    }
    
    /**
     * Total tokens, not those remaining, unlike java.util.StringTokenizer.
     */
    public int countTokens() 
    {
		return(numTokens);
    }

    public boolean hasMoreTokens() 
    {
		return((currentToken + 1 < numTokens));
    }

    public String nextToken() 
    {
		// Returns null when exhausted instead of throwing.
		if(hasMoreTokens()) 
		{
	        return((String)tokens[++currentToken]);
		} else {
	        return(null);
		}
	}

    public String toString() 
    {
        String result = null;
        String collatedString;
		int i;

		// Joins tokens with "|", e.g. "97.223|(1 2)|3", and returns null when there are none.
		for(i=0;i<tokens.length;i++) 
		{
	        collatedString = (result == null) ? "" : result + "|";
	        result =  collatedString+(String)tokens[i];
		}
	
		return(result);
    }

}
