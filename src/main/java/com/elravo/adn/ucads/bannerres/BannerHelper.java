/*
 * Final class with no members, so it serves only as a namespace.
 */
package com.elravo.adn.ucads.bannerres;

public final class BannerHelper {
}
