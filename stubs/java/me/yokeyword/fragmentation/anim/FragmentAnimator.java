// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves:
// only the members this project calls, written from its callers.
package me.yokeyword.fragmentation.anim;

/** The four animation resources used when a fragment is started and popped (0: none). */
public class FragmentAnimator {
    protected int enter;
    protected int exit;
    protected int popEnter;
    protected int popExit;

    public FragmentAnimator() {
    }

    public FragmentAnimator(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }
}
