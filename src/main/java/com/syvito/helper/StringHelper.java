/*
 * Static string utilities for null-tolerant checks and comparison, padding and stripping, joining,
 * word-boundary truncation, placeholder substitution, accessor names, HTML and URL escaping, email
 * validation, stream reading and MD5 hashing. Many methods first pass their input through the
 * String overload of unnulled, so null behaves like the empty string and a value comes back
 * instead of an exception. Others, such as unquoteURL, join and MD5, use their arguments directly.
 * The only state is the constant email pattern, so calls are independent and may come in any
 * order.
 */
package com.syvito.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.BreakIterator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class StringHelper {

    private static final String EMAIL_PATTERN = 
            "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-+]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		
	public static boolean isEmpty(String _value)
	{
		return (_value == null || _value.length() == 0);
	}

	public static boolean isNotEmpty(String _value)
	{
		return (!StringHelper.isEmpty(_value));
	}
	
	public static String nulled(String _value)
	{
		return (isEmpty(_value) ? null : _value);
	}

	/**
	 * Returns the first argument that is neither null nor empty, or "" if there is none, so
	 * unnulled(null, "", "x") gives "x"; a call with a single String argument also resolves to
	 * this overload.
	 */
	public static String unnulled(String... params)
	{
		String ret = null;
		
		for(String p : params)
		{
			if(p != null && !"".equals(p))
			{
				ret = p;
				break;
			}
		}
		
		if(ret == null)
			ret = "";
		
		return(ret);
	}

	// More flexible unnulled()
	// Will return the first non-null, non-empty string form of the supplied object-parameters
	public static String unnulled(Object... params)
	{
		for(Object p : params)
		{
			if(p == null)
				continue;
			
			// Non-String values are judged by their toString form, so an object whose string form
			// is empty is skipped like null.
			String s = p.toString();
			if(s.length() != 0)
				return s;
		}
		return "";
	}
	
	public static boolean isSame(String _v1, String _v2)
	{
		// Null and "" compare as equal here, because both become "" before the comparison.
		return(unnulled(_v1).compareTo(unnulled(_v2)) == 0);
	}
    public static int compareTo(String _v1, String _v2)
    {
        return(unnulled(_v1).compareTo(unnulled(_v2)));
    }   
    public static int compareToIgnoreCase(String _v1, String _v2)
    {
        // Both sides are lowercased with the default locale before comparing, so "Abc" and "aBC"
        // give 0.
        return(unnulled(_v1).toLowerCase().compareTo(unnulled(_v2).toLowerCase()));
    } 

	public static boolean startsWith(String _v1, String _v2)
	{
		return(unnulled(_v1).startsWith(unnulled(_v2)));
	}
	
	public static boolean endsWith(String _v1, String _v2)
	{
		return(unnulled(_v1).endsWith(unnulled(_v2)));
	}	

    public static String truncateAtWord(String text, int length)
    {
        return(truncateAtWord(text, length, "\u2026"));
    }
    
    public static String strip(String _value)
    {
        // Removes leading and trailing whitespace with two regex passes; null gives "".
        return(unnulled(_value).replaceAll("^\\s*", "").replaceAll("\\s*$", ""));
    }
    
    public static String truncateAtWord(String text, int length, String elipsis)
    {
        String ret = unnulled(text);
        if(ret.length() > length)
        {
            elipsis = unnulled(elipsis);
            
            // We have to truncate the string.
            BreakIterator boundary = BreakIterator.getWordInstance();
            boundary.setText(ret);
            // Cuts at the last word boundary before length minus the ellipsis length, so the
            // result, ellipsis included, fits in length chars; "hello wonderful world" with length
            // 12 and "..." gives boundary 6 and so "hello ...".
            int pos = boundary.preceding(length - elipsis.length());
            ret = ret.substring(0, pos) + elipsis;
        }
        
        return(ret);
    }
	
	public static String join(String[] _elements, String _delimiter)
	{
		// Null and empty elements are skipped, and the delimiter goes only between kept ones, so
		// {"a", "", "b"} with "," gives "a,b".
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<_elements.length; i++)
		{
			if(StringHelper.isNotEmpty(_elements[i]))
			{
				if (sb.length() > 0)
					sb.append(_delimiter);
				sb.append(_elements[i]);
			}
		}
		return sb.toString();
	}
	public static String join(List<String> _elements, String _delimiter)
	{
		StringBuffer sb = new StringBuffer();
		for(Iterator<String> i = _elements.iterator(); i.hasNext();)
		{
			String item = i.next();
			
			if(StringHelper.isNotEmpty(item))
			{
				if (sb.length() > 0)
					sb.append(_delimiter);
				sb.append(item);
			}
		}
		return sb.toString();
	}
    
	public static String lpad(String _v1, String _toAdd, int _width)
	{
	    String ret = unnulled(_v1);
	    // The whole of _toAdd is prepended on each pass, so a multi-character pad can overshoot:
	    // lpad("7", "ab", 4) gives "abab7".
	    while(ret.length() < _width)
	    {
	        ret = _toAdd + ret;
	    }
	    
	    return(ret);
	}

	public static String lstrip(String _v1, String _stripOnes)
	{
		String ret = unnulled(_v1);
		
		// Drops leading characters that appear anywhere in _stripOnes and stops at the first one
		// that does not, so lstrip("00120", "0") gives "120".
		while (ret.length() > 0) 
		{
			String first = ret.substring(0, 1);
			if(_stripOnes.indexOf(first) == -1)
				break;
					
			ret = ret.substring(1);
		}

		return ret;
	}

	public static String translate(String _text, Hashtable _translations)
	{
		String ret = _text;
		
		for(Enumeration k = _translations.keys();k.hasMoreElements();)
		{
			String key = (String)k.nextElement();
			// Every "{{ key }}" placeholder, with exactly one space inside each brace pair,
			// becomes the value's string form; keys are taken in the table's enumeration order.
			ret = ret.replace("{{ " + key + " }}", unnulled(_translations.get(key)));
		}
		return(ret);
	}
	

	public static String makeSetter(String _key)
	{
		String ret = unnulled(_key);
		// Only the first character is uppercased: "name" gives "setName", and null or "" gives
		// just "set".
		return(ret.length() == 0 ? "set" : ("set" + ret.substring(0, 1).toUpperCase() + ret.substring(1)));
	}

	public static String makeGetter(String _key)
	{
		String ret = unnulled(_key);
		return(ret.length() == 0 ? "get" : ("get" + ret.substring(0, 1).toUpperCase() + ret.substring(1)));
	}
	
	public static String makeIsser(String _key)
	{
		String ret = unnulled(_key);
		return(ret.length() == 0 ? "is" : ("is" + ret.substring(0, 1).toUpperCase() + ret.substring(1)));
	}

    public static String u2h(String _value)
    {
        String text = StringHelper.unnulled(_value);
        
        // Quote, ampersand and angle brackets become named entities, so "a<b" becomes "a&lt;b".
        StringBuffer sb = new StringBuffer(text.length());

        for (int i=0; i<text.length(); i++) 
        {
            char c = text.charAt(i);
            
            if (c == '"') 
            {
                sb.append("&quot;");
            } 
            else if (c == '&') 
            {
                sb.append("&amp;");
            } 
            else if (c == '<') 
            {
                sb.append("&lt;");
            } 
            else if (c == '>') 
            {
                sb.append("&gt;");
            } 
            else 
            {
                // Masking gives the char's unsigned code, from 0 to 65535.
                int ci = 0xffff & c;
                // Characters below 160 are kept as they are. Anything from 160 up becomes a
                // decimal reference, so 'é' (233) becomes "&#233;".
                if (ci < 160 ) 
                {
                    // below 160: copied as is
                    sb.append(c);
                } 
                else 
                {
                    // otherwise emit a numeric character reference
                    sb.append("&#");
                    sb.append(ci);
                    sb.append(";");
                }
            }
        }
        return sb.toString();
    }
    
    public static String h2u(String _text)
    {
        // Commons Lang turns HTML 4 named and numeric entities back into characters; null gives
        // "".
        return(StringEscapeUtils.unescapeHtml4(unnulled(_text)));
    }
    
    /**
     * Unquotes an URL encoded string.
     *
     * @param pArg the URL encoded string.
     * @return the unquoted string.
     */
    public static String unquoteURL(final String pArg)
    {
        StringBuffer result = new StringBuffer();
        int i = 0;
        int vLen = pArg.length();
        while (i < vLen)
        {
            char ch = pArg.charAt(i);
            // A '%' needs two more characters after it. When both are hex digits, the three chars
            // become one char with that code, so "a%20b" becomes "a b". "%zz" and a trailing "%4"
            // are copied unchanged. Each escape yields exactly one char, so "%C3%A9" gives two
            // chars.
            if (ch == '%' && i + 2 < vLen)
            {
                char ch1 = pArg.charAt(i + 1);
                char ch2 = pArg.charAt(i + 2);
                if (isHex(ch1) && isHex(ch2))
                {
                    char chx = (char) (hex2integer(ch1) * 16 + hex2integer(ch2));
                    result.append(chx);
                    // Skips the two hex digits; the i++ below then moves past the whole escape.
                    i += 2;
                }
                else
                    result.append(ch);
            }
            else
                result.append(ch);
            i++;
        }
        return result.toString();
    }
    private static boolean isHex(char pChar)
    {
        return "0123456789abcdefABCDEF".indexOf(pChar) != -1;
    }

    public static int hex2integer(char pHex)
    {
        int vResult = 0;
        // Characters that are not hex digits yield 0; 'b' and 'B' both give 11.
        if (pHex >= '0' && pHex <= '9')
            vResult = pHex - '0';
        else if (pHex >= 'a' && pHex <= 'f')
            vResult = 10 + pHex - 'a';
        else if (pHex >= 'A' && pHex <= 'F')
            vResult = 10 + pHex - 'A';
        return vResult;
    }
    
   public static boolean isValidEmail(String _value) 
   {
      // The pattern is compiled on every call; a null address is tested as "" and fails.
      Pattern pattern  = Pattern.compile(EMAIL_PATTERN);
      Matcher matcher = pattern.matcher(StringHelper.unnulled(_value));
      return(matcher.matches());
   }
	
	public static String convertToString(InputStream _inputStream) throws IOException
	{
        String ret = "";
      
        // A null stream gives "". Otherwise the bytes are decoded as UTF-8 in chunks of 8192
        // chars. The stream is closed in the finally block even when reading throws, and the
        // exception still propagates.
        if(_inputStream != null) 
        {
            Writer writer = new StringWriter();

            char[] buffer = new char[8192];
            try 
            {
                Reader reader = new BufferedReader(new InputStreamReader(_inputStream, "UTF-8"));
                int n;
                while((n = reader.read(buffer)) != -1) 
                {
                    writer.write(buffer, 0, n);
                }
            } 
            finally 
            {
                _inputStream.close();
            }
            ret = writer.toString();
        }
        
        return(ret);
	}
	
	public static String MD5(String _text)
	{
		// Stays "" if hashing throws; the padding loop's length check then leaves it empty.
		String md5 = "";
		
		try
		{
			MessageDigest mdEnc = MessageDigest.getInstance("MD5");
			// Sign 1 makes the 16-byte digest read as a positive number, and toString(16) gives
			// lowercase hex; getBytes uses the platform default charset.
			md5 = new BigInteger(1, mdEnc.digest(_text.getBytes())).toString(16);
		}
		catch(Exception e)
		{
			System.out.println("Error in call to MD5");
		}
		
		// BigInteger drops leading zeros; pad the result back to 32 chars
		while(md5.length() > 0 && md5.length() < 32)
		{
			md5 = "0" + md5;
		}
		
		return md5;
	}
    
    public static String guid2guid(String _guid)
    {
        // Null gives "", and any length other than 32 comes back unchanged.
        String ret = unnulled(_guid);
        
        // A 32-character guid becomes a zero followed by its characters 1 to 15
        if(ret.length() == 32)
        {
            ret = "0" + ret.substring(1, 16);
        }
        
        return ret;
    }
}
