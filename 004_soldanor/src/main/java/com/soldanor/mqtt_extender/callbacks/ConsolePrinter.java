/*
 * Prints each handled string to standard output through a format pattern that the static
 * initializer builds once, by XOR-ing every character of a literal with a key chosen by its
 * position modulo 7.
 */
package com.soldanor.mqtt_extender.callbacks;

final class ConsolePrinter implements ResponseHandler<String> {

	private static final String format;

	static
	{
	  char[] chars = "".toCharArray();

	  int i = 0;   
	  // a one-character string is decoded once before the length is checked (the table came empty)
	  boolean check = (chars.length == 1);
	  int l = chars.length;
	  
	  while( check || i < l )
	  {
	    char c = (char) chars[i];
	    int k;

	    // The key repeats every seven positions, and positions 1 and 6 share the same key, 71.
	    switch (i % 7)
	    {
	    case 0:
	      k = 124;
	      break;

	    case 2:
	      k = 41;
	      break;

	    case 1:
	      k = 71;
	      break;

	    case 3:
	      k = 107;
	      break;

	    case 4:
	      k = 28;
	      break;

	    case 5:
	      k = 87;
	      break;

	    default:
	      k = 71;
	      break;
	    }

	    chars[i] = (char) (c ^ k);
	    i++;
	  
	    check = false;
	  }

	  format = new String(chars).intern();
	}

	@Override
	public void handle(String stuff) {
		// The handled string is the only argument given to the pattern.
		System.out.format(format, stuff);
	}
}
