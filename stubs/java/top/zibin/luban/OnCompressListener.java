// Stand-in for Luban (top.zibin.luban), which no registry serves: only the members this project calls.
package top.zibin.luban;

import java.io.File;

/** Callbacks of Luban.Builder.launch(), on the main thread. */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
