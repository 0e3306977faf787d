/* Stand-in for the AdColony SDK (not served by a registry): the members the ad adapters call. */
package com.adcolony.sdk;

public class AdColonyUserMetadata {
}
