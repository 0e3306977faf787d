/*
 * Abstract base with an empty Listener interface and an overridable no-op onReady hook.
 */
package com.elravo.adn.ucads.bannerres;

public abstract class BannerBase {

    public interface Listener {
    }

    public void onReady() {
    }

}
