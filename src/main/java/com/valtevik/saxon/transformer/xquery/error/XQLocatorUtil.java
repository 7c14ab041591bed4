package com.valtevik.saxon.transformer.xquery.error;

import java.util.StringTokenizer;

import javax.xml.transform.SourceLocator;
import javax.xml.transform.TransformerException;

import net.sf.saxon.s9api.Location;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ValidationException;

import ro.sync.basic.util.NumberParserUtil;

/**
 * Util to correct the location of exceptions according to the Saxon API
 * 
 */
public final class XQLocatorUtil {

	/**
	 * Single hidden constructor.
	 */
	private XQLocatorUtil(){
		throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
	}
	
	/**
	 * Creates a new exception correcting an old one with the correct location
	 * reported by Saxon.
	 * 
	 * @param e   The exception to correct.
	 * @param systemID The system ID.
	 * 
	 * @return  The corrected exception.
	 */
	public static TransformerException correctLocation(
		TransformerException e, String systemID){
		
		String msg = e.getMessage();
		String sysID = null;
		int line = -1;
		int column = 0;
		
		SourceLocator eLocator = e.getLocator();
		if(eLocator != null){
			sysID = eLocator.getSystemId();
			line = eLocator.getLineNumber();
			column = eLocator.getColumnNumber();
		} else {
	        // Without a locator, the line is read from the message text. For "... on line 12
	        // column 5" the tokens after the match are "on", "line", "12", so line becomes 12. A
	        // token such as "12," fails to parse and leaves line at -1.
	        int pos = msg.indexOf(" on line ");
	        if (pos != -1) {
	            StringTokenizer tok = new StringTokenizer(msg.substring(pos));
	            if (tok.hasMoreTokens()) {
	                tok.nextToken();
	                tok.nextToken();

	                String lstr = tok.nextToken();
	                try {
	                	line =  NumberParserUtil.parseInt(lstr);
	                } catch (ro.sync.basic.util.NumberFormatException nfe) {
	                	//== Ignore 
	                }
	            }
	        }
		}
		
		// Used both when there is no locator and when the locator has no system ID.
		if(sysID == null){
			sysID = systemID;
		}
		
		Location locator = new XQLocation(sysID, line, column);
		TransformerException result = null;
		// ValidationException is a subclass of XPathException, so it must be tested first to keep
		// its type and error code.
		if (e instanceof ValidationException) {
		    result = new ValidationException(msg, locator);
		    ((XPathException)result).setErrorCodeQName(((ValidationException)e).getErrorCodeQName());
		} else if(e instanceof XPathException){
		    result = new XPathException(msg, null, locator);
		    ((XPathException)result).setErrorCodeQName(((XPathException)e).getErrorCodeQName());
		} else {
		    result = new TransformerException(msg, locator);
		}
		
		// Only the original is flagged as reported. The returned exception is new and carries the
		// corrected location.
		if (e instanceof XPathException) {
			((XPathException)e).setHasBeenReported(true);
		}
		
		return result;
	}
}
