// Stand-in for the ad SDK, which no registry serves; ad services are not rebuilt here.
package com.google.ads;

/**
 * An ad that a listener hears about.
 */
public interface Ad {
}
