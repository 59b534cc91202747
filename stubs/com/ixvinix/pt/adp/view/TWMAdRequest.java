// Stand-in for the TWM ad SDK's request: targeting the adapters set, and the error codes.
package com.ixvinix.pt.adp.view;

import java.util.Date;

public class TWMAdRequest {
    public enum Gender { MALE, FEMALE, UNKNOWN }

    public enum ErrorCode { INVALID_REQUEST, INTERNAL_ERROR, NETWORK_ERROR, NO_FILL }

    public void setBirthday(Date birthday) {
    }

    public void setAge(int age) {
    }

    public void setGender(Gender gender) {
    }
}
