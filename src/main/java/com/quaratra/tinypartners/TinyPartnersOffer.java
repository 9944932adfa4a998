package com.quaratra.tinypartners;

// Stores information on a partner app that is being offered up to the user.
public class TinyPartnersOffer {
    protected String m_appName;
    protected String m_appBundle;
    protected String m_appStore;

    protected String m_titleText;
    protected String m_bodyText;
    protected String m_url;

    /**
     * Only this package or subclasses create offers; they fill the fields, which otherwise stay
     * null.
     */
    protected TinyPartnersOffer() {
    }

    public String getAppName() { return m_appName; }
    public String getAppBundle() {
        return m_appBundle;
    }

    public String getTitleText() {
        return m_titleText;
    }

    public String getURL() {return m_url;}

    public String getBodyText() {return m_bodyText; }
}
