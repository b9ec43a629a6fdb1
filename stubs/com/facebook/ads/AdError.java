/*
 * Stand-in for the Audience Network SDK's AdError (ad services are not served here).
 * It carries nothing: this stand-in reports no errors.
 */
package com.facebook.ads;

public class AdError {
}
