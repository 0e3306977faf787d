/*
 * Resolves the app's server base URLs from string resources. Every getter except getDomainHost
 * passes the result through DomainManager.replaceDomains, so substitutions loaded there take
 * effect. Each getter falls back to a hard-coded base URL when the application has no Resources.
 */
package com.lanreza.starhalo.domain;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.app.StarHaloApplication;

public class ServerHosts {

    public static String getApiHost(){
        if(StarHaloApplication.getInstance().getResources()==null) return "https://api.sampleapp.example";
        return getLocalizedString(R.string.host);
    }

    public static String getBarrageHost(){
        if(StarHaloApplication.getInstance().getResources()==null) return "https://barrage.sampleapp.example";
        return getLocalizedString(R.string.host_barrage);
    }

    public static String getLogHost(){
        if(StarHaloApplication.getInstance().getResources()==null) return "https://l.sampleapp.example";
        return getLocalizedString(R.string.host_log);
    }

    public static String getPrivacyHost(){
        if(StarHaloApplication.getInstance().getResources()==null) return "https://api.sampleprivacy.example";
        return getLocalizedString(R.string.host_privace);
    }

    /**
     * Read directly, bypassing replaceDomains, so the substitution table never changes this host.
     */
    public static String getDomainHost(){
        if(StarHaloApplication.getInstance().getResources()==null) return "https://api.sampledomain.example";
        return StarHaloApplication.getInstance().getResources().getString(R.string.host_domain);
    }

    /**
     * Applies the current substitution table to any string resource, so the result can change
     * after DomainManager loads a new table.
     */
    public static String getLocalizedString(int resId){
        return DomainManager.replaceDomains(StarHaloApplication.getInstance().getResources().getString(resId));
    }
}
