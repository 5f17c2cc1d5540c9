package clss.struct;

/**
 *  ￫   Structure of copy setting's element
 */
public class CopyElement {

    /**
     *  Information of "value"
     */
    public int value;

    /**
     *  Information of "status" (bit flags; 4 => selected)
     */
    public int status;

    /**
     * Recommended constructor.
     */
    public CopyElement(int value, int status) {

        // Status holds bit flags as read by CopySettings: 1 conflict, 2 supported, 4 selected.
        this.value = value;
        this.status = status;
    }
}
