/*
 * Gives the login library a token by returning the API host from ServerHosts.
 */
package com.lanreza.starhalo.login;

import com.ixnobex.login.token.TokenSource;
import com.lanreza.starhalo.domain.ServerHosts;

public class AppLoginProvider implements TokenSource {

    @Override
    public String getToken() {
        return ServerHosts.getApiHost();
    }
}
