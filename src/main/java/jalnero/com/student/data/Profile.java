/*
 * Bundle of a profile's image, name, id and password, set only by the constructor and read through
 * getters. Unlike the Gson models beside it, it carries no serialization annotations.
 */
package jalnero.com.student.data;

public class Profile {
    private String profileimage;
    private String profilename;
    private String profileid;
    private String password;

    public Profile(String profileimage, String profilename, String profileid, String password) {
        this.profileimage = profileimage;
        this.profilename = profilename;
        this.profileid = profileid;
        this.password = password;
    }

    public String getProfileimage() {
        return profileimage;
    }

    public String getProfilename() {
        return profilename;
    }

    public String getProfileid() {
        return profileid;
    }

    public String getPassword() {
        return password;
    }
}
