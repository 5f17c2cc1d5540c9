package clss.struct;

/**
 *  ￫   Structure of CLSS status response
 */
public class StatusResponseInfo {
    /**
     * Default constructor.
     */
    public StatusResponseInfo() {


        // After construction, all ints are 0xFFFF, strings and arrays are null, and flg_tca is
        // false.
        init();

    }

    /**
     * Copies the string; null stays null.
     */
    private String newString(String str) {

        String tmp = null;

        if (null == str) {

            tmp = null;
        } else {

            try {
                // Produces a separate String object with equal contents.
                tmp = new String(str);
            } catch (Exception e) {
                tmp = null;
            }
        }

        return tmp;
    }


    /**
     *   Initialize the structure
     */
    public void init() {

        set( 0xFFFF, 0xFFFF,  null, 0xFFFF, null, null, null, null, false, null, null, null, 0xFFFF);

    }


    /**
     *   Set the structure
     * @param status
     * @param statusDetail
     * @param jobID
     * @param jobprogress
     * @param support_codeID support code ID
     * @param bininfo_papertypeID all paper type information
     * @param bininfo_papersizeID all paper size information
     * @param confirm_media
     * @param flg_tca TCA flag
     * @param macAddressWired
     * @param macAddressWireless
     * @param macAddressP2P
     * @param state
     */
    public void set(int status, int statusDetail, String jobID, int jobprogress, String support_codeID,  int[] bininfo_papertypeID, int[] bininfo_papersizeID, int[] confirm_media, boolean flg_tca, String macAddressWired, String macAddressWireless, String macAddressP2P,  int state) {


        // state is the last parameter but is declared second among the fields. Ints and the flag
        // are stored as given.
        this.status = status;
        this.statusDetail = statusDetail;
        // Strings go through newString, so null stays null and non-null values are copied.
        this.jobID = newString(jobID);
        this.jobprogress = jobprogress;

        this.support_codeID = newString(support_codeID);

//		copy array bininfo_papertypeID
        try {
            // A null array is routed through the catch so the field becomes null. Otherwise the
            // array is copied element by element, so the caller's later changes to its array do
            // not reach this object.
            if (bininfo_papertypeID == null)
                throw new Exception();
            this.bininfo_papertypeID = new int[bininfo_papertypeID.length];
            for (int i = 0; i < bininfo_papertypeID.length; i++)
                this.bininfo_papertypeID[i] = bininfo_papertypeID[i];
        } catch (Exception e) {
            this.bininfo_papertypeID = null;
        }

//		copy array bininfo_papersizeID
        try {
            // Same null and copy rule as bininfo_papertypeID.
            if (bininfo_papersizeID == null)
                throw new Exception();
            this.bininfo_papersizeID = new int[bininfo_papersizeID.length];
            for (int i = 0; i < bininfo_papersizeID.length; i++)
                this.bininfo_papersizeID[i] = bininfo_papersizeID[i];
        } catch (Exception e) {
            this.bininfo_papersizeID = null;
        }

//		copy array confirm_media
        try {
            // Same null and copy rule as bininfo_papertypeID.
            if (confirm_media == null)
                throw new Exception();
            this.confirm_media = new int[confirm_media.length];
            for (int i = 0; i < confirm_media.length; i++)
                this.confirm_media[i] = confirm_media[i];
        } catch (Exception e) {
            this.confirm_media = null;
        }


        this.flg_tca = flg_tca;


        // The three MAC address strings are copied independently; any of them may be null.
        this.macAddressWired = newString(macAddressWired);
        this.macAddressWireless = newString(macAddressWireless);
        this.macAddressP2P = newString(macAddressP2P);

        this.state = state;
    }

    public int status;

    public int state;

    public int statusDetail;

    public String jobID;

    /**
     * Progress information response
     */
    public int jobprogress;

    /**
     * Pointer for each paper type information
     */
    public int[] bininfo_papertypeID;

    /**
     * Pointer for each paper size information
     */
    public int[] bininfo_papersizeID;

    /**
     * Pointer for media confirmation information
     */
    public int[] confirm_media;


    public boolean flg_tca;


    public String macAddressWired;

    public String macAddressWireless;

    public String macAddressP2P;

    public String support_codeID;
}
