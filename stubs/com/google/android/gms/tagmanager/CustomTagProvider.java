// Stand-in for Google Tag Manager's custom tag interface (play-services-tagmanager, not served):
// a container would call execute with the tag's variables; no container runs here.
package com.google.android.gms.tagmanager;

import java.util.Map;

public interface CustomTagProvider {
    void execute(Map<String, Object> variables);
}
