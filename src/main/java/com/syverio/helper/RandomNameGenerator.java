/*
 * Produces random names of 5 to 9 characters from uppercase letters and digits, drawing again
 * whenever a name is already in the generated set.
 */
package com.syverio.helper;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class RandomNameGenerator {
	
	final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ12345674890";
    
    final Random random = new Random();
    
    final Set<String> generated = new HashSet<String>();
	
    
    public String nextName(){
    	
   StringBuilder builder = new StringBuilder();
   
    while (builder.toString().length() == 0){
    	
        // nextInt(5) returns 0 to 4, so names are 5 to 9 characters long.
        int length = random.nextInt(5)+5;
        
        for (int x = 0; x < length; x++) 
            builder.append(alphabet.charAt(random.nextInt(alphabet.length())));
        
        // Resetting the builder to empty makes the while condition draw a new name.
        if (generated.contains(builder.toString())) 
        	builder = new StringBuilder();
        
    }
    
    return builder.toString();
    
    }

}
