// Stand-in for Luban (top.zibin.luban), which no registry serves: only the members this project calls.
package top.zibin.luban;

/** Decides per path whether it is compressed (true) or handed back as it is (false). */
public interface CompressionPredicate {
    boolean apply(String path);
}
