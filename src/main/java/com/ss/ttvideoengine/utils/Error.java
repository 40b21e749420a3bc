package com.ss.ttvideoengine.utils;

/**
 * A failure of the engine: its domain (fetching info, DNS, the player), its code, the player's
 * own code where there is one, and a description. getRetryStrategy() says how the engine gets
 * past it: 0 give up, 1 fetch the play info again, 2 try the next URL, 3 play the same URL again.
 */
public class Error {
    public static final String FETCHING_INFO = "kTTVideoErrorDomainFetchingInfo";
    public static final String LOCAL_DNS = "kTTVideoErrorDomainLocalDNS";
    public static final String HTTP_DNS = "kTTVideoErrorDomainHTTPDNS";
    public static final String OWN_PLAYER = "kTTVideoErrorDomainVideoOwnPlayer";
    public static final String OS_PLAYER = "kTTVideoErrorDomainVideoOSPlayer";

    public String domain;
    public int code;
    public int internalCode;
    public String description;

    public Error(String domain, int code) {
        this(domain, code, 0, null);
    }

    public Error(String domain, int code, String description) {
        this(domain, code, 0, description);
    }

    public Error(String domain, int code, int internalCode, String description) {
        // A null domain becomes "", so the checks below never see null and getRetryStrategy gives
        // 0.
        this.domain = domain == null ? "" : domain;
        this.code = code;
        this.internalCode = internalCode;
        this.description = description;
    }

    /**
     * A failed fetch, or play info without a usable URL, fetches again. A host that does not
     * resolve, or a stream the player cannot open or read (-9992, or an I/O error the player
     * reports as its extra code), goes to the next URL. A player that could not be made fetches
     * again; any other player failure plays the same URL again. Errors of no known domain give up.
     */
    public int getRetryStrategy() {
        // Every fetch failure fetches the play info again, whatever its code.
        if (FETCHING_INFO.equals(this.domain)) {
            return 1;
        }
        if (LOCAL_DNS.equals(this.domain) || HTTP_DNS.equals(this.domain)) {
            return 2;
        }
        if (OWN_PLAYER.equals(this.domain) || OS_PLAYER.equals(this.domain)) {
            // These two codes are checked first, so they fetch again even when an I/O extra code
            // is also set.
            if (this.code == -9993 || this.code == -9989) {
                return 1;
            }
            // Either the code -9992 or one of the player's own extra codes -1004, -1007 or -110
            // sends the engine to the next URL.
            if (this.code == -9992 || this.internalCode == -1004 || this.internalCode == -1007 || this.internalCode == -110) {
                return 2;
            }
            return 3;
        }
        return 0;
    }

    @Override
    public String toString() {
        // A null description prints as "null".
        return String.format("domain:%s, code:%d, internalCode:%d, description:%s", this.domain, this.code, this.internalCode, this.description);
    }
}
