/*
 * Wraps a GUIDrawArea in a scrolling panel for one ConfigurationView and switches the objects on
 * that area between design and run behaviour. The constructor first builds the Swing components,
 * then creates the draw area with this panel as its owner and places it in the viewport.
 * setRunMode walks the draw area's children, treating each as a GUIObject. It registers or
 * unregisters each child's runtime events while showing or hiding this panel. The Run and Stop
 * buttons call setRunMode, but their toolbar is hidden at construction, so they are not seen
 * unless it is shown again.
 */
package gui;

import GUIObjects.GUIObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/** Panel holding a draw area for a Configuration View, with a (hidden)
 * run/stop toolbar.
 */
public class GUIWindow extends JPanel {

    /**
     * Every child added to this area must be a GUIObject, or setRunMode fails with a
     * ClassCastException when it casts the child.
     */
    private GUIDrawArea drawArea;
    private ConfigurationView parentView;
    
    public GUIWindow( ConfigurationView parent ) {
        parentView = parent;
        
        // Must come before the viewport add below, because PanelViewPort is only assigned inside
        // initComponents.
        initComponents();
        
        drawArea = new GUIDrawArea( this );
        
        this.PanelViewPort.add( drawArea );
        this.ToolBar.setVisible( false );
    }

    public ConfigurationView getConfigurationView() {
        return parentView;
    }
    
    public GUIDrawArea getDrawArea() {
        return drawArea;
    }
    
    private void initComponents() {
        ToolBar = new JToolBar();
        ButtonSpacer = new JButton();
        ButtonRun = new JButton();
        ButtonSpacer1 = new JButton();
        ButtonStop = new JButton();
        ScrollPane = new JScrollPane();
        PanelViewPort = new JPanel();

        setLayout(new BorderLayout());

        ToolBar.setFloatable(false);

        // Disabled, borderless, unfilled and unfocusable, this button acts as a blank gap in the
        // toolbar rather than a control.
        ButtonSpacer.setBorderPainted(false);
        ButtonSpacer.setContentAreaFilled(false);
        ButtonSpacer.setEnabled(false);
        ButtonSpacer.setFocusPainted(false);
        ButtonSpacer.setFocusable(false);
        ToolBar.add(ButtonSpacer);

        ButtonRun.setBackground(new Color(51, 153, 0));
        ButtonRun.setForeground(new Color(255, 255, 255));
        ButtonRun.setText("  Run  ");
        ButtonRun.setToolTipText("Click to run this layout");
        ButtonRun.setBorder(BorderFactory.createBevelBorder(0));
        ButtonRun.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ButtonRunActionPerformed(evt);
            }
        });
        ToolBar.add(ButtonRun);

        ButtonSpacer1.setBorderPainted(false);
        ButtonSpacer1.setContentAreaFilled(false);
        ButtonSpacer1.setEnabled(false);
        ButtonSpacer1.setFocusPainted(false);
        ButtonSpacer1.setFocusable(false);
        ToolBar.add(ButtonSpacer1);

        ButtonStop.setBackground(new Color(204, 0, 51));
        ButtonStop.setForeground(new Color(255, 255, 255));
        ButtonStop.setText("  Stop  ");
        ButtonStop.setToolTipText("Click to stop this layout");
        ButtonStop.setBorder(BorderFactory.createBevelBorder(0));
        ButtonStop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ButtonStopActionPerformed(evt);
            }
        });
        ToolBar.add(ButtonStop);

        add(ToolBar, BorderLayout.NORTH);

        // A left-aligned flow keeps the draw area at its preferred size in the top left corner, so
        // the scroll pane scrolls once that size exceeds the visible area.
        PanelViewPort.setLayout(new FlowLayout(FlowLayout.LEFT));
        ScrollPane.setViewportView(PanelViewPort);
        add(ScrollPane, BorderLayout.CENTER);
    }

    private void ButtonStopActionPerformed(ActionEvent evt) {
        setRunMode( false );
    }

    private void ButtonRunActionPerformed(ActionEvent evt) {
        setRunMode( true );
    }

    public void setRunMode(boolean active) {
        // If the draw area has no children, neither the panel's visibility nor any registration
        // changes. With children, visibility is set once per child, always to the same value.
        for (Component c : drawArea.getComponents()) {
            GUIObject go = (GUIObject) c;

            if (active) {
                
                // The panel is shown before the child's events are registered. On stop, it is
                // hidden before they are unregistered.
                this.setVisible(true);

                // Now register this objects events
                go.registerRuntimeEvents();
            } else {
                
                this.setVisible(false);
                go.unregisterRuntimeEvents();
            }
        }
    }

    private JButton ButtonRun;
    private JButton ButtonSpacer;
    private JButton ButtonSpacer1;
    private JButton ButtonStop;
    private JPanel PanelViewPort;
    private JScrollPane ScrollPane;
    private JToolBar ToolBar;

}
