/*
 * Decodes one variable-update message into a plain holder of its sheet, cell and either an integer
 * or a string value.
 */
package BrideRio;

import gui.Utils;

/**
 * Class for holding an autovar update
 */
public class AutoVar {
    public int      sheet;
    public int      cell;
    public boolean  isString;
    public int      value;
    public String   string;

    protected AutoVar() { }

    public static AutoVar processVarUpdateMessage(byte[] buffer) {
        AutoVar av = new AutoVar();
        // received variable value change
        int buffer_index = 0;
        // Layout: 2-byte sheet, 2-byte cell, 2-byte data length, one flag byte (non-zero means
        // string), then dataLength string bytes or a 4-byte integer.
        av.sheet = Utils.processByte2(buffer, buffer_index);
        buffer_index += 2;
        av.cell = Utils.processByte2(buffer, buffer_index);
        buffer_index += 2;
        int dataLength = Utils.processByte2(buffer,buffer_index);
        buffer_index += 2;
        av.isString = (buffer[buffer_index] != 0x00);
        buffer_index++;
        av.value = 0;
        if (av.isString) {
            av.string = Utils.processByteToString(buffer, buffer_index, dataLength);
        } else {
            av.value = Utils.processByte4(buffer, buffer_index);
        }
        return av;
    }
}
