/*
 * Holds one reference entry; splitRefData turns refData into the parallel lists refKeys and
 * refName, with one entry in each list per comma-separated item.
 */
package norrotro;

import java.util.LinkedList;
import java.util.List;

import utils.NeUtils;

class RefInstance {
    
    int refStart, refEnd, indent, refPos;
    String refData;
    List<String> refKeys, refName;
    
    public RefInstance() {
        refKeys = new LinkedList<String>();
        refName = new LinkedList<String>();
    }
    
    /**
     * Each item reads "key;name": the key is normalised and the name trimmed, and with no
     * semicolon the normalised key also serves as the name. A second call appends the entries
     * again.
     */
    public void splitRefData() {
        String[] splitRef = refData.split(",");
        for (int i=0; i < splitRef.length;i++ ) {
            String[] splitData = splitRef[i].split(";");
            if (splitData.length > 1){
                refKeys.add(NeUtils.normalizeRfcKey(splitData[0]));
                refName.add(splitData[1].trim());
            }
            else {
                refKeys.add(NeUtils.normalizeRfcKey(splitData[0]));
                refName.add(NeUtils.normalizeRfcKey(splitData[0]
                        ));
            }
        }
    }
}
