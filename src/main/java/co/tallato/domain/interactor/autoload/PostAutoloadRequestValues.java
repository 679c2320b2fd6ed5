/*
 * Packs autoload settings into a PostAutoload once, at construction, and exposes it as the request
 * values handed to a use case. Fulfill-digital-passes and process are always set to true.
 */
package co.tallato.domain.interactor.autoload;

import co.tallato.domain.interactor.UseCase;
import co.tallato.domain.model.autoload.PostAutoload;
import co.tallato.sdk.post_body.Payment;

import java.util.List;

public class PostAutoloadRequestValues implements UseCase.RequestValues {
    public final PostAutoload postAutoload;

    public PostAutoloadRequestValues(List<Payment> paymentList, String faremediaId, String traceNumber,
            double lat, double lon, int autoloadSaveToDevice, int autoloadAmount, int thresholdValue) {
        postAutoload = new PostAutoload();
        postAutoload.setPayments(paymentList);
        postAutoload.setFaremediaId(faremediaId);
        postAutoload.setTraceNumber(traceNumber);
        postAutoload.setLat(lat);
        postAutoload.setLon(lon);
        postAutoload.setFulfillDigitalPasses(true);
        postAutoload.setProcess(true);
        // The flag is inverted from an int: 0 gives saveToDevice true, while 1 or any other value
        // gives false.
        postAutoload.setSaveToDevice(autoloadSaveToDevice == 0);
        postAutoload.setAutoloadThresholdValue(thresholdValue);
        postAutoload.setAutoloadValue(autoloadAmount);
    }
}
