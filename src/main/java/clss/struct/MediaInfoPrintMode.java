package clss.struct;

/**
 *  ￫   Structure of media information print mode
 */
public class MediaInfoPrintMode {
    /**
     * Default constructor.
     */
    public MediaInfoPrintMode() {

        // Construction runs init(), so all four fields start at 0xFFFF rather than Java's default
        // 0.
        init();
    }


    /****************************************************************************/
    /**
     *   Initialize the structure
     */
    /****************************************************************************/
    public void init() {

        set(0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF);
    }


    /****************************************************************************/
    /**
     *   Set the structure
     * @param papertypeID_front paper type information
     * @param papertypeID_back paper type information
     * @param id_commandSort_front command Sort information
     * @param id_commandSort_back command Sort information
     */
    /****************************************************************************/
    public void set(int papertypeID_front, int papertypeID_back, int id_commandSort_front, int id_commandSort_back) {

        // Parameter order is front type, back type, front sort, back sort. The fields are declared
        // in a different order, so match them by name, not by position.
        this.papertypeID_front = papertypeID_front;
        this.papertypeID_back = papertypeID_back;
        this.id_commandSort_front = id_commandSort_front;
        this.id_commandSort_back = id_commandSort_back;
    }


    /**
     * Paper type information
     */
    public int papertypeID_front;

    /**
     * Front command Sort information
     */
    public int id_commandSort_front;

    /**
     * Paper type information
     */
    public int papertypeID_back;

    /**
     * Back command Sort information
     */
    public int id_commandSort_back;

}
