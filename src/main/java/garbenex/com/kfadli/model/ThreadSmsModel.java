/*
 * Swing list model of SMS conversations that observes both the SMS and directory receivers.
 * Contacts fill _phoneMap from normalized number to display name. Each incoming thread without a
 * name is named from that map, then either added as a new sorted entry or, when a thread with the
 * same id exists, merged by appending its last message. Names are resolved only when a thread
 * arrives, so contacts must be received first for threads to be named.
 */
package garbenex.com.kfadli.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractListModel;

import garbenex.com.kfadli.connection.Communication;
import garbenex.com.kfadli.connection.receiver.DirectoryReceiver;
import garbenex.com.kfadli.connection.receiver.SmsReceiver;
import garbenex.com.kfadli.util.StringUtil;
import garbenex.entity.ThreadTchat;
import garbenex.entity.contact.Contact;
import garbenex.entity.contact.Phone;

public class ThreadSmsModel extends AbstractListModel implements Observer {
    private List<ThreadTchat> _threads = null;
    // Map<NumberWithoutSpecialChar, ContactName>
    private HashMap<String, String> _phoneMap = null;

    public ThreadSmsModel() {
        _threads = new ArrayList<ThreadTchat>();
        _phoneMap = new HashMap<String,String>();
    }

    public void initObserver() {
        Communication.getInstance().getPhoneDevice().getSmsReceiver().addObserver(this);
        Communication.getInstance().getPhoneDevice().getDirReceiver().addObserver(this);
    }

    private void addThread(ThreadTchat thread) {
        _threads.add(thread);
        Collections.sort(_threads);
        this.fireIntervalAdded(thread, _threads.indexOf(thread), _threads.indexOf(thread));
    }

    private void addNewSms(ThreadTchat thread, ThreadTchat oldThread) {
        // A last message still flagged as sending is removed, then only the incoming thread's last
        // message is appended to the existing thread.
        if(oldThread.getLastMessage().isSending()) {
            oldThread.removeLastSms();
        }
        oldThread.addLastSms(thread.getLastMessage());
        int oldIndex = _threads.indexOf(oldThread);
        Collections.sort(_threads);
        int newIndex = _threads.indexOf(oldThread);
        // The changed range spans both old and new positions, e.g. a thread moving from index 4 to
        // 0 reports rows 0 to 4.
        this.fireContentsChanged(oldThread, Math.min(oldIndex, newIndex), Math.max(oldIndex, newIndex));
    }

    @Override
    public int getSize() {
        return _threads.size();
    }

    @Override
    public Object getElementAt(int index) {
        return _threads.get(index);
    }

    @Override
    public void update(Observable obs, Object obj) {
        // Dispatch is by source type; notifications from any other observable are ignored.
        if(obs instanceof DirectoryReceiver) {
            Contact contact = (Contact)obj;
            addPhoneMap(contact);
        } else if(obs instanceof SmsReceiver) {
            ThreadTchat threadTchat = (ThreadTchat)obj;
            setThreadProperties(threadTchat);
        }
    }

    public ThreadTchat findThreadByPhoneNumber(String phone) {
        ThreadTchat threadToRet = null;
        for(ThreadTchat thread : _threads) {
            if(thread != null) {
                // Only threads with exactly one number are matched, so group threads are never
                // returned.
                if(thread.getPhoneNumbers().size() == 1) {
                    String numberKeyThread = StringUtil.getKeyNumber(thread.getPhoneNumbers().get(0));
                    if(numberKeyThread.equals(StringUtil.getKeyNumber(phone))) {
                        threadToRet = thread;
                        break;
                    }
                }
            }
        }
        return threadToRet;
    }

    public ThreadTchat findThreadByThreadId(int threadId) {
        ThreadTchat threadToRet = null;
        for(ThreadTchat thread : _threads) {
            if(thread != null) {
                if(threadId == thread.getThreadId()) {
                    threadToRet = thread;
                    break;
                }
            }
        }
        return threadToRet;
    }

    public List<ThreadTchat> getAllThreads() {
        return _threads;
    }

    public void loadAllThreads(List<ThreadTchat> threads) {
        _threads = threads;
    }

    private void addPhoneMap(Contact contact) {
        for(Phone phone : contact.getPhones()) {
            // A later contact with the same number key overwrites the earlier name.
            _phoneMap.put(StringUtil.getKeyNumber(phone.getNumber()), contact.getDisplayName());
        }
    }

    private void setThreadProperties(ThreadTchat threadTchat) {
        if(threadTchat != null) {
            // Null threads, which SmsReceiver sends for a block with count 0, and threads whose
            // getThread() is empty are ignored.
            if(!threadTchat.getThread().isEmpty()) {
                if(threadTchat.getName().isEmpty()) {
                    setThreadName(threadTchat);
                }
                ThreadTchat oldThread = findThreadByThreadId(threadTchat.getThreadId());
                if(oldThread == null) {
                    addThread(threadTchat);
                } else {
                    addNewSms(threadTchat, oldThread);
                }
            }
        }
    }

    private void setThreadName(ThreadTchat thread) {
        String separator = "";
        String name = "";
        // The ", " separator is used only for group threads, and numbers missing from _phoneMap
        // are left out: with numbers A and B where only B is known the name is B's name alone, and
        // with none known it stays empty.
        if(thread.getPhoneNumbers().size() > 1) {
            separator = ", ";
        }
        for(String number : thread.getPhoneNumbers()) {
            String numberKey = StringUtil.getKeyNumber(number);
            if(_phoneMap.containsKey(numberKey)) {
                name += (name.isEmpty() ? "" : separator) + _phoneMap.get(numberKey);
            }
        }
        thread.setName(name);
    }
}
