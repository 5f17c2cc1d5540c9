package clss.struct;

/**
 *  ￫   NCCAP information structure
 */
public class NCCAPInfo {
    /**
     * Default constructor.
     */
    public NCCAPInfo() {

        // Ints start at 0xFFFF; both arrays and ssid start null.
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

        set(0xFFFF, 0xFFFF, 0xFFFF, null, null, null);

    }


    /**
     *   Set the structure
     * @param wepon WEP information
     * @param wpaon WPA information
     * @param wpa2on WPA2 information
     * @param wpa_encrypt WPA encryption information
     * @param wpa2_encrypt WPA2 encryption information
     * @param ssid SSID
     */
    public void set(int wepon, int wpaon, int wpa2on, int[] wpa_encrypt, int[] wpa2_encrypt,  String ssid) {

        //set data
        this.wepon = wepon;
        this.wpaon = wpaon;
        this.wpa2on = wpa2on;

        //copy array wpa_encrypt
        try {
            // A null argument is routed through the catch so the field ends up null. An empty
            // array gives an empty copy.
            if (wpa_encrypt == null)
                throw new Exception();
            this.wpa_encrypt = new int[wpa_encrypt.length];
            // Copied element by element, so later changes to the caller's array do not show in
            // this object.
            for (int i = 0; i < wpa_encrypt.length; i++)
                this.wpa_encrypt[i] = wpa_encrypt[i];
        } catch (Exception e) {
            this.wpa_encrypt = null;
        }

        //copy array wpa2_encrypt
        try {
            // Same rule as wpa_encrypt: null stays null, anything else is copied.
            if (wpa2_encrypt == null)
                throw new Exception();
            this.wpa2_encrypt = new int[wpa2_encrypt.length];
            for (int i = 0; i < wpa2_encrypt.length; i++)
                this.wpa2_encrypt[i] = wpa2_encrypt[i];
        } catch (Exception e) {
            this.wpa2_encrypt = null;
        }

        //copy string ssid
        this.ssid = newString(ssid);

    }

    public int wepon;

    /**
     * WPA information
     */
    public int wpaon;

    /**
     * WPA2 information
     */
    public int wpa2on;

    /**
     * pointer WPA information
     */
    public int[] wpa_encrypt;

    /**
     * pointer WPA2 information
     */
    public int[] wpa2_encrypt;

    /**
     * pointer ssid
     */
    public String ssid;

}
