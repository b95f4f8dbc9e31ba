package io.agora.rtm;

/** Stand-in for Agora RTM 1.x's user attribute (SDK not served): a key and a value. */
public class RtmAttribute {

    private final String key;
    private final String value;

    public RtmAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
