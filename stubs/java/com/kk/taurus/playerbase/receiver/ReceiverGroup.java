// Stand-in for PlayerBase (com.kk.taurus.playerbase), which no registry serves: only the members this project
// calls, written from its callers.
package com.kk.taurus.playerbase.receiver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReceiverGroup implements IReceiverGroup {
    /**
     * Receivers stay in insertion order here. PlayerBase's ReceiverGroup can also be sorted by a
     * comparator and looped over with a filter, which this stub cannot do.
     */
    private final Map<String, IReceiver> receivers = new LinkedHashMap<>();
    private final List<OnReceiverGroupChangeListener> changeListeners = new ArrayList<>();
    private final GroupValue groupValue;

    public ReceiverGroup() {
        this(null);
    }

    public ReceiverGroup(GroupValue groupValue) {
        this.groupValue = groupValue != null ? groupValue : new GroupValue();
    }

    @Override
    public void addOnReceiverGroupChangeListener(OnReceiverGroupChangeListener listener) {
        if (!changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    @Override
    public void removeOnReceiverGroupChangeListener(OnReceiverGroupChangeListener listener) {
        changeListeners.remove(listener);
    }

    /** A receiver already under the key is removed first. */
    @Override
    public void addReceiver(String key, IReceiver receiver) {
        if (receivers.containsKey(key)) {
            removeReceiver(key);
        }
        receiver.setKey(key);
        receiver.bindGroup(this);
        receiver.onReceiverBind();
        receivers.put(key, receiver);
        for (OnReceiverGroupChangeListener l : new ArrayList<>(changeListeners)) {
            l.onReceiverAdd(key, receiver);
        }
    }

    @Override
    public void removeReceiver(String key) {
        IReceiver receiver = receivers.remove(key);
        if (receiver == null) {
            return;
        }
        for (OnReceiverGroupChangeListener l : new ArrayList<>(changeListeners)) {
            l.onReceiverRemove(key, receiver);
        }
        receiver.onReceiverUnBind();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends IReceiver> T getReceiver(String key) {
        return (T) receivers.get(key);
    }

    @Override
    public List<IReceiver> getReceivers() {
        return new ArrayList<>(receivers.values());
    }

    @Override
    public GroupValue getGroupValue() {
        return groupValue;
    }

    @Override
    public void clearReceivers() {
        for (String key : new ArrayList<>(receivers.keySet())) {
            removeReceiver(key);
        }
    }
}
