/*
 * Stand-in for the qing_dw microservice, which is not available here. A dataspace is preset when
 * its ID is in the comma-separated system property qing.dw.presetDataspaces.
 */
package host;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class QingDwService {

    /**
     * Answers the JSON {"data":true} or {"data":false} as UTF-8 bytes.
     */
    public byte[] isDataspacePreset(String dataspaceId) {
        String presetIds = System.getProperty("qing.dw.presetDataspaces", "");
        boolean preset = Arrays.asList(presetIds.split(",")).contains(dataspaceId);
        return ("{\"data\":" + preset + "}").getBytes(StandardCharsets.UTF_8);
    }
}
