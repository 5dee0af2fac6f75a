// Stand-in for the Tencent push SDK (not served): what a registration gave this device.
package com.tencent.android.tpush;

/**
 * Values are fixed once by the package-private constructor, so code outside this package can only
 * read a result, not build one.
 */
public class XGPushRegisterResult {
    private final long accessId;
    private final String account;
    private final String facilityIdentity;
    private final String otherPushToken;
    private final int pushChannel;
    private final String ticket;
    private final String token;

    XGPushRegisterResult(long accessId, String account, String facilityIdentity, String otherPushToken, int pushChannel,
                         String ticket, String token) {
        this.accessId = accessId;
        this.account = account;
        this.facilityIdentity = facilityIdentity;
        this.otherPushToken = otherPushToken;
        this.pushChannel = pushChannel;
        this.ticket = ticket;
        this.token = token;
    }

    public long getAccessId() {
        return accessId;
    }

    public String getAccount() {
        return account;
    }

    public String getFacilityIdentity() {
        return facilityIdentity;
    }

    public String getOtherPushToken() {
        return otherPushToken;
    }

    public int getPushChannel() {
        return pushChannel;
    }

    public String getTicket() {
        return ticket;
    }

    public String getToken() {
        return token;
    }
}
