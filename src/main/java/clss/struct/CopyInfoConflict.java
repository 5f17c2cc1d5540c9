package clss.struct;

/**
 *  ￫   Define conflict information.
 */
public class CopyInfoConflict {
    /**
     * Default constructor.
     */
    public CopyInfoConflict() {
    }

    /**
     * Recommended constructor.
     */
    public CopyInfoConflict(int item_main, int value_main, int item_influence, int value_influence) {

        set(item_main, value_main, item_influence, value_influence);
    }

    /**
     *   Initialize the structure
     */
    public void init() {

        set(0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF);
    }

    /**
     *   Set the structure
     * @param item_main  item code
     * @param value_main set value
     * @param item_influence conflict item code
     * @param value_influence set value of the conflict item
     */
    public void set(int item_main, int value_main, int item_influence, int value_influence) {

        // init() writes 0xFFFF into all four fields, but the default constructor does not call it.
        // A freshly constructed object therefore holds zeros, not the 0xFFFF initial values.
        this.main_item = item_main;
        this.main_value = value_main;
        this.influence_item = item_influence;
        this.influence_value = value_influence;

    }

    /**
     *  Item code
     */
    public int main_item;

    /**
     * Set value
     */
    public int main_value;

    /**
     * Conflict item code
     */
    public int influence_item;


    /**
     *  Set value
     */
    public int influence_value;

}
