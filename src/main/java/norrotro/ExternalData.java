package norrotro;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import utils.ConfigData;
import utils.FileOps;
import utils.NeUtils;

/**
 * The RFC citation library, read from the RFC Editor's rfc-ref.txt: one RFC a line as
 * "key|obsoleted by|citation".
 */
public class ExternalData {

    Map<String, String> rfcRefMap = new HashMap<String, String>();
    Map<String, String> rfcObsoleteMap = new HashMap<String, String>();
    private ConfigData conf;

    public ExternalData(ConfigData conf) {
        this.conf = conf;
        loadCitationLib();
    }

    /**
     * Reads the library file again, when it exists.
     * @return the number of citations loaded
     */
    public int loadCitationLib() {
        rfcRefMap.clear();
        rfcObsoleteMap.clear();
        File libFile = new File(conf.getCitationLibFileName());
        if (libFile.exists()) {
            for (String str : FileOps.readTextLineFile(libFile)) {
                String[] cols = str.split("\\|", 3);
                if (cols.length < 3 || cols[0].trim().length() == 0 || cols[2].trim().length() == 0) {
                    continue;
                }
                String key = NeUtils.normalizeRfcKey(cols[0]);
                rfcRefMap.put(key, cols[2].trim());
                if (cols[1].trim().length() > 0) {
                    rfcObsoleteMap.put(key, cols[1].trim());
                }
            }
        }
        return rfcRefMap.size();
    }

    public boolean isRefLibInitialized() {
        return !rfcRefMap.isEmpty();
    }
}
