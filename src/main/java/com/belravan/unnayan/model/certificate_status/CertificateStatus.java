package com.belravan.unnayan.model.certificate_status;

import java.io.Serializable;

/**
 * Delivery state of a course certificate: the phone number it ships to, an internal status code
 * and the dates and courier of the shipment. Serializable: TrackActivity reads it with getSerializableExtra.
 */
public class CertificateStatus implements Serializable {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private String number;
        private int internalStatus;
        private String assignDate;
        private String dispatchDate;
        private String deliveryDate;
        private String courierName;
        private String trackingId;

        public String getNumber() {
            return number;
        }

        public int getInternalStatus() {
            return internalStatus;
        }

        public String getAssignDate() {
            return assignDate;
        }

        public String getDispatchDate() {
            return dispatchDate;
        }

        public String getDeliveryDate() {
            return deliveryDate;
        }

        public String getCourierName() {
            return courierName;
        }

        public String getTrackingId() {
            return trackingId;
        }
    }
}
