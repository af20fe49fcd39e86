/*
 * Swing list model of the call log: it observes the call-log receiver and inserts each announced
 * Call into a list kept in the calls' natural order, firing an added event at the call's new
 * index. initObserver must run before the receiver parses, or those calls are missed.
 */
package garbenex.com.kfadli.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractListModel;

import garbenex.com.kfadli.connection.Communication;
import garbenex.com.kfadli.util.StringUtil;
import garbenex.entity.Call;
import garbenex.entity.contact.Phone;

public class CallLogListModel extends AbstractListModel implements Observer, PropertyChangeListener{
    private List<Call> _calls = null;

    public CallLogListModel() {
        _calls = new ArrayList<Call>();
    }
    
    public void initObserver() {
        Communication.getInstance().getPhoneDevice().getCallLogReceiver().addObserver(this);
    }
    
    private void addCall(Call call) {
        _calls.add(call);
        // Sorting after each insert keeps the list ordered; indexOf then finds where the new call
        // landed.
        Collections.sort(_calls);
        int index = _calls.indexOf(call);
        this.fireIntervalAdded(call, index, index);
    }

    /**
     * Results are grouped by phone, in the order of phones; numbers are compared through
     * StringUtil.getKeyNumber, so differently formatted numbers with the same key match.
     */
    public List<Call> getCalls(List<Phone> phones) {
        List<Call> calls = new ArrayList<Call>();
        for(Phone phone :  phones) {
            for(Call call : _calls) {
                if(StringUtil.getKeyNumber(call.getNumber()).equals(StringUtil.getKeyNumber(phone.getNumber()))) {
                    calls.add(call);
                }
            }
        }
        return calls;
    }

    @Override
    public int getSize() {
        return _calls.size();
    }

    @Override
    public Object getElementAt(int index) {
        return _calls.get(index);
    }

    @Override
    public void update(Observable observable, Object obj) {
        Call call = (Call)obj;
        addCall(call);
    }

    public List<Call> getAllCalls() {
        return _calls;
    }

    /**
     * Replaces the list reference without firing any list event.
     */
    public void loadCallLog(List<Call> calls) {
        this._calls = calls;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
