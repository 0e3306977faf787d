// Stand-in for PlayerBase (com.kk.taurus.playerbase), which no registry serves: only the members this project
// calls, written from its callers; it plays through android.media.MediaPlayer or a decoder plan.
package com.kk.taurus.playerbase.entity;

/** A decoder: its id, the class name of its BaseInternalPlayer (public no-argument constructor), a description. */
public class DecoderPlan {
    private final int idNumber;
    private final String classPath;
    private final String desc;

    public DecoderPlan(int idNumber, String classPath, String desc) {
        this.idNumber = idNumber;
        this.classPath = classPath;
        this.desc = desc;
    }

    public int getIdNumber() {
        return idNumber;
    }

    public String getClassPath() {
        return classPath;
    }

    public String getDesc() {
        return desc;
    }
}
