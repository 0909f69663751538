// Stand-in for the ad SDK, which no registry serves; ad services are not rebuilt here.
package com.google.ads;

/**
 * A request for an ad. The stand-in never fails a request, so it names no error.
 */
public class AdRequest {
	public enum ErrorCode {
	}
}
