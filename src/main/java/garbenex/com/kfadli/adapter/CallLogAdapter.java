/*
 * Shows the call log filtered by call type. It listens to a source list model, and on every change
 * there or on setMode it rebuilds its own list from scratch and announces one whole removal
 * followed by one whole addition.
 */
package garbenex.com.kfadli.adapter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import garbenex.entity.Call;

/**
 * Appels de la liste source que le mode laisse passer: 0 tous, 2 manques, 3 emis, 4 recus.
 */
public class CallLogAdapter extends AbstractListModel implements ListDataListener {
    private ListModel _source = null;
    private List<Call> _calls = new ArrayList<Call>();
    private int _mode = 0;

    /**
     * It registers as a listener before the first refresh, so the list is filled at once and then
     * follows every later change in the source.
     */
    public CallLogAdapter(ListModel source, int mode) {
        _source = source;
        _mode = mode;
        _source.addListDataListener(this);
        refresh();
    }

    public void setMode(int mode) {
        _mode = mode;
        refresh();
    }

    /**
     * Type d'appel retenu par le mode: 1 recu, 2 emis, 3 manque, 0 pour tous.
     */
    private int getCallType() {
        // Modes 2, 3 and 4 map to call types 3, 2 and 1. Any other mode, 1 included, yields 0,
        // which keeps every call.
        switch (_mode) {
            case 2:
                return 3;
            case 3:
                return 2;
            case 4:
                return 1;
            default:
                return 0;
        }
    }

    private void refresh() {
        // Example: with 5 calls shown and a source of 8 holding 3 of the selected type, this fires
        // a removal of 0 to 4, then an addition of 0 to 2. An empty list fires no event.
        if (!_calls.isEmpty()) {
            int last = _calls.size() - 1;
            _calls.clear();
            fireIntervalRemoved(this, 0, last);
        }
        for (int i = 0; i < _source.getSize(); i++) {
            // Every element of the source must be a Call, or this cast fails.
            Call call = (Call) _source.getElementAt(i);
            if (getCallType() == 0 || call.getType() == getCallType()) {
                _calls.add(call);
            }
        }
        if (!_calls.isEmpty()) {
            fireIntervalAdded(this, 0, _calls.size() - 1);
        }
    }

    @Override
    public int getSize() {
        return _calls.size();
    }

    @Override
    public Object getElementAt(int index) {
        return _calls.get(index);
    }

    public void intervalAdded(ListDataEvent event) {
        refresh();
    }

    public void intervalRemoved(ListDataEvent event) {
        refresh();
    }

    public void contentsChanged(ListDataEvent event) {
        refresh();
    }
}
