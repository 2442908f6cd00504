/*
 * Lets a caller test whether a load finished without error before it reads the data.
 */
package com.dalreno.loader;

public interface LoaderResult {
	
	boolean isOK();

}
