/*
 * Stand-in for the Audience Network SDK's Ad type (ad services are not served here).
 * It carries nothing: an ad never loads in this stand-in.
 */
package com.facebook.ads;

public interface Ad {
}
