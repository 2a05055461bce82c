/*
 * Seven texts filled by Gson from the lower-case keys of the same names; there are getters only,
 * and a key the server leaves out stays null, so callers check before showing or opening it.
 */
package app.renbero.Models.Install;

/**
 * App texts and contact links from home/install.
 */
public class Settings {
    private String about;
    private String privacy;
    private String terms;
    private String mobile;
    private String email;
    private String instagram;
    private String twitter;

    public String getAbout() {
        return about;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getTerms() {
        return terms;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getTwitter() {
        return twitter;
    }
}
