package com.ixnobex.feature.activation.publish.entity;

/**
 * The sign-in answer: the country of the caller's IP, and reinstall 1 when the server asks for
 * another install report.
 */
public class SigninEntity {

    private String ipcountry;

    private int reinstall;

    public String getIpcountry() {
        return ipcountry;
    }

    public int getReinstall() {
        return reinstall;
    }
}
