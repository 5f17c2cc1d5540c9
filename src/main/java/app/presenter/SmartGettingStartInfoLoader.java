/*
 * Looks up smart getting-start contents for a name and description pair, using the XML of the
 * device in the DeviceStatus given at construction, and wraps the result in an RxJava Single. A
 * null lookup makes requireNonNull throw NullPointerException with "The item is null" instead of
 * emitting.
 */
package app.presenter;

import app.print.model.DeviceStatus;
import app.print.model.NameDescription;

import io.reactivex.internal.functions.ObjectHelper;

import functional.Function2;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartGettingStartContentsInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs.CLSSSmartGettingStartContentsUtil;

import io.reactivex.Single;

public final class SmartGettingStartInfoLoader
implements Function2 {
    public final DeviceStatus source;

    public SmartGettingStartInfoLoader(DeviceStatus smartGettingStartViewModel) {
        this.source = smartGettingStartViewModel;
    }

    @Override
    public final Object apply(Object object) {
        NameDescription nameDescription = (NameDescription)object;
        String string = nameDescription.name;
        String string2 = nameDescription.description;
        // The device XML is read on each call, not captured at construction.
        String string3 = this.source.device.xml;
        CLSSSmartGettingStartContentsInfo cLSSSmartGettingStartContentsInfo = CLSSSmartGettingStartContentsUtil.getSmartGettingStartContentsInfo(string, string2, string3);
        ObjectHelper.requireNonNull(cLSSSmartGettingStartContentsInfo, "The item is null");
        return Single.just(cLSSSmartGettingStartContentsInfo);
    }
}
