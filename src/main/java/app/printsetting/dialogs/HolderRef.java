package app.printsetting.dialogs;

import app.viewmodel2.ActionViewModel;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintMediaMapInfo;
import timeouts.TimeSource;

/**
 * The paper face choice of the confirm dialog: run() cancels, commit() takes the front face and
 * the fields let a listener take the back face (paperSize is the auto-setting method, copies the
 * paper position).
 */
public class HolderRef extends TimeSource {
    public final PrintMediaDialogFragment owner;
    public final int paperSize;
    public final int copies;
    public final CLSSPrintMediaMapInfo paperType;
    public final ActionViewModel state;

    public HolderRef(PrintMediaDialogFragment owner, int paperSize, int copies, CLSSPrintMediaMapInfo paperType, ActionViewModel state) {
        super(3);
        this.owner = owner;
        this.paperSize = paperSize;
        this.copies = copies;
        this.paperType = paperType;
        this.state = state;
    }

    public final void run() {
        noOp();
    }

    public final void commit() {
        unsupported();
    }
}
