package com.miteno.browser;

/**
 * Attribute sets of the custom views, as declared in res/values/attrs.xml.
 */
public class Styleables {
    /** {content colour, border colour} */
    public static final int[] HexaView = R.styleable.HexaView;
    /** {icon} */
    public static final int[] HexaFab = R.styleable.HexaFab;
}
