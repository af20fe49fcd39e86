/*
 * A two-pane view: a list of conversation threads, backed by a ThreadSmsModel, sits on the left,
 * and a single TchatPanel sits inside a layered pane on the right. Selecting a thread loads it
 * into the chat panel and scrolls to its newest message. initModel installs the model and
 * registers a listener that reloads the shown thread whenever the model reports changed contents.
 * Until initModel is called, the list has no threads.
 */
package garbenex.gui.component.panel;

import java.awt.Color;

import javax.swing.GroupLayout;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import garbenex.com.kfadli.model.ThreadSmsModel;
import garbenex.entity.ThreadTchat;
import garbenex.gui.renderer.ThreadRenderer;

public class ThreadTchatPanel extends JPanel {
	/**
	 * One chat panel is created in the constructor and reused for every selection.
	 */
	private TchatPanel _tchat = null;
	private ThreadSmsModel _model = null;
	
    /**
     * A JLayeredPane has no layout manager, so the chat panel is given an explicit size (480 by
     * 600) and the pane is sized to match. Without this the child would have zero size and stay
     * invisible. The GroupLayout may later resize the pane but not the chat panel inside it.
     */
    public ThreadTchatPanel() {
        super();
        this.initComponents();
        _tchat = new TchatPanel();
        _tchat.setSize(480, 600);
        jLayeredPaneTchat.setSize(_tchat.getSize());
        jLayeredPaneTchat.add(_tchat);
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jListThread = new JList<>();
        jLayeredPaneTchat = new JLayeredPane();
        
        jScrollPane1.setName("jScrollPane1"); // NOI18N
        
        jListThread.setBackground(new Color(221, 225, 234));
        jListThread.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListThread.setCellRenderer(new ThreadRenderer());
        // Fixed cell sizes give every row 50 by 110 px without querying the renderer for each
        // cell.
        jListThread.setFixedCellHeight(50);
        jListThread.setFixedCellWidth(110);
        jListThread.setName("jListThread"); // NOI18N
        jListThread.addListSelectionListener(new ListSelectionListener() {
            @Override
			public void valueChanged(ListSelectionEvent evt) {
                jListThreadValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(jListThread);

        jLayeredPaneTchat.setName("jLayeredPaneTchat"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
            layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLayeredPaneTchat, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE)
        ));
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 565, Short.MAX_VALUE)
            .addComponent(jLayeredPaneTchat, GroupLayout.DEFAULT_SIZE, 565, Short.MAX_VALUE)
        );
    }

    /**
     * Selection events also fire when the selection is cleared. getSelectedValue then returns null
     * and the chat panel shows an empty list. The cast requires the model's elements to be
     * ThreadTchat.
     */
    private void jListThreadValueChanged(ListSelectionEvent evt) {
            	_tchat.setThreadSms((ThreadTchat) jListThread.getSelectedValue());
            	_tchat.seeLastSms();
    }

    /**
     * Each call registers another listener on the given model, so calling it twice with the same
     * model reloads the chat twice per change.
     */
    public void initModel(ThreadSmsModel model) {
        _model = model;
        jListThread.setModel(_model);
        _model.addListDataListener(new ListDataListener() {
           public void contentsChanged(ListDataEvent event) {
              // The chat holds an array copy, so content changes reload the selected thread. Added
              // and removed entries are ignored here. A change re-sorts the threads: the selection
              // follows the shown thread to its new row.
              jListThread.setSelectedValue(_tchat.getThreadTchat(), true);
              // If no thread is shown, setSelectedValue(null) clears the selection and this reload
              // leaves the chat empty.
              _tchat.setThreadSms((ThreadTchat) jListThread.getSelectedValue());
              _tchat.seeLastSms();
           }
           public void intervalAdded(ListDataEvent event) {}
           public void intervalRemoved(ListDataEvent event) {}
        });
    }


    // Variables declaration - do not modify
    private JList jListThread;
    private JScrollPane jScrollPane1;
    private JLayeredPane jLayeredPaneTchat;
    // End of variables declaration

}
