package GUIObjects;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;

/**
 * A slider with min and max labels that displays its current value
 * underneath the thumb.
 */
public abstract class DisplaySlider extends JPanel implements  ChangeListener
{
    private static final String PREF_KEY_GUI_SLIDER_BACKCOLOUR = "GUI_SLIDER_BACKCOLOUR";

    /**
     * Creates new form DisplaySlider
     */
    public DisplaySlider()
    {
        super();
        initComponents();

        // The panel listens to its own slider, so every slider change (including those caused by
        // setMin and setMax) comes back through stateChanged.
        Slider.addChangeListener(this);

        // Turn off the title until we use it
        PanelNorth.setVisible(false);
    }

    /**
     * This function is overridden in subclasses to send the new value of the slider
     * @param value The value of the slider
     */
    public abstract void sendValueChanged(int value);

    /**
     * Called when ever the position of the slider chanages
     * @param e The change event
     */
    public void stateChanged(ChangeEvent e)
    {
        // When the slider is first created, we get the set min and max messages
        // in quick succession and end up with two events. The first of
        // which relates to a position of zero.
        // Ignore these: every event fired while setMin, setMax or setValue runs is swallowed.
        if (initialising)
        {
            return;
        }


        // The cast holds because this listener is only registered on the slider.
        JSlider s = (JSlider)(e.getSource());
        value = s.getValue();

        // Only send the value once the slider is no longer being dragged
        if (!s.getValueIsAdjusting())
        {
            // Subclasses get one value per drag, on release, while the painted value below follows
            // every step.
            sendValueChanged(value);
        }

        // Repaint the value on the slider
        repaint();
    }

    /**
     * Set the minimum value of the slider
     * @param min The minimum value
     */
    public void setMin(int min)
    {
        // The slider events of this call are skipped, so the changes it causes are not sent through
        // sendValueChanged.
        initialising = true;
        this.min = min;

        Slider.setMinimum(min);
        // Resetting to the minimum keeps the painted value inside the new range.
        value = min;
        Slider.setValue(value);
        LabelMin.setText("" + min);
        initialising = false;
    }

    /**
     * Set the maximin value of the slider
     * @param max The maximum value
     */
    public void setMax(int max)
    {
        // The slider event of this call is skipped, so a value clamped by the new maximum is not sent.
        initialising = true;
        this.max = max;

        Slider.setMaximum(max);
        LabelMax.setText("" + max);
        initialising = false;
    }

    /**
     * Set the value of the slider
     * @param value The slider value
     */
    public void setValue(int value)
    {
        // The slider's change event for this is skipped, so a value set from the host is not sent
        // back through sendValueChanged.
        initialising = true;
        this.value = value;
        Slider.setValue(value);
        initialising = false;
    }

    /**
     * Set the title for the slider on the top
     * @param title The title
     */
    public void setTitle(String title)
    {
        LabelTitle.setText(title);
        PanelNorth.setVisible(true);
    }

    /**
     * This method is called to display the current slider value on the slider top
     * @param g The graphics object
     */
    public void paint(Graphics g)
    {
        // The base panel and slider are painted first so the value text lands on top of them.
        super.paint(g);

        // If the slider has yet to be initialised we can't draw the position
        // so return.
        if (min == max) return;

        // This is an amout to take off the position of the circle so it fits the slider properly
        final int MAGIC_OFFSET = 7;

        // Get the width of the slider where the thumb can move.
        Rectangle posRect = Slider.getBounds();
        // With a 300 pixel wide slider, the thumb track is 300 - 14 = 286 pixels.
        int posWidth = posRect.width - 2 * MAGIC_OFFSET;

        // If one of these is zero we have not been initialised so return
        if (posWidth == 0) return;

        // Get the distance from the left that the slider bar starts
        int offset = PanelLeft.getWidth() + MAGIC_OFFSET;

        // Get the dimensions of this panel
        g.setColor(Color.BLACK);
        // The text is drawn at the bottom of this whole panel, in the strip reserved by
        // PanelValue.
        Rectangle r = getBounds();
        int height = r.height;

        // Create a string with the value of the slider
        String text = new String("" + value);

        // Now get the width of the string
        FontMetrics fm = g.getFontMetrics();
        int textWidth = fm.stringWidth(text);

        // Work out the position of the slider thumb as  pixels from the left
        int pos = posWidth * (value - min) / (max - min) + offset;

        // Shifting left by half the text width centres the text under the thumb.
        pos-=(textWidth/2);

        // Near the minimum the centred text would start left of the panel, so it is pinned to the
        // left edge.
        if (pos < 0 )
        {
            pos = 0;
        }
        else if (pos > (posWidth + offset))
        {
            // Past the right end of the track the text is moved a further full width left so it
            // stays inside the panel.
            pos-=textWidth;
        }

        // Draw the value at the bottom
        g.drawString(text, pos, height - 2);

    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {

        PanelNorth = new javax.swing.JPanel();
        LabelTitle = new javax.swing.JLabel();
        PanelLeft = new javax.swing.JPanel();
        LabelMin = new javax.swing.JLabel();
        PanelCenter = new javax.swing.JPanel();
        PanelSlider = new javax.swing.JPanel();
        Slider = new javax.swing.JSlider();
        PanelValue = new javax.swing.JPanel();
        PanelRight = new javax.swing.JPanel();
        LabelMax = new javax.swing.JLabel();

        setOpaque(false);
        setLayout(new java.awt.BorderLayout());

        PanelNorth.setBackground(new java.awt.Color(153, 204, 255));
        PanelNorth.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));

        LabelTitle.setText("Title");
        PanelNorth.add(LabelTitle);

        add(PanelNorth, java.awt.BorderLayout.NORTH);

        PanelLeft.setBackground(new java.awt.Color(153, 204, 255));

        LabelMin.setBackground(new java.awt.Color(153, 204, 255));
        LabelMin.setText("Min");
        PanelLeft.add(LabelMin);

        add(PanelLeft, java.awt.BorderLayout.WEST);

        PanelCenter.setBackground(new java.awt.Color(153, 204, 255));
        PanelCenter.setLayout(new java.awt.BorderLayout());

        PanelSlider.setBackground(new java.awt.Color(153, 204, 255));
        PanelSlider.setLayout(new java.awt.BorderLayout());

        Slider.setBackground(new java.awt.Color(153, 204, 255));
        PanelSlider.add(Slider, java.awt.BorderLayout.NORTH);

        PanelCenter.add(PanelSlider, java.awt.BorderLayout.NORTH);

        PanelValue.setBackground(new java.awt.Color(153, 204, 255));

        org.jdesktop.layout.GroupLayout PanelValueLayout = new org.jdesktop.layout.GroupLayout(PanelValue);
        PanelValue.setLayout(PanelValueLayout);
        PanelValueLayout.setHorizontalGroup(
            PanelValueLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 553, Short.MAX_VALUE)
        );
        PanelValueLayout.setVerticalGroup(
            PanelValueLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 19, Short.MAX_VALUE)
        );
        PanelCenter.add(PanelValue, java.awt.BorderLayout.SOUTH);

        add(PanelCenter, java.awt.BorderLayout.CENTER);

        PanelRight.setBackground(new java.awt.Color(153, 204, 255));

        LabelMax.setText("Max");
        PanelRight.add(LabelMax);

        add(PanelRight, java.awt.BorderLayout.EAST);

    }//GEN-END:initComponents

    private transient javax.swing.JLabel LabelMin;
    private transient javax.swing.JPanel PanelLeft;
    private transient javax.swing.JPanel PanelSlider;
    private transient javax.swing.JSlider Slider;
    private transient javax.swing.JPanel PanelValue;
    private transient javax.swing.JPanel PanelRight;
    private transient javax.swing.JLabel LabelMax;
    private transient javax.swing.JPanel PanelCenter;
    private javax.swing.JPanel PanelNorth;
    private javax.swing.JLabel LabelTitle;
    private boolean initialising = false;

    private int min, max, value;
}
