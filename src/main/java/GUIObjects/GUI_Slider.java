/*
 * Shows a DisplaySlider whose position mirrors a remote variable and whose user changes are sent
 * back to it. Each byte message is decoded into an AutoVar and routed by sheet and cell to the
 * value, visibility or enabled binding; updateState then pushes the stored currentValue into the
 * slider, even when no binding matched.
 */
package GUIObjects;

import BrideRio.AutoVar;
import BrideRio.IFUMessages;

import gui.GUIDrawArea;
import gui.Utils;

public class GUI_Slider extends GUIObject {

    public GUI_Slider(GUIDrawArea parent, int id, String name) {
        super(parent, id, name);
        add(slider);
    }

    public void receivedEvent(byte[] buffer) {
        // received variable value change
            AutoVar av = AutoVar.processVarUpdateMessage(buffer);
            // A string update only logs here; AutoVar leaves value at 0 for strings, so a matching
            // data variable still sets currentValue to 0.
            if (av.isString) {
                Utils.logger.warning("Warning: Slider variable contains a string. Default = min");
            }

            if (autovarData != null && autovarData.x == av.sheet && autovarData.y == av.cell) {
                currentValue = av.value;
            } else if (autovarVisible != null && autovarVisible.x == av.sheet && autovarVisible.y == av.cell) {
                boolean visible = av.value > 0;
                setVisible(visible);
            } else if (autovarEnabled != null && autovarEnabled.x == av.sheet && autovarEnabled.y == av.cell) {
                boolean enabled = av.value > 0;
                slider.setEnabled(enabled);
            } 
        updateState();
    }

    public GUIObject.GUI_OBJECT_TYPE getType() {
        return GUI_OBJECT_TYPE.SLIDER;
    }

    public void setMinValue(int min) {
        super.setMinValue(min);
        slider.setMin(min);
    }

    public void setMaxValue(int max) {
        super.setMaxValue(max);
        slider.setMax(max);
    }

    public void setText(String title) {
        this.text = title;
        slider.setTitle(title);
    }

    @Override
    protected void updateState() {
        slider.setValue(currentValue);
        slider.repaint();
    }

    private DisplaySlider slider = new DisplaySlider() {
            // Changes are sent only when a data variable is bound, so an unbound slider moves
            // locally without notifying the IFU.
            public void sendValueChanged(int value) {
                if (autovarData != null) {
                    IFUMessages.sendGUIControl(autovarData.x, 
                                          autovarData.y, value);
                }
            }
        };
}
