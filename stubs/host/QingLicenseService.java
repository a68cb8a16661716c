/*
 * Stand-in for the licence server, which is not available here. It always refuses.
 */
package host;

public class QingLicenseService {

    public Boolean isLicensed(String appId) {
        return Boolean.FALSE;
    }
}
