/*
 * Stand-in for the host's desktop: the host can't be had here. Each group's clients are the tabs
 * of one frame; closing a tab or the frame closes its clients and tells their listeners.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

public class Desktop {
    private final Map<String, DTGroupBase> groups = new HashMap<String, DTGroupBase>();
    private final Map<String, MJFrame> frames = new HashMap<String, MJFrame>();
    private final Map<String, JTabbedPane> tabs = new HashMap<String, JTabbedPane>();
    private final List<DTClientBase> clients = new ArrayList<DTClientBase>();
    private final Map<Component, List<DTClientAdapter>> listeners = new HashMap<Component, List<DTClientAdapter>>();

    /**
     * The stand-in has no toolstrip of its own, so clients embed theirs.
     */
    public boolean useToolstrip() {
        return false;
    }

    public boolean hasGroup(String groupName) {
        return groups.containsKey(groupName);
    }

    public void addGroup(DTGroupBase group) {
        groups.put(group.name, group);
    }

    public boolean hasClient(String title, String groupName) {
        for (Component c : getGroupMembers(groupName)) {
            if (title.equals(((DTClientBase) c).title)) {
                return true;
            }
        }
        return false;
    }

    public Component[] getGroupMembers(String groupName) {
        List<Component> members = new ArrayList<Component>();
        for (DTClientBase c : clients) {
            if (groupName.equals(groupName(c))) {
                members.add(c);
            }
        }
        return members.toArray(new Component[members.size()]);
    }

    /**
     * @return the client with this title or this component name, or null
     */
    public Component getClientByName(String name) {
        for (DTClientBase c : clients) {
            if (name.equals(c.title) || name.equals(c.getName())) {
                return c;
            }
        }
        return null;
    }

    /**
     * Adds the client as a tab of its group's frame. The stand-in has one place for a group's
     * clients, so location is not used.
     */
    public void addClient(final DTClientBase client, String title, boolean show, Object location, boolean select) {
        final String groupName = groupName(client);
        if (!client.multipleInstances) {
            for (Component c : getGroupMembers(groupName)) {
                if (c.getClass() == client.getClass()) {
                    tabs.get(groupName).setSelectedComponent(c);
                    return;
                }
            }
        }
        client.title = title;
        client.desktop = this;
        clients.add(client);

        final JTabbedPane pane = tabPane(groupName);
        pane.addTab(title, client);
        // The tab shows its title, read from the pane so that setTitle shows, and a close button
        final JPanel header = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 0));
        header.setOpaque(false);
        header.add(new JLabel() {
            @Override
            public String getText() {
                int i = pane.indexOfTabComponent(header);
                return i < 0 ? "" : pane.getTitleAt(i);
            }
        });
        JButton close = new JButton("x");
        close.setBorderPainted(false);
        close.setContentAreaFilled(false);
        close.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeClient(client);
            }
        });
        header.add(close);
        pane.setTabComponentAt(pane.indexOfComponent(client), header);

        MJFrame frame = frames.get(groupName);
        if (select) {
            pane.setSelectedComponent(client);
        }
        if (show) {
            frame.setVisible(true);
            frame.toFront();
        }
    }

    /**
     * Every client of the stand-in is docked in its group's frame; docking shows its tab.
     */
    public void setClientDocked(DTClientBase client, boolean docked) {
        if (!docked) {
            throw new UnsupportedOperationException("the stand-in desktop docks every client");
        }
        tabs.get(groupName(client)).setSelectedComponent(client);
    }

    public void addClientListener(Component client, DTClientAdapter listener) {
        List<DTClientAdapter> list = listeners.get(client);
        if (list == null) {
            list = new ArrayList<DTClientAdapter>();
            listeners.put(client, list);
        }
        list.add(listener);
    }

    public void removeClientListener(DTClientAdapter listener) {
        for (List<DTClientAdapter> list : listeners.values()) {
            list.remove(listener);
        }
    }

    // Called by DTClientBase.setTitle
    void titleChanged(DTClientBase client) {
        JTabbedPane pane = tabs.get(groupName(client));
        pane.setTitleAt(pane.indexOfComponent(client), client.title);
        pane.revalidate();
        pane.repaint();
    }

    private static String groupName(DTClientBase client) {
        return client.group == null ? null : client.group.name;
    }

    // The tabs of the group's frame, made with the frame when the group has none open
    private JTabbedPane tabPane(final String groupName) {
        JTabbedPane pane = tabs.get(groupName);
        if (pane == null) {
            DTGroupBase group = groups.get(groupName);
            final MJFrame frame = new MJFrame(group == null ? "" : group.title);
            pane = new JTabbedPane();
            frame.getContentPane().add(pane, BorderLayout.CENTER);
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    for (Component c : getGroupMembers(groupName)) {
                        closeClient((DTClientBase) c);
                    }
                }
            });
            frame.setSize(1000, 700);
            frame.setLocationRelativeTo(null);
            frames.put(groupName, frame);
            tabs.put(groupName, pane);
        }
        return pane;
    }

    // Removes the client's tab and tells its listeners; the last tab closes the frame
    private void closeClient(DTClientBase client) {
        String groupName = groupName(client);
        JTabbedPane pane = tabs.get(groupName);
        pane.remove(client);
        clients.remove(client);
        client.desktop = null;
        List<DTClientAdapter> list = listeners.remove(client);
        if (list != null) {
            DTClientEvent event = new DTClientEvent(client);
            // a copy, as listeners may remove themselves
            for (DTClientAdapter l : new ArrayList<DTClientAdapter>(list)) {
                l.clientClosed(event);
            }
        }
        if (pane.getTabCount() == 0) {
            frames.remove(groupName).dispose();
            tabs.remove(groupName);
        }
    }
}
