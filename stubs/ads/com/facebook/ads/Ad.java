// Stand-in for the Facebook Audience Network ad type, an ad service not rebuilt here (see README).
package com.facebook.ads;

/**
 * Empty here; the library's Ad declares methods such as destroy().
 */
public interface Ad {
}
